package com.cyvetec.comic.manager;

import com.cyvetec.comic.ui.WebViewActivity;

/**
 * Runs on the UI thread: tells the hosting WebViewActivity whether the page may be shared.
 */
class NeedShareRunnable implements Runnable {
    private final WebEvent webEvent;
    private final boolean needShare;

    NeedShareRunnable(WebEvent webEvent, boolean needShare) {
        this.webEvent = webEvent;
        this.needShare = needShare;
    }

    @Override
    public void run() {
        if (webEvent.mContext instanceof WebViewActivity) {
            ((WebViewActivity) webEvent.mContext).setNeedShare(needShare);
        }
    }
}
