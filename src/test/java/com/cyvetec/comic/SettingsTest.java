/*
 * These tests check the settings screen reached from the profile tab. After a sign-in, turning
 * push off sends update_remind_flag "0" to the server, and a poll that finds a new reply then
 * raises no notification. Clearing the cache empties the cached comics of the day lists, and
 * signing out hides the sign-out entry. A check for updates with nothing newer shows a toast.
 * Before each test the process state is reset and opening ads and the pop window are removed, so
 * nothing covers the main screen.
 */
package com.cyvetec.comic;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;

import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.db.model.ComicBriefModel;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings opened from the profile tab. */
public class SettingsTest extends AppTestBase {

    @Before
    public void plainStart() throws Exception {
        // The store is then told to send no opening ads and no pop window, so the profile tab
        // opens directly.
        AdsTest.freshProcess();
        server.store().setOpeningAds(null);
        server.store().setPopWindow(null);
    }

    private static int cachedDayComics() {
        // The total cached for day 5 and day 6. The cache check only needs it above zero before
        // the clear and zero after.
        return ComicBriefModel.queryByDay(5).size() + ComicBriefModel.queryByDay(6).size();
    }

    @Test
    public void pushOffClearCacheAndSignOut() {
        // The online parameter that shows the push switch, as received earlier.
        KKMHApp.getInstance().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE)
                .edit().putString("isPushSwitchVisible", "1").commit();
        final Activity main = ProfileTest.openProfileTab();
        main.findViewById(R.id.profile_login_avatar).performClick();
        final Activity login = follow(main);
        ProfileTest.signInAs(login, R.id.login_qq, "qq-settings");
        runUntil(() -> login.isFinishing());
        // The user info holds the id as a string. It is needed to find the user's record in the
        // store.
        final long me = Long.parseLong(KKAccountManager.getInstance().getUserInfo(main).getId());

        main.findViewById(R.id.setup_layout).performClick();
        Activity more = follow(main);
        CheckBox push = (CheckBox) more.findViewById(R.id.more_push_switch);
        // The switch must be visible, and checked because push starts on.
        assertTrue(push.isShown() && push.isChecked());
        push.performClick();
        // The wait is on the field appearing, since the record has no such field until the switch
        // is changed.
        runUntil(() -> server.store().user(me).has("update_remind_flag"));
        assertEquals("0", server.store().user(me).get("update_remind_flag").getAsString());

        // A reply that arrives now brings no notice.
        Store.Comment mine = server.store().addComment(0, 10001, me, 0, "好看");
        server.store().addReply(mine.id, 1001, "同感");
        // This poll is started with no intent, unlike the alarm-driven polls in PushTest.
        Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
        run(1000);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, Shadows.shadowOf(nm).size());

        assertTrue(cachedDayComics() > 0);
        more.findViewById(R.id.more_clear_cache).performClick();
        // This is checked right after the click with no wait, so the cache must be cleared before
        // the click returns.
        assertEquals(0, cachedDayComics());

        more.findViewById(R.id.more_logout).performClick();
        assertFalse(UserUtil.isLoggedIn(main));
        // After signing out, the sign-out entry is no longer on screen.
        assertFalse(more.findViewById(R.id.more_logout).isShown());
    }

    @Test
    public void checkUpdateWithNoNewerVersionTellsThisIsTheNewest() {
        Activity main = ProfileTest.openProfileTab();
        main.findViewById(R.id.setup_layout).performClick();
        Activity more = follow(main);
        more.findViewById(R.id.more_check_update).performClick();
        runUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
