/*
 * Builds and shows a one-key share dialog for a comic or for recommending the app, and fills
 * per-platform parameters when the user picks WeChat, WeChat Moments, Sina Weibo, QZone or QQ.
 * shareWithType clears imagePath, starts a background cover download and registers a
 * PlatformParamsCallback. When a platform is chosen, that callback substitutes the default icon
 * path written by DefaultImageWriter if no cover has arrived, then dispatches to the matching
 * set*Params method. For type 1 shares those methods report the share to the server through
 * trackShare, and ShareReportCallback shows any failure. imagePath and defaultImagePath are shared
 * state written by worker threads and read by the callback.
 */
package com.cyvetec.comic.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qzone.QZone;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.util.ImageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ShareComicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 分享管理器
 */
public class ShareManager {
/**
 * Lazily created single instance; creating it starts the default-image writer thread.
 */
private static ShareManager instance;
/**
 * Local path of the downloaded cover, written by CoverDownloader on a background thread and read
 * when a platform is picked.
 */
String imagePath;
/**
 * Absolute path of the cached app icon; it stays null until DefaultImageWriter finishes, and stays
 * null if the icon cannot be decoded or written.
 */
String defaultImagePath;

private ShareManager(){
new DefaultImageWriter(this).start();
}

public static ShareManager getInstance(){
	if (instance == null) {
		instance = new ShareManager();
	}
	return instance;
}
/**
 * Shares full comic content, the same as shareWithType with type 1.
 */
public void share(ShareInfo si){
	shareWithType(si,1);
}
/**
 * 分享带有哪些内容
 * @param shareInfo 分享内容
 * @param type 1 完整内容分享；2 推荐应用，url 为网站首页而不是当前分享内容的地址
 */
public void shareWithType(final ShareInfo shareInfo ,int type){
    // Cleared before the new download starts so a cover from a previous share is not reused; until
    // the new download publishes a path, the callback falls back to the default image.
    imagePath ="";
	// 后台把封面图下载到本地，分享时使用本地图片
	new CoverDownloader(this, shareInfo).start();
    OnekeyShare oks = new OnekeyShare();
    // Any type other than 1 or 2 leaves the dialog title unset.
    switch (type) {
	case 1:
		// 标题
		oks.setTitle((shareInfo.fromResponse ? "最近发现一部超好看的漫画：" : "") + shareInfo.topicTitle);
		break;
	case 2:
		// 标题
		oks.setTitle("嘿！推荐下载星河绘本！");
		break;
	default:
		break;
	}
  
    // 内容
    oks.setText("星河！一分钟一个超赞故事！！");
    // Platform parameters are filled only when the user picks a platform, so the image path is
    // read at that moment rather than now.
    oks.setShareContentCustomizeCallback(new PlatformParamsCallback(this, type, shareInfo));
    oks.show(KKMHApp.getInstance());
	}

	/**
	 * Type 1 shares the comic url as a web page and is tracked as platform 2; type 2 shares the
	 * app's mobile site with fixed text and is not tracked.
	 */
	final void setWechatParams(Platform platform,Platform.ShareParams paramsToShare,int type, ShareInfo shareInfo) {
		switch (type) {
		case 1:

			paramsToShare.setUrl(shareInfo.url);
			paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
			 paramsToShare.setImagePath(imagePath);

			trackShare(shareInfo,2);
			break;
		case 2:

			paramsToShare.setUrl("http://www.comicapp.example/m/");
			 paramsToShare.setText("一分钟一个超好玩图片！简直是等车、睡前、蹲坑必备神器！！");
			paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
			 paramsToShare.setImagePath(imagePath);
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as WeChat, but type 1 is tracked as platform 3.
	 */
	final void setWechatMomentsParams(Platform platform,Platform.ShareParams paramsToShare,int type, ShareInfo shareInfo) {
		switch (type) {
		case 1:
			paramsToShare.setUrl(shareInfo.url);
			paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
			 paramsToShare.setImagePath(imagePath);
			trackShare(shareInfo,3);
			break;
		case 2:

			paramsToShare.setUrl("http://www.comicapp.example/m/");
			 paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
			paramsToShare.setText("发现一个蹲坑神器APP叫 星河绘本！建议大家下来看！");
			paramsToShare.setImagePath(imagePath);

			break;
		default:
			break;
		}

	}

	final void setSinaWeiboParams(Platform platform,Platform.ShareParams paramsToShare, int type, ShareInfo shareInfo) {
		switch (type) {
		case 1:
			// An empty title leaves whatever title the dialog already holds.
			if (!TextUtils.isEmpty(shareInfo.title)) {
				paramsToShare.setTitle(shareInfo.title);
			}
			 paramsToShare.setImagePath(imagePath);

			// The platform shortens the share url, which is appended last; for a manually built
			// ShareInfo only the source tag and the short link remain.
			paramsToShare
					.setText((shareInfo.fromResponse ? "最近发现一部超好看的漫画：" + shareInfo.topicTitle
							+ "，和我一起来看吧～" : "")
							+ "（来自@星河绘本 ） 完整内容戳："
							+ platform.getShortLintk(shareInfo.url, false));
			trackShare(shareInfo,1);
			break;
		case 2:

			paramsToShare.setText("发现了@星河绘本 这个APP，一分钟一个超好玩图片！消磨无聊时光～简直是等车、睡前、蹲坑必备神器！！推荐大家下载星河！！http://www.comicapp.example/m/");
			 paramsToShare.setImagePath(imagePath);

			break;
		default:
			break;
		}

	}
	
	/**
	 * 分享到QQ空间或QQ
	 * @param platform 分享平台
	 * @param paramsToShare 分享参数
	 * @param type 分享类型
	 * @param shareInfo 分享内容
	 */
	final void setQZoneParams(Platform platform, Platform.ShareParams paramsToShare,int type, ShareInfo shareInfo) {
		// Type 1 sets only the title link, not setUrl; QZone and QQ both arrive here, so both are
		// tracked as platform 5.
		switch (type) {
		case 1:
			paramsToShare
					.setTitleUrl(shareInfo.url);
			 paramsToShare.setImagePath(imagePath);
			paramsToShare.setSite("星河绘本");//分享来源
			paramsToShare.setSiteUrl("http://comicapp.example/");//来源网址
			trackShare(shareInfo,5);
			break;
		case 2:

			paramsToShare.setUrl("http://www.comicapp.example/m/");
			paramsToShare.setText("一分钟一个超好玩图片！简直是等车、睡前、蹲坑必备神器！！");
			paramsToShare
					.setTitleUrl("http://www.comicapp.example/m/");
			paramsToShare.setImagePath(imagePath);
			paramsToShare.setSite("星河绘本");//分享来源
			paramsToShare.setSiteUrl("http://comicapp.example/");//来源网址

			break;
		default:
			break;
		}
	
	}

	/**
	 * 记录分享数据
	 * @param shareInfo 分享内容
	 * @param sharePlaform 分享平台编号
	 */
	private void trackShare(ShareInfo shareInfo, int sharePlaform) {
		// The agent's model is filled, serialized into trackData and then removed from the agent,
		// and the serialized string is posted with the comic id and platform number.
		ShareComicModel shareComicModel = (ShareComicModel) KKTrackAgent.getInstance().getModel(EventType.ShareComic);
		shareComicModel.TriggerPage = "ComicPage";
		shareComicModel.ComicID = shareInfo.comicId;
		// An unknown platform number yields an empty name, which leaves SharePlatform as it was.
		if (!TextUtils.isEmpty(getPlatformName(sharePlaform))) {
			shareComicModel.SharePlatform = getPlatformName(sharePlaform);
		}
		String userId = KKAccountManager.getInstance().getUserInfo(KKMHApp.getInstance()).getId();
		// With no user id, the report is sent under Client.identity, which is also passed as the
		// second identifier.
		if (TextUtils.isEmpty(userId)) {
			userId = Client.identity;
		}
		String trackData = KKTrackAgent.getInstance().createServerTrackData(shareComicModel, userId, Client.identity);
		KKTrackAgent.getInstance().removeModel(EventType.ShareComic);
		KKMHApp.getRestClient().shareComic(shareInfo.comicId, sharePlaform, trackData, new ShareReportCallback(this));

	}


	/**
	 * Maps tracking numbers 1, 2, 3 and 5 to display names; 4 and any other value give an empty
	 * string.
	 */
	private String getPlatformName(int platform) {
		String name = "";
		switch (platform) {
			case 1:name = "微博";
				break;
			case 2:name = "微信";
				break;
			case 3:name = "微信朋友圈";
				break;
			case 5:name = "QQ";
				break;
		}
		return name;
	}


	public static class ShareInfo {
	public String coverImageUrl;
	public String title;
	public String topicTitle;
	public String url;
	/**
	 * True only for the response-based constructor; it selects the recommendation prefix in the
	 * dialog title and the Weibo text.
	 */
	public boolean fromResponse=true;
	public long comicId;
	public ShareInfo(ComicDetailResponse cdr) {
		this.topicTitle = cdr.getTopic().getTitle();
		this.url = cdr.getUrl();
		this.coverImageUrl = cdr.getCover_image_url();
		this.comicId = cdr.getId();
		this.title=cdr.getTitle();
	}
	public ShareInfo(String topicTitle,String url,String coverImageUrl, long comicId,String title) {
		this.topicTitle = topicTitle;
		this.url = url;
		this.coverImageUrl = coverImageUrl;
		this.comicId =comicId;
		this.title=title;
		fromResponse=false;
	}
}

/**
 * Writes the app icon once to share_default.png in the cache dir and keeps its path as the
 * default share image, used when no cover has been downloaded.
 */
static class DefaultImageWriter extends Thread {
    final ShareManager manager;

    DefaultImageWriter(ShareManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        // If the file already exists, its path is published without decoding the icon again.
        File file = new File(KKMHApp.getInstance().getCacheDir(), "share_default.png");
        if (!file.exists()) {
            int icon = KKMHApp.getInstance().getApplicationInfo().icon;
            Bitmap bitmap = icon != 0 ? BitmapFactory.decodeResource(KKMHApp.getInstance().getResources(), icon) : null;
            // A missing or undecodable icon returns early and leaves defaultImagePath null.
            if (bitmap == null) {
                return;
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failure to open the file also returns without publishing the path.
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // already written
                    }
                }
            }
        }
        manager.defaultImagePath = file.getAbsolutePath();
    }
}

static class CoverDownloader extends Thread{
	  final ShareManager manager;
	  final ShareManager.ShareInfo shareInfo;
	  /**
	   * Most recently constructed downloader; it is set in the constructor, before the thread
	   * starts, so a newer share supersedes any download still running.
	   */
	  private static volatile CoverDownloader latest;

	CoverDownloader(ShareManager manager, ShareManager.ShareInfo info)
	  {
	    super();
	    this.manager = manager;
	    this.shareInfo = info;
	    latest = this;
	  }

	  @Override
	  public void run()
	  {
	    // Without a cover url nothing is downloaded, so imagePath stays empty and the callback
	    // uses the default image.
	    if ((shareInfo == null) || (TextUtils.isEmpty(shareInfo.coverImageUrl)))
	      return;
	    String path = ImageUtil.downloadImage(KKMHApp.getInstance(), shareInfo.coverImageUrl);
	    // Only the latest downloader may publish its path, so a slow download from an earlier
	    // share cannot overwrite the current cover.
	    synchronized (CoverDownloader.class) {
	      if (latest == this)
	        manager.imagePath = path;
	    }
	  }
}

static class PlatformParamsCallback
	  implements ShareContentCustomizeCallback
	{
	  final ShareManager manager;
	  final int shareType;
	  final ShareManager.ShareInfo shareInfo;

		PlatformParamsCallback(ShareManager manager, int type, ShareManager.ShareInfo info)
	  {
	    this.manager = manager;
	    this.shareType = type;
	    this.shareInfo = info;
	  }

	  /**
	   * The platform name selects at most one setter, and unlisted platforms get no extra
	   * parameters. The default image is substituted only when no cover has arrived yet; the
	   * substitute stays in imagePath, though a download that finishes later can still replace it.
	   */
	  @Override
	  public void onShare(Platform platform, Platform.ShareParams params)
	  {
	    // 封面图尚未下载好时使用默认图片
	    if (TextUtils.isEmpty(manager.imagePath))
	      manager.imagePath = manager.defaultImagePath;
	    if ("Wechat".equals(platform.getName()))
	      manager.setWechatParams(platform, params, shareType, shareInfo);
	    if ("WechatMoments".equals(platform.getName()))
	      manager.setWechatMomentsParams(platform, params, shareType, shareInfo);
	    if ("SinaWeibo".equals(platform.getName()))
	      manager.setSinaWeiboParams(platform, params, shareType, shareInfo);
	    if ((QZone.NAME.equals(platform.getName())) || ("QQ".equals(platform.getName())))
	      manager.setQZoneParams(platform, params, shareType, shareInfo);
	  }
}

static class ShareReportCallback
	implements Callback<EmptyDataResponse>
  {
  final ShareManager manager;

	  ShareReportCallback(ShareManager manager)
  {
    this.manager = manager;
  }

  /**
   * A successful report needs no handling.
   */
  @Override
  public void success(EmptyDataResponse emptyDataResponse, Response response)
  {
  }

  @Override
  public void failure(RetrofitError retrofitError)
  {
      RetrofitErrorUtil.showRetrofitError(KKMHApp.getInstance(),retrofitError);
  }
}
}
