package com.cyvetec.comic.share;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * Runs once a platform is picked. It matches the platform by name and fills the params through
 * ShareManager's setter for that platform.
 */
class ShareManager$3
	  implements ShareContentCustomizeCallback
	{
	  final ShareManager manager;
	  final int shareType;
	  final ShareManager.ShareInfo shareInfo;

		ShareManager$3(ShareManager manager, int type, ShareManager.ShareInfo info)
	  {
	    this.manager = manager;
	    this.shareType = type;
	    this.shareInfo = info;
	  }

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
	    // QQ and QZone share one setter. Platforms not named here get no extra params.
	    if ((QZone.NAME.equals(platform.getName())) || ("QQ".equals(platform.getName())))
	      manager.setQZoneParams(platform, params, shareType, shareInfo);
	  }
}
