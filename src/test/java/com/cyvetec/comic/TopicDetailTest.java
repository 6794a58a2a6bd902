/*
 * Robolectric tests for TopicDetailActivity against the test server kept by AppTestBase. They
 * cover opening a topic from the find tab, favouriting it, reversing its comics and a server error
 * for an unknown id. They also check that a topic already favourited opens showing it. Each test
 * builds activities, waits with runUntil for the server's asynchronous answers, and then checks
 * both the screen's texts and what the server's store recorded. Tests that open the main screen
 * through FindTest rely on closeMain to end it after each test.
 */
package com.cyvetec.comic;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.FavActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A topic's detail, favouriting it and opening its comics. */
public class TopicDetailTest extends AppTestBase {

    @After
    public void closeMain() {
        // Runs after every test, including those that never opened the main screen, so that each
        // FindTest.findTab call starts from a new main screen.
        FindTest.endMain();
    }

    @Test
    public void topicFromFindTabShowsItsComicsFavouritesAndOpensAComic() {
        signInAs(2003);
        useWifi();
        // Collects every argument the listener receives, in order. The assertion after favouriting
        // expects exactly 1 followed by the topic id 104.
        final List<Object> notified = new ArrayList<Object>();
        // The listener is registered before any click, so the notification of type 5 sent while
        // favouriting is caught.
        NotifyManager.getInstance().registerListener(new NotifyManager.NotifyListener() {
            public int getNotifyType() {
                return 5;
            }

            public void onNotify(Object... data) {
                notified.addAll(Arrays.asList(data));
            }
        });
        Activity main = FindTest.findTab();
        FindTest.click(main, "星际快递员");
        // follow builds the activity that the main screen started from the click on the topic's
        // title.
        final Activity detail = follow(main);
        assertTrue(detail instanceof TopicDetailActivity);
        // The topic's description comes from the server asynchronously, so the other texts are
        // only checked once it shows.
        runUntil(() -> texts(detail).contains("在银河系送快递的少女，每一单都是冒险。"));
        assertTrue(texts(detail).containsAll(Arrays.asList("星际快递员", "星河工作室")));
        // The expected title of comic 10009 is read from the server's store, so the check follows
        // whatever the store holds.
        String firstComic = server.store().comic(10009).title;
        assertTrue(texts(detail).contains(firstComic));

        detail.findViewById(R.id.topic_fav).performClick();
        // Waits on the server first and then on the button's label. Both change asynchronously
        // after the click.
        runUntil(() -> server.store().favouriteTopicsOf(2003).contains(104L));
        runUntil(() -> "已收藏".equals(((TextView) detail.findViewById(R.id.topic_fav)).getText().toString()));
        assertEquals(Arrays.<Object>asList(1, 104L), notified);

        // The favourites screen is built directly with fav_tab 1002. It has to list the topic that
        // the server now records as favourited.
        Intent fav = new Intent(detail, FavActivity.class).putExtra("fav_tab", 1002);
        final Activity favourites = Robolectric.buildActivity(FavActivity.class, fav).setup().get();
        runUntil(() -> texts(favourites).contains("星际快递员"));

        // Clicking the comic's title only starts ComicDetailActivity. The started intent is
        // checked for its class and comic_id 10009, and no activity is built from it.
        FindTest.click(detail, firstComic);
        Intent read = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(10009L, read.getLongExtra("comic_id", -1));
    }

    @Test
    public void signedOutFavouriteAsksToSignInAndSendsNothing() {
        // No signInAs call, so the user is signed out.
        Intent intent = new Intent().putExtra("topic_id", 101L);
        final Activity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        runUntil(() -> texts(detail).contains("猫咪的日常"));
        // The number of requests before the click. Only requests logged after it are checked
        // below.
        int before = server.store().requests().size();
        detail.findViewById(R.id.topic_fav).performClick();
        // A fixed wait, because the test checks for a request that must not arrive.
        run(500);
        assertEquals("com.cyvetec.comic.account.LoginActivity", Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Every request logged after the click must not be a favourite POST for topic 101. The
        // request is the failure message.
        for (String r : server.store().requests().subList(before, server.store().requests().size())) {
            assertFalse(r, r.startsWith("POST /v1/topics/101/favourite"));
        }
    }

    @Test
    public void sortReversesTheComicsAndAnUnknownTopicShowsTheServerError() {
        Intent intent = new Intent().putExtra("topic_id", 103L);
        final Activity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        // Topic 103's comics first load in ascending order, episode 1 above episode 3. The sort
        // button then reverses the order.
        runUntil(() -> texts(detail).contains("第1话 告别"));
        List<String> before = texts(detail);
        assertTrue(before.indexOf("第1话 告别") < before.indexOf("第3话 新的一天"));
        detail.findViewById(R.id.topic_sort).performClick();
        run(300);
        List<String> after = texts(detail);
        assertTrue(after.indexOf("第3话 新的一天") < after.indexOf("第1话 告别"));

        // Id 999 is not in the store. The server's error shows as a toast, and the title view
        // stays empty.
        Intent unknown = new Intent().putExtra("topic_id", 999L);
        final Activity missing = Robolectric.buildActivity(TopicDetailActivity.class, unknown).setup().get();
        runUntil(() -> "操作失败，请稍后再试".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("", ((TextView) missing.findViewById(R.id.topic_title)).getText().toString());
    }

    @Test
    public void favouritedTopicOpensShowingFavourited() {
        signInAs(2001);   // the seed has 猫咪的日常 (101) among 2001's favourites
        Intent intent = new Intent().putExtra("topic_id", 101L);
        final Activity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        runUntil(() -> texts(detail).contains("猫咪的日常"));
        // Read right after the topic loads with no further wait, so the favourited state must
        // arrive with the topic itself.
        assertEquals("已收藏", ((TextView) detail.findViewById(R.id.topic_fav)).getText().toString());
    }
}
