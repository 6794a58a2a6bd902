package com.lorvatec.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lorvatec.monitor.upload.ReportScheduler;
import com.lorvatec.monitor.util.ConfigPrefs;
import com.lorvatec.monitor.util.NetworkChecker;

/**
 * Device-info monitor: keeps the app key, channel and user, and asks ReportScheduler to upload
 * whenever it may be due (start, upload, resume, network back).
 */
public class LorvatecMonitorAgent {
    private static LorvatecMonitorAgent instance;
    private Context appContext;
    private BroadcastReceiver networkReceiver;

    public static synchronized LorvatecMonitorAgent getInstance() {
        if (instance == null) {
            instance = new LorvatecMonitorAgent();
        }
        return instance;
    }

    public void initLorvatec(Context context, String appKey, String channel) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ConfigPrefs.init(appContext);
        ConfigPrefs.setAppKey(appKey);
        ConfigPrefs.setChannel(channel);
        AppConstants.APP_KEY = appKey;
        // An upload that was running when the process died is never finished: start idle.
        ConfigPrefs.setUploadState(0);
        ReportScheduler.checkUploadInterval(appContext);
    }

    public void setDebugMode(boolean debug) {
        AppConstants.FLAG_ENABLED = debug;
    }

    public void upload(Context context, String userId) {
        ConfigPrefs.init(context);
        ConfigPrefs.setUserId(userId);
        ReportScheduler.checkUploadInterval(context);
    }

    public void registerReceiver(Context context) {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (NetworkChecker.isNetworkAvailable(c)) {
                    ReportScheduler.checkUploadInterval(c);
                }
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterReceiver(Context context) {
        if (networkReceiver != null) {
            try {
                context.unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
                // registered with another context
            }
            networkReceiver = null;
        }
    }

    public void onResume() {
        if (appContext != null) {
            ReportScheduler.checkUploadInterval(appContext);
        }
    }

    /** Nothing to stop: a running upload finishes on its own. */
    public void onPause() {
    }
}
