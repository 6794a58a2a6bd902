package com.cyvetec.library.push.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Client side of the push library. register() gives this install a register id (kept in
 * preferences), records the alias and tag, and announces the id to the app with the broadcast
 * com.cyvetec.push.REGISTER_ID (extra key_register_id), sent under the permission set by
 * setPermission so only holders of it receive it.
 */
public class KKPushManager {
    public static final String ACTION_REGISTER_ID = "com.cyvetec.push.REGISTER_ID";
    public static final String EXTRA_REGISTER_ID = "key_register_id";
    private static final String PREFS = "kkpush";

    private static KKPushManager instance;
    private String permission;

    public static synchronized KKPushManager getInstance() {
        if (instance == null) {
            instance = new KKPushManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setPermission(Context context, String permission) {
        this.permission = permission;
    }

    public void register(Context context, String alias, String tag) {
        SharedPreferences prefs = prefs(context);
        String registerId = prefs.getString("register_id", null);
        if (TextUtils.isEmpty(registerId)) {
            registerId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("register_id", registerId)
                .putString("alias", alias)
                .putString("tag", tag)
                .apply();

        Intent intent = new Intent(ACTION_REGISTER_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTER_ID, registerId);
        context.sendBroadcast(intent, permission);
    }

    /** "" until register() has run once on this install. */
    public String getRegisterId(Context context) {
        return prefs(context).getString("register_id", "");
    }

    /** Token naming this device: its Android id, or the model when there is none. */
    public String getDeviceToken(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? Build.MODEL : androidId;
    }
}
