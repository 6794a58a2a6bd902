package com.cyvetec.comic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.rest.model.API.TimelinePollingResponse;
import com.cyvetec.comic.util.UserUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Started by the polling alarm (action com.cyvetec.comic.PollingService): asks the server for the
 * signed-in user's unread counts, keeps them here for the badges and broadcasts them as
 * com.cyvetec.comic.POLLING (unread_count, newmsg_count, newmsg_content, feed_unread_count).
 */
public class PollingService extends Service {
    public static final String ACTION = "com.cyvetec.comic.PollingService";
    public static final String ACTION_POLLING = "com.cyvetec.comic.POLLING";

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
}
