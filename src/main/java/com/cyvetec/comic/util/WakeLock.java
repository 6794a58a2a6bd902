package com.cyvetec.comic.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake for a short while, e.g. while a push broadcast is handled. The lock
 * releases itself after a timeout, so callers never release it.
 */
public class WakeLock {
    private static final long TIMEOUT = 10 * 1000L;

    public static void acquire(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "comic:push").acquire(TIMEOUT);
    }
}
