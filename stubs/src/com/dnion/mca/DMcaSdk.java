// Stand-in for the Dnion MCA network-accelerator SDK: a(Context,key,version) starts it and
// a(Context) stops it. There is no accelerator service here, so traffic goes out unchanged; only
// the started state is kept.
package com.dnion.mca;

import android.content.Context;

public class DMcaSdk {
    private static boolean started;
    private static String appKey;

    public static void a(Context context, String key, String version) {
        appKey = key;
        started = true;
    }

    public static void a(Context context) {
        started = false;
    }
}
