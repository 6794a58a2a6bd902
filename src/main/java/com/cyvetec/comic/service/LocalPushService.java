/*
 * Turns a stored unread count into at most one system notification per start. onStartCommand reads
 * two counters from the local_push preferences and compares the polled count with the last
 * notified one. When the polled count grew and push notices are enabled, it posts through
 * showNotification. It then records the polled count as notified and stops itself. The notice's
 * intent reopens MainActivity with extras marking the launch as coming from a push.
 */
package com.cyvetec.comic.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.ui.MainActivity;

/**
 * Started hourly by its alarm (action com.cyvetec.comic.LocalPushService): when the polled count of
 * followed-comic updates has grown since the last notice and push notices are on, posts a notice
 * that opens the followed tab of the main screen.
 */
public class LocalPushService extends Service {
    public static final String ACTION = "com.cyvetec.comic.LocalPushService";
    private static final String CHANNEL_ID = "local_push";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("local_push", Context.MODE_PRIVATE);
        // The count PollingService polled last, kept there so that it outlives the process.
        int unread = prefs.getInt("polled_unread", 0);
        int notified = prefs.getInt("notified_unread", 0);
        // Example: polled 5 with notified 3 posts a notice for 5; polled 5 again, or a drop to 2,
        // posts nothing.
        if (unread > notified && KKPushUtil.isPushNotifyEnabled(this)) {
            showNotification(unread);
        }
        // Runs whether or not a notice was shown, so a rise seen while notices were off is not
        // announced later, and a drop lowers the baseline; after a drop to 2, a later count of 4
        // posts again.
        prefs.edit().putInt("notified_unread", unread).apply();
        stopSelf(startId);
        // Not sticky, so a killed process does not restart the service; the next alarm starts it
        // again.
        return START_NOT_STICKY;
    }

    private void showNotification(int unread) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager nothing is shown, but onStartCommand still records the
        // count as notified.
        if (nm == null) {
            return;
        }
        Intent open = new Intent(this, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra("push_switch_fragment", 0);
        open.putExtra("intent_from_push", true);
        // FLAG_IMMUTABLE is required on newer Android versions; FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing pending intent with request code 0.
        PendingIntent pi = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26; creating a channel whose id already exists does not add
            // a second one, so this runs on every notice.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "更新提醒", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Falls back to a platform icon when the app info has none, since a notification needs a
        // small icon.
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_more;
        builder.setSmallIcon(icon)
                .setContentTitle("你关注的漫画更新了")
                .setContentText("有 " + unread + " 话新漫画，快去看看吧")
                .setContentIntent(pi)
                .setAutoCancel(true);
        // A fixed id makes each new notice replace the previous one instead of stacking.
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
