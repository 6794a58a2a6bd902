/*
 * Checks the reading-history screen reached from the profile tab. It covers rows ordered by the
 * topic read last, opening a row's comic, and deleting rows through a confirm dialog down to the
 * empty state. It also checks that a row keeps naming a topic's latest comic after reading on. The
 * read helper records comics, and results are checked both on screen and through TopicHistoryModel
 * queries.
 */
package com.cyvetec.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.TopicHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends AppTestBase {

    /** Reads a comic from the main screen and closes it again. */
    static void read(Activity main, long comicId, String title) {
        // The 2000 ms run gives the reader time to load the comic, so the read is recorded before
        // finish closes it.
        ComicDetailActivity.start(main, comicId, title, false);
        Activity reader = follow(main);
        run(2000);
        reader.finish();
    }

    @Test
    public void historyNewestFirstOpenAndDelete() {
        Activity main = ProfileTest.openProfileTab();
        read(main, 10002, "第2话 秘密");   // topic 101 猫咪的日常
        read(main, 10005, "第2话 告别");   // topic 102 山海奇谈, read last

        // The first commit hides this entry (MainTabProfileFragment:209); its click still opens it.
        main.findViewById(R.id.topic_history).performClick();
        Activity history = follow(main);
        assertTrue(history instanceof TopicHistoryActivity);
        run(1500);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recycler_view);
        // There is one row per topic, with topic 102 first because it was read last.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains("山海奇谈"));
        assertTrue(texts(list.getChildAt(0)).stream().anyMatch(t -> t.contains("第2话 告别")));
        assertTrue(texts(list.getChildAt(1)).contains("猫咪的日常"));

        // view_history opens the comic recorded for that topic, here 10002, the one read for topic
        // 101.
        list.getChildAt(1).findViewById(R.id.view_history).performClick();
        Intent opened = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(10002L, opened.getLongExtra("comic_id", 0));

        // A long press asks for confirmation; the positive button removes the row from the list
        // and from the database.
        list.getChildAt(0).performLongClick();
        run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains("猫咪的日常"));
        assertNull(TopicHistoryModel.queryById(102));
        assertNotNull(TopicHistoryModel.queryById(101));

        // deleting the last row leaves the empty history
        list.getChildAt(0).performLongClick();
        run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertNotNull(text(history.getWindow().getDecorView(), "暂无阅读历史"));
    }

    @Test
    public void rowKeepsTheLatestComicAfterReadingOn() {
        Activity main = ProfileTest.openProfileTab();
        read(main, 10002, "第2话 秘密");   // topic 101 猫咪的日常, latest 第3话 告别
        main.findViewById(R.id.topic_history).performClick();
        ActivityController<TopicHistoryActivity> history = Robolectric.buildActivity(TopicHistoryActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) history.get().findViewById(R.id.recycler_view);
        // Topic 101's row names the topic's latest comic rather than the one read; waiting on that
        // text lets the list finish loading.
        runUntil(() -> list.getChildCount() > 0 && texts(list.getChildAt(0)).contains("更新到：第3话 告别"));

        // read on from the history row: the next comic of the topic
        list.getChildAt(0).findViewById(R.id.view_history).performClick();
        // The history screen is stopped as real navigation would stop it, so its restart below
        // reloads the rows.
        history.pause().stop();
        ActivityController<ComicDetailActivity> reader = Robolectric.buildActivity(ComicDetailActivity.class,
                Shadows.shadowOf(history.get()).getNextStartedActivity()).setup();
        RecyclerView pages = (RecyclerView) reader.get().findViewById(R.id.recyclerView);
        int row = server.store().comic(10002).pages + 1;   // the row under the pages: previous, next
        // The row is only bound once it is scrolled into view, so each poll scrolls again until
        // the next button is laid out and visible.
        runUntil(() -> {
            pages.scrollToPosition(row);
            return pages.findViewById(R.id.comic_next) != null && pages.findViewById(R.id.comic_next).isShown();
        });
        pages.findViewById(R.id.comic_next).performClick();
        // The next comic's intent goes to the same reader through newIntent instead of building a
        // new activity.
        reader.newIntent(Shadows.shadowOf(reader.get()).getNextStartedActivity());
        // Waits until topic 101's record holds 10003, the comic after 10002, in createdAt, which
        // shows the read-on was saved.
        runUntil(() -> TopicHistoryModel.queryById(101).createdAt == 10003);
        reader.get().finish();
        history.restart().resume();
        run(1000);
        // The assertion message lists the row's texts, so a failure shows what the row holds
        // instead.
        assertTrue(texts(list.getChildAt(0)).toString(), texts(list.getChildAt(0)).contains("更新到：第3话 告别"));
    }
}
