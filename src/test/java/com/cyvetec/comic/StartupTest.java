/*
 * These tests launch the app from LaunchActivity and check the main screen that follows: the day's
 * comics on the home tab, the content of each other tab, pull to refresh, a like reaching the
 * server, and each seeded comic under its own day tab. Seeded comics are the ids 10001 to 10016
 * and are found on screen by title. onScreen looks only at views actually visible, so off-screen
 * pager pages are ignored. pull calls the layout's refresh listener, because the spinner animation
 * does not run.
 */
package com.cyvetec.comic;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.ui.LaunchActivity;
import com.cyvetec.comic.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Start-up from the phone launcher to the main screen and its home tab. */
public class StartupTest extends AppTestBase {

    @Before
    public void plainStart() {
        // With no opening ads and no pop window, the launch goes straight to the main screen.
        server.store().setOpeningAds(null);
        server.store().setPopWindow(null);
    }

    /** The first seeded comic of the day list on screen, or 0. */
    private static long comicOnScreen(Activity activity) {
        List<String> texts = texts(activity);
        // Ids are tried in ascending order, so the lowest shown id is returned. 0 cannot be a
        // seeded id, so it marks that none was found.
        for (long id = 10001; id <= 10016; id++) {
            if (texts.contains(server.store().comic(id).title)) {
                return id;
            }
        }
        return 0;
    }

    /** The seeded comic of the day list with the title. */
    static long idOf(String title) {
        for (long id = 10001; id <= 10016; id++) {
            if (server.store().comic(id).title.equals(title)) {
                return id;
            }
        }
        throw new AssertionError(title);
    }

    /** The view with the id that is on screen now (not on an off-screen pager page). */
    static View onScreen(View root, int id) {
        // getGlobalVisibleRect is false for a view with no visible area, which rules out the same
        // id on a page that is not shown.
        if (root.getId() == id && root.getGlobalVisibleRect(new Rect())) {
            return root;
        }
        // Only groups that are shown are descended into, and the first visible match in tree order
        // wins.
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = onScreen(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static int dayRequests() {
        int n = 0;
        for (String r : server.store().requests()) {
            // Counted by prefix, so any query string still counts as a day request.
            if (r.startsWith("GET /v1/comics/day")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void launcherLeadsToHomeTabWithComicsOfTheDay() {
        Activity main = startFrom(LaunchActivity.class, 6000);
        assertTrue(main instanceof MainActivity);
        assertTrue(texts(main).toString(), comicOnScreen(main) != 0);
        // Start-up also sends an activation to the server.
        assertTrue(server.store().activations().size() > 0);
    }

    @Test
    public void eachTabShowsItsPage() {
        MainActivity main = (MainActivity) startFrom(LaunchActivity.class, 5000);
        // Child 0 of the tab layout holds the tab views.
        ViewGroup tabs = (ViewGroup) main.getTabLayout().getChildAt(0);
        // Find: the discovery sections; Feed: the users' posts; Profile: its entries.
        String[] shown = {"人气排行", server.store().feed(5001).content, "设置"};
        for (int i = 1; i < 4; i++) {
            tabs.getChildAt(i).performClick();
            run(1500);
            assertTrue(texts(main).toString(), texts(main).contains(shown[i - 1]));
        }
        tabs.getChildAt(0).performClick();
        run(500);
        assertTrue(comicOnScreen(main) != 0);
    }

    @Test
    public void pullToRefreshReloadsTheDay() throws Exception {
        Activity main = startFrom(LaunchActivity.class, 5000);
        int before = dayRequests();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) onScreen(main.getWindow().getDecorView(), R.id.swipe_refresh_layout);
        pull(refresh);
        run(2000);
        // Exactly one more day request shows that the refresh reloaded the list once.
        assertEquals(before + 1, dayRequests());
        assertTrue(comicOnScreen(main) != 0);
    }

    @Test
    public void likeOnAComicReachesTheServer() {
        Activity main = startFrom(LaunchActivity.class, 5000);
        View list = onScreen(main.getWindow().getDecorView(), R.id.recyclerView);
        View card = null;
        // Children are scanned in order until one holds a like button, and that card is used.
        for (int i = 0; card == null; i++) {
            card = ((ViewGroup) list).getChildAt(i).findViewById(R.id.comic_detail_action_like) != null ? ((ViewGroup) list).getChildAt(i) : null;
        }
        // The comic's id is found from its title as shown, so the check does not depend on where
        // the card sits.
        long id = idOf(((TextView) card.findViewById(R.id.comic_title)).getText().toString());
        int likes = server.store().likeCountOfComic(id);
        card.findViewById(R.id.comic_detail_action_like).performClick();
        run(1500);
        assertEquals(likes + 1, server.store().likeCountOfComic(id));
        // With 7 likes on the server before, both the server and the card must show 8. The text is
        // trimmed before it is compared.
        assertEquals(String.valueOf(likes + 1), ((TextView) card.findViewById(R.id.comic_likes_count)).getText().toString().trim());
    }

    /** The seeded comics that the screen shows. */
    private static List<Long> comicsOnScreen(Activity activity) {
        // FindTest.seen supplies the texts. Ids are added in ascending order, which is the order
        // the expected lists use.
        List<String> texts = FindTest.seen(activity);
        List<Long> ids = new ArrayList<Long>();
        for (long id = 10001; id <= 10016; id++) {
            if (texts.contains(server.store().comic(id).title)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The h2000dp qualifier gives a screen tall enough for a whole day's list, so every comic of
     * the day is counted without scrolling.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void everySeededComicShowsUnderItsDayTab() {
        // the seed's comics by tab: six days back (tab 0) to today (tab 6), days of GMT+8 as the app's
        Long[][] byDay = {{10001L, 10009L}, {10004L, 10013L}, {10006L, 10010L}, {10002L, 10015L}, {10007L, 10014L},
                {10005L, 10011L, 10016L}, {10003L, 10008L, 10012L}};
        Activity main = startFrom(LaunchActivity.class, 5000);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0);
        for (int i = 0; i < 7; i++) {
            tabs.getChildAt(i).performClick();
            List<Long> day = Arrays.asList(byDay[i]);
            // equals also compares order and length, so the tab must show exactly that day's
            // comics and no others.
            runUntil(() -> comicsOnScreen(main).equals(day));
        }
    }

    /**
     * A completed pull: the layout's own refresh listener, which it calls once the spinner has
     * moved into place (Robolectric does not run that view animation).
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The private field is read by reflection. getDeclaredField throws NoSuchFieldException if
        // the layout has no field of that name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }
}
