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

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.model.API.TimelinePollingResponse;
import com.cyvetec.comic.ui.MsgActivity;
import com.cyvetec.comic.util.UserUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Started by the polling alarm (action com.cyvetec.comic.PollingService): asks the server for the
 * signed-in user's unread counts, keeps them here for the badges and broadcasts them as
 * com.cyvetec.comic.POLLING (unread_count, newmsg_count, newmsg_content, feed_unread_count); new
 * replies also get a notice.
 */
public class PollingService extends Service {
    public static final String ACTION = "com.cyvetec.comic.PollingService";
    public static final String ACTION_POLLING = "com.cyvetec.comic.POLLING";
    private static final int NOTIFICATION_ID = 1002;

    /** Updates of followed comics. */
    private static int unreadCount;
    /** Unread replies and the latest reply text. */
    private static int newMsgCount;
    private static String newMsgContent = "";
    /** New feeds of followed authors. */
    private static int feedUnreadCount;

    public static int getUnreadCount() {
        return unreadCount;
    }

    public static void setUnreadCount(int count) {
        unreadCount = count;
    }

    public static int getNewMsgCount() {
        return newMsgCount;
    }

    public static void setNewMsgCount(int count) {
        newMsgCount = count;
    }

    public static String getNewMsgContent() {
        return newMsgContent;
    }

    public static void setNewMsgContent(String content) {
        newMsgContent = content;
    }

    public static int getFeedUnreadCount() {
        return feedUnreadCount;
    }

    public static void setFeedUnreadCount(int count) {
        feedUnreadCount = count;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (!UserUtil.isLoggedIn(this) || KKMHApp.getRestClient() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        KKMHApp.getRestClient().getTimelinePolling(new Callback<TimelinePollingResponse>() {
            @Override
            public void success(TimelinePollingResponse data, Response response) {
                if (data != null && data.getInternalCode() == 200) {
                    setUnreadCount(data.getFavourite_unread());
                    getSharedPreferences("local_push", Context.MODE_PRIVATE).edit().putInt("polled_unread", unreadCount).apply();
                    setFeedUnreadCount(data.getFollowing_unread());
                    if (data.getReply() != null) {
                        setNewMsgCount(data.getReply().getUnread());
                        setNewMsgContent(data.getReply().getMessage());
                    }
                    Intent update = new Intent(ACTION_POLLING);
                    update.setPackage(getPackageName());
                    update.putExtra("unread_count", unreadCount);
                    update.putExtra("newmsg_count", newMsgCount);
                    update.putExtra("newmsg_content", newMsgContent);
                    update.putExtra("feed_unread_count", feedUnreadCount);
                    sendBroadcast(update);
                    notifyNewMessages();
                }
                stopSelf(startId);
            }

            @Override
            public void failure(RetrofitError error) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Posts a notice opening the messages when unread replies have grown since the last notice
     * and push notices are on.
     */
    private void notifyNewMessages() {
        SharedPreferences prefs = getSharedPreferences("polling", Context.MODE_PRIVATE);
        int notified = prefs.getInt("notified_msg", 0);
        prefs.edit().putInt("notified_msg", newMsgCount).apply();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (newMsgCount <= notified || !KKPushUtil.isPushNotifyEnabled(this) || nm == null) {
            return;
        }
        Intent open = new Intent(this, MsgActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra("intent_from_push", true);
        PendingIntent pi = PendingIntent.getActivity(this, 1, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("reply", "回复提醒", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "reply");
        } else {
            builder = new Notification.Builder(this);
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        builder.setSmallIcon(icon)
                .setContentTitle("有 " + newMsgCount + " 条新回复")
                .setContentText(newMsgContent)
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
