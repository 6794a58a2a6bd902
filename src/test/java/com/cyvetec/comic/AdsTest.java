/*
 * Robolectric tests that drive the app from its launcher against the server's store: the opening
 * ad with its tap and swipe, the pop-up ad and the update dialog. Before each test the static
 * singletons are cleared and the store is seeded with ad 301 and pop-up 401. Each test then clears
 * whichever of the two it does not exercise. Impressions read back from the store show what the
 * app reported.
 */
package com.cyvetec.comic;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyvetec.comic.ui.AdvertisementActivity;
import com.cyvetec.comic.ui.LaunchActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;
import com.cyvetec.comic.ui.view.PopADSDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Opening ad, pop-up ad and update check from the app's start. */
public class AdsTest extends AppTestBase {

    /**
     * Counts stored impressions that match both kind and ad id. The tests compare against a count
     * taken before the start, so impressions already in the store don't matter.
     */
    private static long impressions(String kind, long adId) {
        long n = 0;
        for (JsonObject o : server.store().adImpressions()) {
            if (kind.equals(o.get("kind").getAsString()) && o.get("adv_id").getAsLong() == adId) {
                n++;
            }
        }
        return n;
    }

    /** The seed's opening ad and pop-up window (tests here clear one or the other). */
    @Before
    public void seedAds() throws Exception {
        freshProcess();
        // This ad's target_id 104 is the topic id that the tap test expects in the started intent.
        server.store().setOpeningAds(Collections.singletonList(json(
                "{id:301,pic:'/img/ad_301.png',type:2,target_title:'星际快递员',target_id:104}")));
        // The pop-up test relies on pop_times 1: a second main screen shows no pop-up.
        server.store().setPopWindow(json("{banner_info:{id:401,pic:'/img/ad_401.png',type:1,"
                + "target_title:'新人活动',target_id:0,target_web_url:'/web/bridge.html'},pop_times:1}"));
    }

    /**
     * Robolectric keeps static fields from earlier tests; a new process would start without the
     * dialog queue's and the managers' state.
     */
    public static void freshProcess() throws Exception {
        for (String[] f : new String[][] {{"manager.PriorityDialogManager", "instance"},
                {"manager.PopADSManager", "instance"}, {"manager.UpdateManager", "updating"}}) {
            Field field = Class.forName("com.cyvetec.comic." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // Field.set rejects null for a primitive boolean field, so that field gets false and
            // the object fields get null.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    private static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /** Starts the launcher and follows the started activities until one of the class shows. */
    static Activity startUntil(Class<? extends Activity> cls) {
        Activity current = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Runs up to 100 rounds, each running pending work with run(100) and then moving to the
        // activity the current one started. When nothing was started, the loop stays on the
        // current activity.
        for (int i = 0; i < 100 && !cls.isInstance(current); i++) {
            run(100);
            Activity next = follow(current);
            current = next != null ? next : current;
        }
        // The message names the activity reached, which shows where a failing start stopped.
        assertTrue(current.toString(), cls.isInstance(current));
        return current;
    }

    @Test
    public void openingAdShowsThenMainScreenAndTheServerGetsTheImpression() {
        // The pop-up is cleared so that only the opening ad is exercised.
        server.store().setPopWindow(null);
        long shown = impressions("show", 301);
        Activity ad = startUntil(AdvertisementActivity.class);
        // Waits until exactly one more show impression for ad 301 has reached the store.
        runUntil(() -> impressions("show", 301) == shown + 1);
        Activity next = null;
        // Gives the ad up to 60 rounds to start its successor without any input.
        for (int i = 0; i < 60 && next == null; i++) {
            run(100);
            next = follow(ad);
        }
        assertTrue(next instanceof MainActivity);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void tapOnTheOpeningAdOpensItsTopicOverTheMainScreen() {
        server.store().setPopWindow(null);
        long shown = impressions("show", 301);
        Activity ad = startUntil(AdvertisementActivity.class);
        runUntil(() -> impressions("show", 301) == shown + 1);
        ad.findViewById(R.id.advertisement_image).performClick();
        // The click impression is counted absolutely, so this check needs no earlier click on ad
        // 301 in the store.
        runUntil(() -> impressions("click", 301) == 1);
        run(300);
        // Each getNextStartedActivity call takes another started intent, so both the topic, with
        // topic_id 104 from the seed, and the main screen must have been started.
        Intent topic = Shadows.shadowOf(ad).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(104, topic.getLongExtra("topic_id", 0));
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void swipingTheOpeningAdAwayLeadsToTheMainScreen() {
        server.store().setPopWindow(null);
        Activity ad = startUntil(AdvertisementActivity.class);
        long t = SystemClock.uptimeMillis();
        // A fast horizontal drag: down at x 20, moves at 80 and 160, up at 260, all at y 300 and
        // 15 ms apart, which is 240 px in 45 ms.
        float[] xs = {20, 80, 160, 260};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15, action, xs[i], 300, 0));
        }
        assertTrue(ad.isFinishing());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popUpAdShowsOnceADay() {
        server.store().setOpeningAds(null);
        Activity main = startUntil(MainActivity.class);
        // The dialog is waited for rather than expected at once.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof PopADSDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PopADSDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dismiss_ads_btn).performClick();
        assertFalse(dialog.isShowing());
        // Started again the same day: no pop-up.
        ShadowDialog.reset();
        // The latest dialog was reset just above, so the null check below sees only what this
        // second start shows within run(2000).
        Robolectric.buildActivity(MainActivity.class).setup();
        run(2000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() {
        server.store().setOpeningAds(null);
        server.store().setPopWindow(null);
        server.store().setVersion("9.1");
        try {
            Activity main = startFrom(LaunchActivity.class, 4000);
            DialogFragment update = (DialogFragment) main.getFragmentManager().findFragmentByTag("update_dialog");
            assertNotNull(update);
            // The expected size text follows from the seed's 8388608 bytes being exactly 8 × 1024
            // × 1024.
            assertTrue(update.getDialog().isShowing());
            // the server's update log and size (the seed's 8388608 bytes)
            assertTrue(texts(update.getDialog().getWindow().getDecorView()).containsAll(Arrays.asList(
                    "1. 新增智能缓存，没有网络也能看漫画\n2. 修复已知问题", "新版本大小：8MB")));
            update.getDialog().findViewById(R.id.btn_cancel).performClick();
            assertFalse(update.getDialog().isShowing());
        } finally {
            // The reset is in finally so the version is cleared from the shared store even when an
            // assertion fails.
            server.store().setVersion("");
        }
    }

    @Test
    public void sameVersionOnTheServerShowsNoUpdateDialog() {
        server.store().setOpeningAds(null);
        server.store().setPopWindow(null);
        server.store().setVersion("1.0");
        try {
            Activity main = startFrom(LaunchActivity.class, 4000);
            // With version "1.0", the start must end with no fragment tagged update_dialog.
            assertNull(main.getFragmentManager().findFragmentByTag("update_dialog"));
        } finally {
            server.store().setVersion("");
        }
    }
}
