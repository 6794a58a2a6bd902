// Stand-in for ShareSDK's Platform (one per platform name, from ShareSDK.getPlatform). There is no
// third-party service here: showUser signs in exactly the account it is handed (the one the user
// picked) and reports it; with no account picked it reports a cancel. Nothing is granted by itself.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    static final int ACTION_USER_INFOR = 8;
    static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private boolean sso = true;
    private String account;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void removeAccount(boolean removeCookie) {
        account = null;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void SSOSetting(boolean disabled) {
        sso = !disabled;
    }

    public void showUser(String picked) {
        if (listener == null) {
            return;
        }
        if (picked == null || picked.length() == 0) {
            listener.onCancel(this, ACTION_USER_INFOR);
            return;
        }
        account = picked;
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", picked);
        res.put("platform", name);
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }

    /** No link shortener here: the link is used as it is. */
    public String getShortLintk(String url, boolean encode) {
        return url;
    }

    /** Reports a finished share of these params to the listener, if one is set. */
    public void shareDone(ShareParams params) {
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("url", params.url);
            listener.onComplete(this, ACTION_SHARE, res);
        }
    }

    public static class ShareParams {
        public String url;
        public String title;
        public String titleUrl;
        public String text;
        public String imagePath;
        public String site;
        public String siteUrl;
        public int shareType;

        public void setUrl(String value) {
            url = value;
        }

        public void setTitle(String value) {
            title = value;
        }

        public void setTitleUrl(String value) {
            titleUrl = value;
        }

        public void setText(String value) {
            text = value;
        }

        public void setImagePath(String value) {
            imagePath = value;
        }

        public void setSite(String value) {
            site = value;
        }

        public void setSiteUrl(String value) {
            siteUrl = value;
        }

        public void setShareType(int value) {
            shareType = value;
        }
    }
}
