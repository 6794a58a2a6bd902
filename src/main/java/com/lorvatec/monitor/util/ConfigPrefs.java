/*
 * Reads and writes the monitor's upload bookkeeping and identity strings through static methods
 * over one private preferences file. init must run before any other method, since each one
 * dereferences the shared prefs field. Writes use apply(), so the next read sees them at once
 * while the disk write happens in the background.
 */
package com.lorvatec.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Upload bookkeeping kept in preferences. Stage: 0 never uploaded or restarted (upload at once),
 * 1 last upload succeeded, 2 and 3 after one and two failed retries (3 restarts at 0). State: 0
 * idle, 1 an upload is running. The cached JSON is the payload of a failed upload ("" = none).
 */
public final class ConfigPrefs {
    private static final String NAME = "lorvatec_config";
    /** 24 h between uploads. */
    private static final long UPLOAD_INTERVAL = 24 * 60 * 60 * 1000L;
    private static SharedPreferences prefs;

    public static synchronized void init(Context context) {
        // Only the first call with a non-null context opens the file. Later calls change nothing,
        // whatever their context, and a null context leaves prefs unset.
        if (prefs == null && context != null) {
            // The application context is used when available, so the static field does not hold on
            // to an activity.
            prefs = context.getApplicationContext() != null
                    ? context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)
                    : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * When nothing is stored, stages, states and times read 0, strings read "" and HTTPS reads
     * false.
     */
    public static long getLastCheckTime() {
        return prefs.getLong("last_check_time", 0L);
    }

    public static void setLastCheckTime(long time) {
        prefs.edit().putLong("last_check_time", time).apply();
    }

    public static int getUploadStage() {
        return prefs.getInt("upload_stage", 0);
    }

    public static void setUploadStage(int stage) {
        prefs.edit().putInt("upload_stage", stage).apply();
    }

    public static long getLastUploadTime() {
        return prefs.getLong("last_upload_time", 0L);
    }

    public static void setLastUploadTime(long time) {
        prefs.edit().putLong("last_upload_time", time).apply();
    }

    /**
     * A constant 86,400,000 ms that is not stored in preferences.
     */
    public static long getUploadInterval() {
        return UPLOAD_INTERVAL;
    }

    public static void setRetryTime(long time) {
        prefs.edit().putLong("retry_time", time).apply();
    }

    public static int getUploadState() {
        return prefs.getInt("upload_state", 0);
    }

    public static void setUploadState(int state) {
        prefs.edit().putInt("upload_state", state).apply();
    }

    public static String getCachedJson() {
        return prefs.getString("cached_json", "");
    }

    public static void setCachedJson(String json) {
        // The string setters store "" for null, so these keys read back as "" rather than null
        // when written here.
        prefs.edit().putString("cached_json", json == null ? "" : json).apply();
    }

    public static boolean useHttps() {
        return prefs.getBoolean("use_https", false);
    }

    public static String getAppKey() {
        return prefs.getString("app_key", "");
    }

    public static void setAppKey(String appKey) {
        prefs.edit().putString("app_key", appKey == null ? "" : appKey).apply();
    }

    public static String getChannel() {
        return prefs.getString("channel", "");
    }

    public static void setChannel(String channel) {
        prefs.edit().putString("channel", channel == null ? "" : channel).apply();
    }

    public static String getUserId() {
        return prefs.getString("user_id", "");
    }

    public static void setUserId(String userId) {
        prefs.edit().putString("user_id", userId == null ? "" : userId).apply();
    }
}
