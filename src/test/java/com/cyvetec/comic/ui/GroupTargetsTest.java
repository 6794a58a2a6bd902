/*
 * Checks that taps on what a user sees reach views that act. It covers the find tab's entries, the
 * home event card, an author's intro tab and the category page's spinner. Taps go through press
 * from AppTestBase followed by a 300 ms run. Text lookups prefer TextViews inside the visible
 * screen, and onScreen draws the window before it tests visibility. The main screen's controller
 * is kept in a field so that closeMain can take it down after each test.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.AppTestBase;
import com.cyvetec.comic.R;
import com.cyvetec.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A finger on what a user sees reaches the container that the code clicks or shows. */
public class GroupTargetsTest extends AppTestBase {

    /**
     * Set by findTab or by a test that builds the main screen, and null when no test started one.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void findTabEntries() throws Exception {
        // A section of official events made of the seed's banners 1 (topic 104) and 2 (comic 10001).
        java.lang.reflect.Field f = server.store().getClass().getDeclaredField("discovery");
        f.setAccessible(true);
        JsonObject events = new JsonObject();
        events.addProperty("item_type", 6);
        events.addProperty("title", "官方活动");
        JsonArray ids = new JsonArray();
        ids.add(new JsonPrimitive(1));
        ids.add(new JsonPrimitive(2));
        events.add("banner_ids", ids);
        synchronized (server.store()) {
            ((List<JsonObject>) f.get(server.store())).add(events);
        }
        Activity find = findTab();

        RecyclerView ranks = (RecyclerView) row(find, "人气排行").findViewById(R.id.recyclerView);
        // Scrolls the ranking row to its end to bring "全部周榜" into view.
        ranks.scrollToPosition(ranks.getAdapter().getItemCount() - 1);
        run(300);
        tap(text(find, "全部周榜"));
        Intent web = Shadows.shadowOf(find).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("全部周榜", web.getStringExtra("webview_title"));

        RecyclerView list = (RecyclerView) ((View) row(find, "人气排行").getParent());
        // Scrolls the outer list to its end so that the events row is bound.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(300);
        View event = row(find, "官方活动");
        tap(event.findViewById(R.id.left_officaical_event_image));
        // The left image opens topic 104 and the right image opens comic 10001, the targets of
        // banners 1 and 2.
        assertEquals(104L, Shadows.shadowOf(find).getNextStartedActivity().getLongExtra("topic_id", 0));
        tap(event.findViewById(R.id.right_officaical_event_image));
        assertEquals(10001L, Shadows.shadowOf(find).getNextStartedActivity().getLongExtra("comic_id", 0));

        tap(text(find, "投稿"));
        Intent send = Shadows.shadowOf(find).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), send.getComponent().getClassName());
        // The "投稿" entry opens comic 7522, with "投稿" as its title.
        assertEquals(7522L, send.getLongExtra("comic_id", 0));
        assertEquals("投稿", send.getStringExtra("comic_title"));
        tap(text(find, "全部专题"));
        // "全部专题" must switch to a page where "古风" is on screen and "人气排行" is not.
        runUntil(() -> onScreen(find, "古风") && !onScreen(find, "人气排行"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1800dp")
    public void homeEventCard() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity home = main.get();
        runUntil(() -> text(home, "活动页") != null);
        RecyclerView list = (RecyclerView) row(home, "活动页").getParent();
        // Scrolls the outer list to the event card's own adapter position.
        list.scrollToPosition(list.getChildAdapterPosition(row(home, "活动页")));
        run(300);
        tap(text(home, "活动页"));
        Intent web = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("a tap on the card's title opened nothing", web);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("webview_url").endsWith("/web/bridge.html"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1800dp")
    public void authorPageIntro() {
        signInAs(2001);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity feeds = main.get();
        run(500);
        // Taps child 2 of the first child of bottom_tab.
        tap(((ViewGroup) ((ViewGroup) feeds.findViewById(R.id.bottom_tab)).getChildAt(0)).getChildAt(2));
        runUntil(() -> text(feeds, "山海奇谈第二话的草稿，下周一见。") != null);
        // The avatar in the feed row starts AuthorActivity, and the test builds it from the
        // started intent.
        tap(row(feeds, "山海奇谈第二话的草稿，下周一见。").findViewById(R.id.feed_user_avatar));
        Intent open = Shadows.shadowOf(feeds).getNextStartedActivity();
        Activity author = Robolectric.buildActivity(AuthorActivity.class, open).setup().get();
        runUntil(() -> text(author, "资料") != null);
        tap(text(author, "资料"));
        runUntil(() -> onScreen(author, "专注古风题材，画山画水画人间。"));
        assertTrue(onScreen(author, "简介"));
    }

    @Test
    public void categoryPageSpinner() throws Exception {
        Activity find = findTab();
        // The port is kept and the server stopped so that the category page's load fails. The
        // finally block restarts the server on the same port.
        int port = server.port();
        server.stop();
        try {
            View pager = find.findViewById(R.id.search_viewpager);
            final SwipeRefreshLayout spinner = (SwipeRefreshLayout) ((View) pager.getParent()).findViewById(R.id.swipe_refresh_layout);
            // The first load fails; its spinner turns over the page until a second after.
            press(text(find, "分类"));
            // Polls up to 100 times, 10 ms of looper time each, until the spinner reports
            // refreshing.
            for (int i = 0; i < 100 && !spinner.isRefreshing(); i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            }
            // The spinner's circle is an ImageView child at index 0 or 1.
            View circle = spinner.getChildAt(0) instanceof ImageView ? spinner.getChildAt(0) : spinner.getChildAt(1);
            // The circle must be shown, have a height, and lie within the spinner's top and
            // bottom.
            assertTrue(circle.isShown() && circle.getHeight() > 0 && circle.getTop() >= 0 && circle.getBottom() <= spinner.getHeight());
        } finally {
            server = StubServer.start(port);
        }
    }

    /** Starts the main screen and opens its find tab, as a user does. */
    private Activity findTab() {
        // Stores the controller in main so that closeMain takes it down.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final Activity activity = main.get();
        run(500);
        tap(text(activity, "发现"));
        // "人气排行" showing means the find tab has loaded.
        runUntil(() -> text(activity, "人气排行") != null);
        return activity;
    }

    /** A tap, and the app's answer to it. */
    private static void tap(View v) {
        press(v);
        // 300 ms lets the app's answer to the tap arrive before the caller checks it.
        run(300);
    }

    /** Whether a shown TextView with exactly this text is inside the screen; the screen is drawn first. */
    private static boolean onScreen(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap of the decor's size before the visibility check.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        TextView v = text(activity, text);
        // getGlobalVisibleRect is false when no part of the view lies on screen.
        return v != null && v.getGlobalVisibleRect(new Rect());
    }

    /** The row of a list that shows the text. */
    private static View row(Activity activity, String text) {
        // Climbs from the text's view to the child directly under the nearest RecyclerView. The
        // text must be shown, because the walk starts from its view.
        View v = text(activity, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The shown TextView with exactly this text, one inside the screen first. */
    private static TextView text(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        // Two passes: first only views with a visible rect, then any shown match.
        TextView v = text(decor, text, true);
        return v != null ? v : text(decor, text, false);
    }

    private static TextView text(View v, String text, boolean inScreen) {
        // Depth-first in child order, returning the first match. With inScreen false the rect is
        // not checked.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())
                && (!inScreen || v.getGlobalVisibleRect(new Rect()))) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), text, inScreen);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
