/*
 * Reads and writes typed values in the application's default SharedPreferences, either under keys
 * the caller gives to the generic getters and putters, or through named helpers with fixed keys.
 * The signed-in user is one SignUserInfo stored as a JSON string and read and rewritten through
 * GsonUtil. Most writes use apply, which returns before the disk write. Account and cookie writes,
 * clearPreferences and commitString use commit, which writes before returning. Methods without a
 * Context reach the preferences through KKMHApp.getInstance().
 */
package com.cyvetec.comic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The app's settings and small records, all in the default shared preferences. The methods
 * without a Context use the application.
 */
public class PreferencesStorageUtil {
    /**
     * These strings are the names stored on the device; renaming one makes an existing value
     * unreadable under the new name.
     */
    private static final String KEY_SIGN_USER_INFO = "key_sign_user_info";
    private static final String KEY_COOKIE = "key_cookie";
    private static final String KEY_PUSH_SWITCH_VISIBLE = "key_push_switch_visible";
    private static final String KEY_PUSH_ENABLED = "key_push_enabled";
    private static final String KEY_PUSH_UPLOAD_PENDING = "key_push_upload_pending";
    private static final String KEY_PUSH_ALIAS_BOUND = "key_push_alias_bound";
    private static final String KEY_PUSH_BLOCKED = "key_push_blocked";
    private static final String KEY_PUSH_VIBRATE_ENABLED = "key_push_vibrate_enabled";
    private static final String KEY_PUSH_VIBRATE_FLAG = "key_push_vibrate_flag";
    private static final String KEY_PUSH_SOUND_ENABLED = "key_push_sound_enabled";
    /**
     * Unlike the others this key has no "key_" prefix; the stored name is exactly this string.
     */
    private static final String KEY_TIMELINE_POLLING_INTERVAL = "timeline_polling_interval";
    private static final String KEY_POP_DISABLED = "key_pop_disabled";
    private static final String KEY_STOP_COUNT = "key_comic_stop_count";
    private static final String KEY_RATED = "key_rated";
    private static final String KEY_LAUNCH_TIME = "key_launch_time";
    private static final String KEY_LAST_EXIT_TIME = "key_last_exit_time";
    private static final String KEY_SECTION_VISIT_TIME = "key_section_visit_time";
    private static final String KEY_CHANNEL_CHECK_PENDING = "key_channel_check_pending";
    private static final String KEY_FIRST_START = "key_first_start";
    private static final String KEY_SMART_CACHE_GUIDE_CLICKED = "key_smart_cache_guide_clicked";
    private static final String KEY_CACHE_GUIDE_SHOWN = "key_cache_guide_shown";
    private static final String KEY_REPLY_PUSH_TIP_CLOSED = "key_reply_push_tip_closed";
    private static final String KEY_SPRING_SPLASH_SHOWN = "key_spring_splash_shown";
    private static final String KEY_SMART_CACHE_TOAST_TIME = "key_smart_cache_toast_time";
    private static final String KEY_NICKNAME_ERROR_CLOSED = "key_nickname_error_closed";
    private static final String KEY_SAVE_MODE_OPEN = "key_save_mode_open";

    /** the rating prompt comes after every so many comics read */
    private static final int RATING_STOP_COUNT = 20;
    /** polling interval in seconds when the server gave none */
    private static final int DEFAULT_POLLING_INTERVAL = 300;

    private static SharedPreferences prefs(Context context) {
        // The application context is always used, so any Context, an Activity included, reaches
        // the same preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static SharedPreferences prefs() {
        return prefs(KKMHApp.getInstance());
    }

    public static int getInt(String key) {
        // A missing key reads as 0; OTAUtil relies on this on the first run.
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        // A missing key reads as 0.
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** written at once */
    public static void commitString(String key, String value) {
        // commit blocks the caller until the value is written, unlike applyString.
        prefs().edit().putString(key, value).commit();
    }

    /** written in the background */
    public static void applyString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    // ---- account ----

    public static void saveSignUserInfo(Context context, SignUserInfo userInfo) {
        // The whole object is serialized to JSON and stored synchronously, replacing any earlier
        // record.
        prefs(context).edit().putString(KEY_SIGN_USER_INFO, GsonUtil.toJson(userInfo)).commit();
    }

    /**
     * The stored user, or an empty one (id "") when signed out; never null.
     */
    public static SignUserInfo loadSignUserInfo(Context context) {
        // Both a missing key and malformed JSON come back as null from GsonUtil, and both turn
        // into a fresh SignUserInfo here.
        SignUserInfo userInfo = GsonUtil.fromJson(prefs(context).getString(KEY_SIGN_USER_INFO, null), SignUserInfo.class);
        return userInfo == null ? new SignUserInfo() : userInfo;
    }

    public static void clearSignUserInfo(Context context) {
        prefs(context).edit().remove(KEY_SIGN_USER_INFO).commit();
    }

    /**
     * Removes what belongs to the signed-in session: the cookie and the push binding.
     */
    public static void clearAccountCache(Context context) {
        // The stored user record is kept; clearSignUserInfo removes that separately.
        prefs(context).edit().remove(KEY_COOKIE).remove(KEY_PUSH_ALIAS_BOUND).commit();
    }

    public static void clearPreferences(Context context) {
        // Removes every key, including the first-start, rating and guide flags, so all of them
        // read their defaults again.
        prefs(context).edit().clear().commit();
    }

    public static void saveUserId(Context context, long userId) {
        // The id is written as a JSON string property, e.g. 42 becomes "42".
        saveAccountField(context, "id", String.valueOf(userId));
    }

    /**
     * Sets one field (by its JSON name, e.g. "nickname") of the stored user.
     */
    public static void saveAccountField(Context context, String field, String value) {
        // The stored user, or an empty one when none is stored, becomes a JsonObject so only the
        // named property changes; the value is always added as a string and the result is written
        // back with commit.
        JsonObject json = GsonUtil.getGson().toJsonTree(loadSignUserInfo(context)).getAsJsonObject();
        json.addProperty(field, value);
        prefs(context).edit().putString(KEY_SIGN_USER_INFO, json.toString()).commit();
    }

    public static void saveCookie(Context context, String cookie) {
        prefs(context).edit().putString(KEY_COOKIE, cookie).commit();
    }

    public static String loadCookie(Context context) {
        return prefs(context).getString(KEY_COOKIE, null);
    }

    // ---- push ----

    /** the online parameter, "1" = the push switch is shown */
    public static void savePushSwitchVisible(Context context, String visible) {
        prefs(context).edit().putString(KEY_PUSH_SWITCH_VISIBLE, visible).apply();
    }

    public static String getPushSwitchVisible(Context context) {
        return prefs(context).getString(KEY_PUSH_SWITCH_VISIBLE, null);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
    }

    public static boolean isPushEnabled(Context context) {
        // Push counts as on until it is set.
        return prefs(context).getBoolean(KEY_PUSH_ENABLED, true);
    }

    /** the push settings still have to be sent to the server */
    public static void setPushUploadPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean(KEY_PUSH_UPLOAD_PENDING, pending).apply();
    }

    public static void setPushAliasBound(Context context, boolean bound) {
        prefs(context).edit().putBoolean(KEY_PUSH_ALIAS_BOUND, bound).apply();
    }

    /**
     * The push info is not sent while push is blocked; the alias binding has its own key.
     */
    public static boolean isPushBlocked(Context context) {
        // Reads false until the key is written.
        return prefs(context).getBoolean(KEY_PUSH_BLOCKED, false);
    }

    public static void setPushVibrateEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_PUSH_VIBRATE_ENABLED, enabled).apply();
    }

    public static void setPushVibrateFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_PUSH_VIBRATE_FLAG, flag).apply();
    }

    public static boolean isPushSoundEnabled(Context context) {
        // Sound counts as on until the key is written.
        return prefs(context).getBoolean(KEY_PUSH_SOUND_ENABLED, true);
    }

    // ---- misc ----

    /** the timeline polling interval from the server config, in seconds */
    public static void setTimelinePollingInterval(Context context, int seconds) {
        prefs(context).edit().putInt(KEY_TIMELINE_POLLING_INTERVAL, seconds).apply();
    }

    /** the timeline polling interval in milliseconds */
    public static int getPollingInterval(Context context) {
        int seconds = prefs(context).getInt(KEY_TIMELINE_POLLING_INTERVAL, 0);
        // An absent, zero or negative value falls back to 300 s: a stored 60 gives 60000 ms, and
        // an absent one gives 300000 ms.
        return (seconds > 0 ? seconds : DEFAULT_POLLING_INTERVAL) * 1000;
    }

    public static boolean isPopDisabled(Context context) {
        return prefs(context).getBoolean(KEY_POP_DISABLED, false);
    }

    /** counts the comics read (ComicDetailActivity stops) */
    public static void recordStop(Context context) {
        // Adds one to the stored count, which starts from 0.
        prefs(context).edit().putInt(KEY_STOP_COUNT, prefs(context).getInt(KEY_STOP_COUNT, 0) + 1).apply();
    }

    public static boolean isRatingDue(Context context) {
        int count = prefs(context).getInt(KEY_STOP_COUNT, 0);
        // Due on each multiple of 20 (20, 40, 60 and so on) until markRated is called; a count of
        // 0 is never due.
        return !prefs(context).getBoolean(KEY_RATED, false) && count > 0 && count % RATING_STOP_COUNT == 0;
    }

    public static void markRated(Context context) {
        prefs(context).edit().putBoolean(KEY_RATED, true).apply();
    }

    public static void saveLaunchTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAUNCH_TIME, time).apply();
    }

    public static void saveLastExitTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_EXIT_TIME, time).apply();
    }

    public static void clearSectionVisitTime(Context context) {
        // After removal, reads of this key see their default again.
        prefs(context).edit().remove(KEY_SECTION_VISIT_TIME).apply();
    }

    public static boolean isChannelCheckPending(Context context) {
        // Counts as pending until clearChannelCheckPending is called, and again after
        // clearPreferences.
        return prefs(context).getBoolean(KEY_CHANNEL_CHECK_PENDING, true);
    }

    public static void clearChannelCheckPending(Context context) {
        prefs(context).edit().putBoolean(KEY_CHANNEL_CHECK_PENDING, false).apply();
    }

    public static boolean isFirstStart(Context context) {
        // True until setFirstStartDone is called, and again after clearPreferences.
        return prefs(context).getBoolean(KEY_FIRST_START, true);
    }

    public static void setFirstStartDone(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_START, false).apply();
    }

    /** the smart cache guide dialog was followed to the cache switch */
    public static boolean isSmartCacheGuideShown(Context context) {
        // Reads the same key that setCacheGuideClicked writes.
        return prefs(context).getBoolean(KEY_SMART_CACHE_GUIDE_CLICKED, false);
    }

    public static void setCacheGuideClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean(KEY_SMART_CACHE_GUIDE_CLICKED, clicked).apply();
    }

    /** the cache guide on the profile tab was dismissed */
    public static boolean isCacheGuideShown(Context context) {
        // Reads the key that setCacheGuideShown writes; false until it is set.
        return prefs(context).getBoolean(KEY_CACHE_GUIDE_SHOWN, false);
    }

    public static void setCacheGuideShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_CACHE_GUIDE_SHOWN, shown).apply();
    }

    public static boolean isReplyPushTipClosed(Context context) {
        return prefs(context).getBoolean(KEY_REPLY_PUSH_TIP_CLOSED, false);
    }

    public static void setReplyPushTipClosed(Context context, boolean closed) {
        prefs(context).edit().putBoolean(KEY_REPLY_PUSH_TIP_CLOSED, closed).apply();
    }

    public static boolean isSpringSplashShown(Context context) {
        return prefs(context).getBoolean(KEY_SPRING_SPLASH_SHOWN, false);
    }

    public static void markSpringSplashShown(Context context) {
        prefs(context).edit().putBoolean(KEY_SPRING_SPLASH_SHOWN, true).apply();
    }

    /** when the "smart cache done" toast was last shown */
    public static long getSmartCacheToastTime(Context context) {
        // 0 when the toast was never shown.
        return prefs(context).getLong(KEY_SMART_CACHE_TOAST_TIME, 0L);
    }

    public static void setSmartCacheToastTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_SMART_CACHE_TOAST_TIME, time).apply();
    }

    /** the hint to change a rejected nickname is shown until closed */
    public static boolean isNickNameErrorEnabled(Context context) {
        // The key stores "closed", so this returns the inverse: true until setNickNameErrorClosed
        // is called.
        return !prefs(context).getBoolean(KEY_NICKNAME_ERROR_CLOSED, false);
    }

    public static void setNickNameErrorClosed(Context context) {
        prefs(context).edit().putBoolean(KEY_NICKNAME_ERROR_CLOSED, true).apply();
    }

    /** traffic-saving mode */
    public static boolean isSaveModeOpen(Context context) {
        // Off until the key is written.
        return prefs(context).getBoolean(KEY_SAVE_MODE_OPEN, false);
    }
}
