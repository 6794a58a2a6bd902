package com.lorvatec.monitor.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.lorvatec.monitor.util.ConfigPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Collects the device record that is uploaded, and books the upload's outcome in ConfigPrefs.
 */
public final class DeviceInfoManager {
    private static DeviceInfoManager instance;
    private final Context context;
    /** Payload of the upload in progress, cached for the retry when the upload fails. */
    private String lastPayload = "";

    private DeviceInfoManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoManager(context);
        }
        return instance;
    }

    public String collectDeviceInfo() {
        ConfigPrefs.init(context);
        JSONObject json = new JSONObject();
        try {
            json.put("app_key", ConfigPrefs.getAppKey());
            json.put("channel", ConfigPrefs.getChannel());
            json.put("user_id", ConfigPrefs.getUserId());
            json.put("package", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("app_version", info.versionName);
                json.put("app_version_code", info.versionCode);
            } catch (Exception e) {
                // version stays out
            }
            json.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            json.put("resolution", dm.widthPixels + "*" + dm.heightPixels);
            json.put("density", dm.densityDpi);
            json.put("language", Locale.getDefault().toString());
            json.put("timezone", TimeZone.getDefault().getID());
            json.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            // every key is a plain string
        }
        lastPayload = json.toString();
        return lastPayload;
    }

    /** Base64 (no line breaks) of the UTF-8 JSON, the form the upload field carries. */
    public static String encode(String json) {
        try {
            return Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * "" (or "timeout") is a failed upload: the payload is kept for the retry and the stage moves
     * on (at most 3). Anything else is the server's answer: the cache is cleared and the stage is
     * 1 from now. Either way the upload is over (state 0) and this counts as the last check.
     */
    public void saveUploadResult(String result) {
        ConfigPrefs.init(context);
        long now = System.currentTimeMillis();
        if (result == null || "".equals(result) || "timeout".equals(result)) {
            if ("".equals(ConfigPrefs.getCachedJson())) {
                ConfigPrefs.setCachedJson(lastPayload);
            }
            ConfigPrefs.setUploadStage(Math.min(3, Math.max(1, ConfigPrefs.getUploadStage()) + 1));
            ConfigPrefs.setRetryTime(now);
        } else {
            ConfigPrefs.setCachedJson("");
            ConfigPrefs.setUploadStage(1);
            ConfigPrefs.setLastUploadTime(now);
            ConfigPrefs.setRetryTime(0L);
        }
        ConfigPrefs.setLastCheckTime(now);
        ConfigPrefs.setUploadState(0);
    }
}
