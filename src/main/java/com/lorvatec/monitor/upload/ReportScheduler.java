/*
 * Decides when the monitoring upload runs, using stage, timestamps and a busy flag kept in
 * ConfigPrefs. checkUploadInterval acts only once more than six hours have passed since the stored
 * last check time. It then starts an upload for stage 0, or for stages 1 and 2 once the stored
 * upload interval has elapsed since the last upload. Stage 3 is reset to 0 with a fresh upload
 * time and zero retry time. uploadIfIdle treats upload state 0 as idle and sets it to 1 before
 * launching an UploadTask, so a second call does not start another.
 */
package com.lorvatec.monitor.upload;

import android.content.Context;

import com.lorvatec.monitor.util.ConfigPrefs;
import com.lorvatec.monitor.util.NetworkChecker;

/**
 * 上报策略
 */
public final class ReportScheduler {
    private static ReportScheduler instance;

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ReportScheduler getInstance() {
        if (instance == null) {
            instance = new ReportScheduler();
        }
        return instance;
    }

    public static void checkUploadInterval(final Context context) {
        ConfigPrefs.init(context);
        // 21600000 ms is 6 h: with a last check 5 h ago nothing happens, with 7 h ago the stage is
        // evaluated.
        if (System.currentTimeMillis() - ConfigPrefs.getLastCheckTime() > 21600000L) {
            // Example: interval 3600000 ms and last upload 2 h ago in stage 1 or 2 gives 7200000 >
            // 3600000, so an upload is attempted.
            if (ConfigPrefs.getUploadStage() == 0 || (ConfigPrefs.getUploadStage() == 1 && System.currentTimeMillis() - ConfigPrefs.getLastUploadTime() > ConfigPrefs
                    .getUploadInterval()) || (ConfigPrefs.getUploadStage() == 2 && System.currentTimeMillis() - ConfigPrefs.getLastUploadTime() > ConfigPrefs
                    .getUploadInterval())) {
                getInstance().uploadIfIdle(context);
            } else if (ConfigPrefs.getUploadStage() == 3) {
                ConfigPrefs.setUploadStage(0);
                ConfigPrefs.setLastUploadTime(System.currentTimeMillis());
                ConfigPrefs.setRetryTime(0L);
            }
        }
    }

    private static void uploadIfIdle(Context context) {
        ConfigPrefs.init(context);
        // Without a network the state stays 0, so the next qualifying check tries again.
        if (ConfigPrefs.getUploadState() == 0) {
            if (NetworkChecker.isNetworkAvailable(context)) {
                ConfigPrefs.setUploadState(1);
                new UploadTask(context).execute(new String[0]);
            }
        }
    }

}
