// Stand-in for the MAA (mato) network-accelerator proxy. There is no accelerator service here, so
// traffic goes out unchanged; only the started state is kept.
package com.mato.sdk.proxy;

import android.content.Context;

public class Proxy {
    private static boolean started;
    private static boolean webview;

    public static void supportWebview(Context context) {
        webview = true;
    }

    public static void start(Context context) {
        started = true;
    }

    public static void stop() {
        started = false;
    }
}
