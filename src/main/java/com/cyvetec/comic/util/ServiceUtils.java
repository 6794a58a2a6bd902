/*
 * Schedules and cancels a repeating alarm that starts a service. Both public methods build their
 * PendingIntent the same way (same class, action and request code 0), which is what lets
 * stopPollingService match and cancel the alarm that startPollingService set.
 */
package com.cyvetec.comic.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service again and again through AlarmManager.
 */
public class ServiceUtils {

    private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so calling start again replaces the
        // one alarm rather than adding another.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starts the service now and then every interval milliseconds.
     */
    public static void startPollingService(Context context, int interval, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current elapsed time, so the service starts at once.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval,
                getPendingIntent(context, cls, action));
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(getPendingIntent(context, cls, action));
    }
}
