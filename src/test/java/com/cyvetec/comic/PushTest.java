/*
 * These tests drive the app's push handling by sending broadcasts built the way the push library
 * sends them, then check what follows: the activity started, a rescheduled polling alarm, tab
 * badges, notifications and the push info the server stored. Robolectric records alarms but does
 * not fire them, so each test reads the intent saved in the polling alarm's PendingIntent and
 * starts PollingService with it itself. PollingService keeps its counts in static state, so a test
 * resets the count it checks before it starts. The helpers build broadcasts, find the polling
 * alarm, find a tab's badge and search the server's push info.
 */
package com.cyvetec.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.service.LocalPushService;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.MsgActivity;
import com.cyvetec.comic.util.ServiceUtils;
import com.cyvetec.library.push.manager.KKPushManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The broadcasts the push library sends, and timeline polling. */
public class PushTest extends AppTestBase {
    /**
     * push() passes this to sendBroadcast as the receiver permission, so only receivers that hold
     * it get the broadcast.
     */
    private static final String PERMISSION = "com.cyvetec.comic.permission.PUSH_MESSAGE";

    @Test
    public void pushClicksOpenTheReaderOnTheComicOrTheMessages() {
        Application app = RuntimeEnvironment.getApplication();
        // The push info (register id, device token) reached the server at start.
        runUntil(() -> !server.store().pushInfos().isEmpty());

        // A click on a type 3 banner carries a comic id. The receiver is expected to open
        // ComicDetailActivity with 10002 in the "comic_id" extra.
        push(app, "com.cyvetec.push.CLICK_PUSH_NOTIFICATION", "key_kkpush_noti_msg",
                "{\"banner_info\":{\"type\":3,\"target_id\":10002,\"target_title\":\"第2话 秘密\"}}");
        // getNextStartedActivity removes the oldest start it has recorded, so each check below
        // takes the start caused by the push just before it.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10002L, next.getLongExtra("comic_id", 0));
        // Building the reader from the exact intent the receiver started shows that the extras are
        // enough to load that comic's title.
        ComicDetailActivity reader = Robolectric.buildActivity(ComicDetailActivity.class, next).setup().get();
        runUntil(() -> texts(reader).contains("第2话 秘密"));

        // A type 7 banner with no target opens the message screen.
        push(app, "com.cyvetec.push.CLICK_PUSH_NOTIFICATION", "key_kkpush_noti_msg", "{\"banner_info\":{\"type\":7}}");
        assertEquals(MsgActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An app link that resolves starts from the receiver's context, so in a new task.
        push(app, "com.cyvetec.push.CLICK_PUSH_NOTIFICATION", "key_kkpush_noti_msg",
                "{\"banner_info\":{\"type\":5,\"target_app_url\":\"cyvetec-comic://home/2\",\"target_web_url\":\"http://www.comics.example/\"}}");
        Intent link = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("cyvetec-comic://home/2", link.getDataString());
        // The mask tests only the new-task bit, so any other flags the intent has do not affect
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void silentPushRestartsPollingAndANewReplyRaisesTheProfileBadgeAndNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        signInAs(2001);
        // The count is static, so it is zeroed here to make the profile badge start hidden.
        PollingService.setNewMsgCount(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        assertEquals(View.GONE, tabDot(main, 3).getVisibility());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Polling is stopped first, so any polling alarm found after the push must have been
        // scheduled by that push.
        ServiceUtils.stopPollingService(app, PollingService.class, PollingService.ACTION);
        assertNull(pollingAlarm(alarms));

        // This comment on the server is what the next poll finds as the one new reply.
        server.store().addComment(1, 5004, 1001, 0, "画得真好");
        // PUSH_MESSAGE is the broadcast with no click. Here its only visible effect is a polling
        // alarm scheduled again.
        push(app, "com.cyvetec.push.PUSH_MESSAGE", "key_kkpush_msg", "{\"banner_info\":{\"type\":7}}");
        ShadowAlarmManager.ScheduledAlarm alarm = pollingAlarm(alarms);
        assertNotNull(alarm);

        // The alarm goes off: the system starts the service its intent names.
        Intent service = Shadows.shadowOf(alarm.operation).getSavedIntent();
        // The flags are 0 and the start id is 1, the values the system would pass to the first
        // start.
        Robolectric.buildService(PollingService.class, service).create().startCommand(0, 1);
        // Tab 3 is the profile tab in tabDot's order.
        runUntil(() -> tabDot(main, 3).getVisibility() == View.VISIBLE);
        assertEquals(1, PollingService.getNewMsgCount());
        List<Notification> notices = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notices.size());
        assertEquals("有 1 条新回复", notices.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aFollowedTopicsNewComicIsAnnouncedOnceAlsoAcrossARestart() {
        Application app = RuntimeEnvironment.getApplication();
        signInAs(2001);   // follows topic 101
        Robolectric.buildActivity(MainActivity.class).setup();
        run(500);
        server.store().addComic(101, "第9话 重逢", 3);
        // The same poll intent is reused for every poll below. The notice intent names
        // LocalPushService explicitly.
        Intent poll = Shadows.shadowOf(pollingAlarm(app.getSystemService(AlarmManager.class)).operation).getSavedIntent();
        Intent notice = new Intent(LocalPushService.ACTION).setClass(app, LocalPushService.class);
        Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
        // The poll must record the one unread update before the notice service is started.
        runUntil(() -> PollingService.getUnreadCount() == 1);
        Robolectric.buildService(LocalPushService.class, notice).create().startCommand(0, 1);
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        assertEquals("你关注的漫画更新了", Shadows.shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // cancelAll also empties the shadow's list, so the final size of 0 counts only notices
        // raised after this point.
        notices.cancelAll();   // opened

        // The process ends; in the next one the notice's alarm goes off before the polling's.
        PollingService.setUnreadCount(0);
        // Start id 2: the notice service runs before this process's poll has counted anything.
        Robolectric.buildService(LocalPushService.class, notice).create().startCommand(0, 2);
        Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 2);
        runUntil(() -> PollingService.getUnreadCount() == 1);
        // After the poll counts the same comic again, the notice service must raise nothing,
        // because that update was already announced.
        Robolectric.buildService(LocalPushService.class, notice).create().startCommand(0, 3);
        assertEquals(0, Shadows.shadowOf(notices).getAllNotifications().size());
    }

    @Test
    public void aFollowedAuthorsNewFeedRaisesTheFeedBadgeUntilTheSubscribedListIsOpened() {
        Application app = RuntimeEnvironment.getApplication();
        signInAs(2001);   // follows 1001
        // The feed count is also static, so it is zeroed before the badge check.
        PollingService.setFeedUnreadCount(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        assertEquals(View.GONE, tabDot(main, 2).getVisibility());

        // A new feed by author 1001, whom user 2001 follows, for the next poll to find.
        server.store().addFeed(1001, "新角色的线稿画好了", null, 0, null);
        Intent service = Shadows.shadowOf(pollingAlarm(app.getSystemService(AlarmManager.class)).operation).getSavedIntent();
        Robolectric.buildService(PollingService.class, service).create().startCommand(0, 1);
        runUntil(() -> tabDot(main, 2).getVisibility() == View.VISIBLE);

        // the feed tab, then its subscribed list
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(0)).getChildAt(2).performClick();
        run(1000);
        main.findViewById(R.id.feed_subscribe_layout).performClick();
        runUntil(() -> tabDot(main, 2).getVisibility() == View.GONE);
        // the server counts the loaded feed as seen: the next polling raises no badge
        Robolectric.buildService(PollingService.class, service).create().startCommand(0, 2);
        run(1000);
        assertEquals(View.GONE, tabDot(main, 2).getVisibility());
    }

    @Test
    public void aNewRegisterIdWhileSignedInReachesTheServerWithTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        // The register id the push manager already holds for this app.
        String first = KKPushManager.getInstance().getRegisterId(app);
        // While signed out, the push info is expected to carry user id "0".
        runUntil(() -> sent(first, "0"));   // at start, signed out
        run(500);
        signInAs(2001);
        // REGISTER_ID delivers the new id under key_register_id, as a plain string rather than
        // JSON.
        push(app, "com.cyvetec.push.REGISTER_ID", "key_register_id", "reg-2001-new");
        runUntil(() -> sent("reg-2001-new", "2001"));
    }

    /** Whether the server has push info with this register id and user. */
    private static boolean sent(String registerId, String userId) {
        // Every stored push info is scanned, and a match needs both its register_id and its
        // user_id to equal the given strings.
        for (JsonObject info : server.store().pushInfos()) {
            if (registerId.equals(info.get("register_id").getAsString()) && userId.equals(info.get("user_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Sends a broadcast as the push library does: to this package, under its permission. */
    private static void push(Application app, String action, String key, String message) {
        Intent intent = new Intent(action);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(app.getPackageName());
        // The type extra is set on every push, as the push library sets it. The message goes under
        // the key that the action uses.
        intent.putExtra("key_kkpush_type", "kkpush");
        intent.putExtra(key, message);
        app.sendBroadcast(intent, PERMISSION);
        // The fixed run gives the receiver time to act before the caller checks the result.
        run(200);
    }

    /**
     * Returns the first scheduled alarm whose saved intent has PollingService.ACTION, or null if
     * there is none. The null is what the check after stopping polling relies on.
     */
    private static ShadowAlarmManager.ScheduledAlarm pollingAlarm(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
            if (PollingService.ACTION.equals(intent.getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The dot on a tab (that tab's message tip in the bottom tab bar; 2 feed, 3 profile). */
    private static View tabDot(MainActivity main, int tab) {
        // Tips are collected depth-first in tree order. The index therefore matches the tab only
        // if each tab holds exactly one tip, in tab order.
        List<View> tips = new ArrayList<>();
        collectTips(main.findViewById(R.id.bottom_tab), tips);
        return tips.get(tab);
    }

    private static void collectTips(View view, List<View> out) {
        // The tip id comes from the UI library's R, not the app's.
        if (view.getId() == com.cyvetec.library.ui.R.id.rtv_msg_tip) {
            out.add(view);
        }
        // A matching view is still descended into, so a tip nested inside another tip would also
        // be collected.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTips(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
