// Stand-in for the Umeng online-config SDK. There is no Umeng server here: the parameters are the
// ones last received and kept in the app's preferences ("umeng_online_config"); a parameter never
// received reads as "" (as in the SDK), so every caller falls back to its own default.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

public class OnlineConfigAgent {
    private static final String PREFS = "umeng_online_config";
    private static OnlineConfigAgent instance;
    private UmengOnlineConfigureListener listener;

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    public String getConfigParams(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener l) {
        listener = l;
    }

    /** Reports the parameters kept so far to the listener, as the SDK does after a fetch. */
    public void updateOnlineConfig(Context context) {
        if (listener == null || context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getAll().isEmpty()) {
            // Nothing received yet: the SDK calls back only once a fetch has brought data.
            return;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            try {
                json.put(e.getKey(), String.valueOf(e.getValue()));
            } catch (Exception ignored) {
                // keys are plain strings
            }
        }
        listener.onDataReceived(json);
    }
}
