// Stand-in for the Youzan mall SDK: remembers its client id and clears the mall web session
// (cookies) on logout.
package com.youzan.sdk;

import android.content.Context;
import android.webkit.CookieManager;

public class YouzanSDK {
    private static String clientId;

    public static void init(Context context, String id) {
        clientId = id;
    }

    public static void userLogout(Context context) {
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Throwable e) {
            // no WebView available
        }
    }
}
