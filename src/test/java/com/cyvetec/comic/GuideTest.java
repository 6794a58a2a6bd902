/*
 * Drives three start-up paths under Robolectric: the rating screen that follows a stopped comic
 * reader, that screen's exit button, and the launcher over three starts (guide, spring splash,
 * then the main screen). Each test begins from a reset process whose stub server offers no opening
 * ads and no pop window, so stored preferences alone decide the launcher's route.
 * PreferencesStorageUtil.recordStop counts reads, and PreferencesStorageUtil.isRatingDue reads
 * that count, so the rating tests depend on how many stops were recorded before.
 */
package com.cyvetec.comic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.GuideActivity;
import com.cyvetec.comic.ui.LaunchActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.RatingDialogActivity;
import com.cyvetec.comic.ui.SpringSplashActivity;
import com.cyvetec.comic.util.PreferencesStorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rating dialog, guide and spring splash, each from its start (issues 24, 32). */
public class GuideTest extends AppTestBase {

    /**
     * Runs before each test; clearing both server slots keeps ad and pop-window screens out of the
     * activities the tests inspect.
     */
    @Before
    public void plainStart() throws Exception {
        AdsTest.freshProcess();
        server.store().setOpeningAds(null);
        server.store().setPopWindow(null);
    }

    @Test
    public void ratingDialogAfterTheTwentiethComicRecordsTheAnswer() {
        // Nineteen comics read before this one.
        for (int i = 0; i < 19; i++) {
            // These stops are recorded against the application context; the reader's own stop
            // below brings the count to twenty.
            PreferencesStorageUtil.recordStop(KKMHApp.getInstance());
        }
        Intent read = new Intent(KKMHApp.getInstance(), ComicDetailActivity.class).putExtra("comic_id", 10001L);
        ActivityController<ComicDetailActivity> comic = Robolectric.buildActivity(ComicDetailActivity.class, read).setup();
        run(1000);
        // The rating screen is expected to start from this stop, not from setup, so the reader
        // must be paused and stopped before following it.
        comic.pause().stop();
        Activity rating = follow(comic.get());
        assertTrue(rating instanceof RatingDialogActivity);
        assertTrue(texts(rating).contains(rating.getString(R.string.rating_title)));
        rating.findViewById(R.id.good_comment_layout).performClick();
        assertTrue(rating.isFinishing());
        // The positive answer opens the store listing for the app's own package and marks the
        // rating as given, so it is no longer due.
        assertEquals(Uri.parse("market://details?id=com.cyvetec.comic"), Shadows.shadowOf(rating).getNextStartedActivity().getData());
        assertFalse(PreferencesStorageUtil.isRatingDue(rating));
    }

    @Test
    public void ratingDialogExitLeavesTheAppUnrated() {
        Activity rating = Robolectric.buildActivity(RatingDialogActivity.class).setup().get();
        rating.findViewById(R.id.exit_layout).performClick();
        assertTrue(rating.isFinishing());
        // Exit starts nothing and leaves the rating pending, so twenty further stops make it due
        // again.
        assertNull(Shadows.shadowOf(rating).getNextStartedActivity());
        for (int i = 0; i < 20; i++) {
            PreferencesStorageUtil.recordStop(rating);
        }
        assertTrue(PreferencesStorageUtil.isRatingDue(rating));
    }

    @Test
    public void launcherShowsTheGuideThenTheSpringSplashThenTheMainScreen() {
        // Wiping the default preferences makes this a first start, which shows the guide.
        PreferenceManager.getDefaultSharedPreferences(KKMHApp.getInstance()).edit().clear().commit();
        // First start: the guide, whose last page's picture leads to the main screen.
        Activity guide = startFrom(LaunchActivity.class, 2500);
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.splash).getVisibility());
        // performClick returns false when no listener is attached, so the first page's picture
        // does not react to taps.
        assertFalse(pager.getChildAt(0).findViewById(R.id.guide_item_bg).performClick());
        pager.setCurrentItem(2);
        run(300);
        View last = null;
        // ViewPager children are only the pages currently laid out; the loop keeps the last
        // background among them that has a click listener, and takes it as the final page's
        // picture.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View bg = pager.getChildAt(i).findViewById(R.id.guide_item_bg);
            last = bg.hasOnClickListeners() ? bg : last;
        }
        assertNotNull(last.getBackground());
        last.performClick();
        assertTrue(guide.isFinishing());
        assertTrue(follow(guide) instanceof MainActivity);
        run(1000);

        // Second start: the spring splash, which opens the main screen through its link.
        final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launcher hands over after a delay, so the test waits until it has started something
        // before following it.
        runUntil(() -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        Activity splash = follow(launch);
        assertTrue(splash instanceof SpringSplashActivity);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash).getVisibility());
        assertNotNull(splash.findViewById(R.id.splash).getBackground());
        run(2500);
        assertTrue(splash.isFinishing());
        Intent link = Shadows.shadowOf(splash).getNextStartedActivity();
        // The splash leaves through a deep link, not an explicit class; resolving it with the
        // package manager checks that the manifest routes it to MainActivity, and the controller
        // below starts that class with the same intent.
        assertEquals(Uri.parse("cyvetec-comic://home/2"), link.getData());
        ResolveInfo target = splash.getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        Activity main = Robolectric.buildActivity(MainActivity.class, link.setClassName(splash, target.activityInfo.name)).setup().get();
        run(1500);
        assertTrue(texts(main).contains(main.getString(R.string.tabbar_home_title)));

        // Third start: straight to the main screen.
        assertTrue(startFrom(LaunchActivity.class, 2500) instanceof MainActivity);
    }
}
