// Stand-in for the Umeng update SDK's UmengUpdateAgent. There is no Umeng update server here, so a
// check always answers "no update" (status 1); nothing is downloaded or offered by itself.
package com.umeng.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;

    public static void setUpdateAutoPopup(boolean value) {
        autoPopup = value;
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void forceUpdate(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(STATUS_NO_UPDATE, null);
        }
    }

    /** The downloaded APK for this response; none is ever downloaded here. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        return null;
    }

    public static void startInstall(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    /** A response carries no download address here, so there is nothing to fetch. */
    public static void startDownload(Context context, UpdateResponse response) {
    }
}
