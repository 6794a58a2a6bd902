// Stand-in for the Umeng update SDK's UmengUpdateAgent. There is no Umeng update server here: a
// check asks the version route of the server named by the cyvetec.api.host setting and reports an
// update (status 0) only when that server names a version newer than the installed one; otherwise,
// or without that setting, it answers "no update" (status 1). Nothing is downloaded.
package com.umeng.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
    private static final int STATUS_UPDATE = 0;
    private static final int STATUS_NO_UPDATE = 1;
    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;

    public static void setUpdateAutoPopup(boolean value) {
        autoPopup = value;
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    /** Checks in the background; the listener hears the answer on the main thread. */
    public static void forceUpdate(final Context context) {
        final UmengUpdateListener l = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdateResponse response = check(context);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onUpdateReturned(response != null ? STATUS_UPDATE : STATUS_NO_UPDATE, response);
                        }
                    }
                });
            }
        }).start();
    }

    /** The newer version the server names, or null. */
    private static UpdateResponse check(Context context) {
        String host = System.getProperty("cyvetec.api.host");
        if (host == null || host.isEmpty()) {
            return null;
        }
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            HttpURLConnection c = (HttpURLConnection) new URL(host + "/v1/version").openConnection();
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
                JsonObject data = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data");
                String version = data != null && data.has("version") ? data.get("version").getAsString() : "";
                if (compare(version, installed) <= 0) {
                    return null;
                }
                UpdateResponse r = new UpdateResponse();
                r.hasUpdate = true;
                r.version = version;
                r.updateLog = data.has("update_log") ? data.get("update_log").getAsString() : null;
                r.target_size = data.has("target_size") ? data.get("target_size").getAsString() : null;
                return r;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Compares dotted version names part by part as numbers ("" is the oldest). */
    private static int compare(String a, String b) {
        String[] x = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b == null || b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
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
