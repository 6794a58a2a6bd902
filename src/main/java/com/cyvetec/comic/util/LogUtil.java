/*
 * Wraps android.util.Log at the verbose, debug and info levels, all gated on the public DEBUG
 * flag, which starts false until other code sets it.
 */
package com.cyvetec.comic.util;

import android.util.Log;

/**
 * Debug logging, written only when DEBUG is on.
 */
public class LogUtil {
    private static final String TAG = "KKMH";

    public static boolean DEBUG = false;

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null" rather than passing null to
            // Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
