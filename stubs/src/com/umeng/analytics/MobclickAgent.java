// Stand-in for the Umeng analytics SDK's MobclickAgent: keeps the events and page/session calls it
// is given in memory (no upload). Declares only the members the app calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Every recorded call, oldest first: "event:<id> <attributes>", "page_start:<name>" ... */
    private static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private static boolean activityDurationTrack = true;

    private static void record(String entry) {
        records.add(entry);
    }

    public static void onEvent(Context context, String eventId) {
        record("event:" + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event:" + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event:" + eventId + " " + (map == null ? "{}" : new HashMap<>(map).toString()));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record("event:" + eventId + " " + (map == null ? "{}" : new HashMap<>(map).toString()) + " value=" + value);
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) {
            record("resume:" + context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            record("pause:" + context.getClass().getName());
        }
    }

    public static void onPageStart(String page) {
        record("page_start:" + page);
    }

    public static void onPageEnd(String page) {
        record("page_end:" + page);
    }

    public static void openActivityDurationTrack(boolean enabled) {
        activityDurationTrack = enabled;
    }

    /** The online parameters live in com.umeng.onlineconfig; this asks it to refresh. */
    public static void updateOnlineConfig(Context context) {
        com.umeng.onlineconfig.OnlineConfigAgent.getInstance().updateOnlineConfig(context);
    }
}
