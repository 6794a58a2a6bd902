package com.cyvetec.comic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;
import com.cyvetec.comic.ui.TopicListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The find tab's discovery page, categories and topic lists. */
public class FindTest extends AppTestBase {

    private static ActivityController<MainActivity> mainScreen;

    /** Starts the main screen; closeMain ends it, so its listeners don't outlive the test. */
    static Activity startMain() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        run(500);
        return mainScreen.get();
    }

    @After
    public void closeMain() {
        endMain();
    }

    static void endMain() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
            mainScreen = null;
        }
    }

    /** Starts the main screen and opens its find tab. */
    static Activity findTab() {
        final Activity main = startMain();
        click(main, "发现");
        runUntil(() -> texts(main).contains("人气排行"));
        return main;
    }

    @Test
    public void findTabListsSectionsAndCategoryTopics() {
        final Activity main = findTab();
        assertTrue(seen(main).contains("人气排行"));
        assertTrue(texts(main).containsAll(Arrays.asList("星际快递员", "猫咪的日常", "山海奇谈")));
        click(main, "分类");
        runUntil(() -> seen(main).containsAll(Arrays.asList("日常", "古风", "猫咪的日常", "星际快递员")));
        assertFalse(seen(main).contains("人气排行"));
        click(main, "古风");
        runUntil(() -> seen(main).containsAll(Arrays.asList("山海奇谈", "剑与少年")));
        assertFalse(seen(main).contains("猫咪的日常"));
    }

    @Test
    public void moreOpensTheTopicListAndATopicItsDetail() {
        final Activity main = findTab();
        RecyclerView list = (RecyclerView) shown(main.getWindow().getDecorView(), R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        runUntil(() -> texts(main).contains("日常精选"));
        clickMore(main, "日常精选");
        final Activity topics = follow(main);
        assertTrue(topics instanceof TopicListActivity);
        runUntil(() -> texts(topics).contains("深夜食堂的故事"));
        assertTrue(texts(topics).containsAll(Arrays.asList("日常精选", "猫咪的日常", "星际快递员")));

        click(topics, "猫咪的日常");
        final Activity detail = follow(topics);
        assertTrue(detail instanceof TopicDetailActivity);
        runUntil(() -> texts(detail).contains("一只橘猫和它的主人的温馨日常。"));
    }

    @Test
    public void moreOfACategorySectionSwitchesToThatCategory() {
        final Activity main = findTab();
        RecyclerView list = (RecyclerView) shown(main.getWindow().getDecorView(), R.id.recyclerView);
        list.scrollToPosition(4);
        runUntil(() -> texts(main).contains("新作上架"));
        final int before = java.util.Collections.frequency(server.store().requests(), "GET /v1/categories/2/topics?since=0&limit=20");
        // Its action "2" names the tag 古风, whose page becomes the shown one and loads.
        clickMore(main, "新作上架");
        runUntil(() -> java.util.Collections.frequency(server.store().requests(), "GET /v1/categories/2/topics?since=0&limit=20") > before);
    }

    @Test
    public void categoryPagesFollowTheSinceCursorToTheEnd() throws Exception {
        addTopics(5, 21);
        final Activity main = findTab();
        click(main, "分类");
        runUntil(() -> texts(main).contains("奇幻"));
        click(main, "奇幻");
        runUntil(() -> texts(main).contains("新专题1"));
        // Binding the row before the last asks for the next page with the server's cursor.
        scrollToEnd(main.getWindow().getDecorView());
        runUntil(() -> server.store().requests().contains("GET /v1/categories/5/topics?since=20&limit=20"));
        runUntil(() -> {
            scrollToEnd(main.getWindow().getDecorView());
            return texts(main).contains("新专题21");
        });
        run(500);
        // The last page answered since -1, so no further page is asked for.
        for (String r : server.store().requests()) {
            assertFalse(r, r.startsWith("GET /v1/categories/5/topics?since=-1"));
        }
    }

    /** Adds n topics with the tag to the stand-in server's data. */
    @SuppressWarnings("unchecked")
    static void addTopics(int tag, int n) throws Exception {
        java.lang.reflect.Field f = server.store().getClass().getDeclaredField("topics");
        f.setAccessible(true);
        Map<Long, JsonObject> topics = (Map<Long, JsonObject>) f.get(server.store());
        synchronized (server.store()) {
            for (int i = 1; i <= n; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("id", 900 + i);
                t.addProperty("title", "新专题" + i);
                t.addProperty("user_id", 1004);
                t.addProperty("order", 100 + i);
                JsonArray tags = new JsonArray();
                tags.add(new com.google.gson.JsonPrimitive(tag));
                t.add("tags", tags);
                topics.put(900L + i, t);
            }
        }
    }

    /** Scrolls the category lists under root to their ends. */
    static void scrollToEnd(View root) {
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof com.cyvetec.comic.ui.adapter.TopicCategoryListAdapter) {
            ((RecyclerView) root).scrollToPosition(((RecyclerView) root).getAdapter().getItemCount() - 1);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                scrollToEnd(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /**
     * The texts inside the screen's bounds (texts() also lists the pager pages beside it). The
     * screen is drawn first: pagers finish their scrolling as they draw.
     */
    static List<String> seen(Activity activity) {
        activity.getWindow().getDecorView().draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
        List<String> out = new ArrayList<String>();
        seen(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void seen(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                seen(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Clicks the first shown text (through its nearest clickable parent), as a finger would. */
    static void click(Activity activity, String text) {
        View c = text(activity, text);
        while (!c.isClickable()) {
            c = (View) c.getParent();
        }
        c.performClick();
    }

    /** Clicks the "more" of the discovery section with the title. */
    static void clickMore(Activity activity, String title) {
        ((View) text(activity, title).getParent()).findViewById(R.id.section_more).performClick();
    }

    private static TextView text(Activity activity, String text) {
        TextView v = text(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " on " + texts(activity));
        }
        return v;
    }
}
