/*
 * Compares the installed versionCode with the one stored in preferences. When they differ, it logs
 * the change and stores the new code. On the first run the stored value reads as 0, so it counts
 * as a change.
 */
package com.cyvetec.comic.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Notes at start-up when the app runs a new version over an older install.
 */
public class OTAUtil {
    private static final String KEY_VERSION_CODE = "key_ota_version_code";

    public static void init(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is logged or stored.
            return;
        }
        int lastVersionCode = PreferencesStorageUtil.getInt(KEY_VERSION_CODE);
        // Any difference counts, a lower version code included; equal codes leave preferences
        // untouched.
        if (lastVersionCode != versionCode) {
            LogUtil.log("OTAUtil", "version " + lastVersionCode + " -> " + versionCode);
            PreferencesStorageUtil.putInt(KEY_VERSION_CODE, versionCode);
        }
    }
}
