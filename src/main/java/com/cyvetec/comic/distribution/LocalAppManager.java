package com.cyvetec.comic.distribution;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvetec.comic.KKMHApp;

/**
 * Looks up apps installed on the device.
 */
public class LocalAppManager {
    private static LocalAppManager instance;

    public static synchronized LocalAppManager getInstance() {
        if (instance == null) {
            instance = new LocalAppManager();
        }
        return instance;
    }

    /** The installed package, or null when it is not installed. */
    public PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** True when the installed version is older than versionCode. */
    public boolean isUpdatable(PackageInfo packageInfo, int versionCode) {
        return packageInfo != null && packageInfo.versionCode < versionCode;
    }

    /** The launcher intent of an installed app (new task), or null. */
    public Intent getLaunchIntent(String packageName) {
        Intent intent = KKMHApp.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
