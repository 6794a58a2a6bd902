package com.cyvetec.comic.share;

import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.util.ImageUtil;

class ShareManager$2 extends Thread{
	  final ShareManager manager;
	  final ShareManager.ShareInfo shareInfo;
	  private static volatile ShareManager$2 latest;

	ShareManager$2(ShareManager manager, ShareManager.ShareInfo info)
	  {
	    super();
	    this.manager = manager;
	    this.shareInfo = info;
	    latest = this;
	  }

	  @Override
	  public void run()
	  {
	    // Without a cover url, imagePath stays empty and the share falls back to the default
	    // image.
	    if ((shareInfo == null) || (TextUtils.isEmpty(shareInfo.coverImageUrl)))
	      return;
	    String path = ImageUtil.downloadImage(KKMHApp.getInstance(), shareInfo.coverImageUrl);
	    synchronized (ShareManager$2.class) {
	      if (latest == this)
	        manager.imagePath = path;
	    }
	  }
}
