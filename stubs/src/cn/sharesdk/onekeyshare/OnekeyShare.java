// Stand-in for ShareSDK's OnekeyShare. show() keeps the share as the one waiting for the user to
// pick a platform (the SDK's picker grid); pick(name) stands for that tap: the customize callback
// fills the params for that platform, the share is recorded in `shared` and completion is
// reported to the platform's listener. Nothing is sent to any third party.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    /** Shares done so far, oldest first. */
    public static final List<Platform.ShareParams> shared = Collections.synchronizedList(new ArrayList<Platform.ShareParams>());
    private static OnekeyShare waiting;

    private String title;
    private String text;
    private ShareContentCustomizeCallback callback;
    private Context context;

    public void setTitle(String value) {
        title = value;
    }

    public void setText(String value) {
        text = value;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback cb) {
        callback = cb;
    }

    public void show(Context ctx) {
        context = ctx;
        waiting = this;
    }

    /** The user's pick in the platform picker of the share last shown; false if none is shown. */
    public static boolean pick(String platformName) {
        OnekeyShare share = waiting;
        if (share == null) {
            return false;
        }
        waiting = null;
        Platform platform = ShareSDK.getPlatform(share.context, platformName);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(share.title);
        params.setText(share.text);
        if (share.callback != null) {
            share.callback.onShare(platform, params);
        }
        shared.add(params);
        platform.shareDone(params);
        return true;
    }
}
