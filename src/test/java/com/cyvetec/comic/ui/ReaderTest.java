/*
 * Opens ComicDetailActivity as users reach it and checks reading against the stub server: pages
 * and title load, a like reaches the server and the count row, history records the topic, previous
 * and next comics arrive through onNewIntent, and a second opening works with the server stopped.
 * An unknown comic leaves share and the topic button inert, and an expired session gets a post
 * refused. openFromHome and row are the shared helpers; row scrolls again on every poll because
 * rows move while pages above them load.
 */
package com.cyvetec.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.AppTestBase;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.db.model.TopicHistoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Reading a comic opened from the home tab. */
public class ReaderTest extends AppTestBase {

    /** Opens MainActivity (home tab) and clicks the first comic's title; returns the reader. */
    static ActivityController<ComicDetailActivity> openFromHome() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home feed fills in after setup, so the test waits for a shown title before clicking
        // it.
        runUntil(() -> shown(main.getWindow().getDecorView(), R.id.comic_title) != null);
        shown(main.getWindow().getDecorView(), R.id.comic_title).performClick();
        // Robolectric records the started intent without launching it, so the reader is built from
        // that intent by hand.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        ActivityController<ComicDetailActivity> reader = Robolectric.buildActivity(ComicDetailActivity.class, intent).setup();
        // Returns only once the reader holds images, so callers can read comicDetail at once.
        runUntil(() -> reader.get().comicDetail.getImages().length > 0);
        return reader;
    }

    /** Scrolls the reader's list to the row, again while pages loading above push it away, and returns the view with the id once shown. */
    static View row(Activity reader, int position, int id) {
        RecyclerView list = (RecyclerView) reader.findViewById(R.id.recyclerView);
        runUntil(() -> {
            // Scrolling inside the condition repeats it on each poll until the view with the id is
            // on screen.
            list.scrollToPosition(position);
            return shown(list, id) != null;
        });
        return shown(list, id);
    }

    @Test
    public void readLikeAndNext() {
        useWifi();
        signInAs(2001);
        ActivityController<ComicDetailActivity> controller = openFromHome();
        ComicDetailActivity reader = controller.get();
        long id = reader.comicId;
        // The page count comes from the store and is compared with what the reader loaded.
        int pages = server.store().comic(id).pages;
        assertEquals(pages, reader.comicDetail.getImages().length);
        assertTrue(texts(reader).contains(server.store().comic(id).title));
        // the pages are fetched from the server
        runUntil(() -> server.store().requests().stream().anyMatch(r -> r.contains("/img/page_" + id + "_1.png")));

        int likes = server.store().likeCountOfComic(id);
        // The action row is reached at position pages + 1, so for a comic of 5 pages the list is
        // scrolled to position 6.
        row(reader, pages + 1, R.id.comic_like).performClick();
        runUntil(() -> server.store().likeCountOfComic(id) == likes + 1);
        // Gives the reader time to show the new count after the server has counted the like.
        run(200);
        // trim keeps surrounding whitespace in the label from failing the comparison.
        assertEquals(String.valueOf(likes + 1), ((TextView) row(reader, pages + 1, R.id.comic_like_count)).getText().toString().trim());

        // reading history holds the topic with this comic
        runUntil(() -> TopicHistoryModel.queryById(reader.comicDetail.getTopicId()) != null);
        // The history row's createdAt is compared with the comic id, so that field carries the
        // comic id here.
        assertEquals(id, TopicHistoryModel.queryById(reader.comicDetail.getTopicId()).createdAt);

        // previous, then next, arrive through onNewIntent (singleTop)
        long previous = reader.comicDetail.getPrevious_comic_id();
        row(reader, pages + 1, R.id.comic_previous).performClick();
        // newIntent hands the started intent to the same controller, so the existing reader
        // receives it rather than a new activity.
        controller.newIntent(Shadows.shadowOf(reader).getNextStartedActivity());
        runUntil(() -> reader.comicDetail.getId() == previous && texts(reader).contains(server.store().comic(previous).title));
        long next = reader.comicDetail.getNext_comic_id();
        // The next comic of the previous one must be the comic first opened.
        assertEquals(id, next);
        // The previous comic's page count sets where its action row sits.
        row(reader, server.store().comic(previous).pages + 1, R.id.comic_next).performClick();
        controller.newIntent(Shadows.shadowOf(reader).getNextStartedActivity());
        // Back on the first comic, the page count must match again.
        runUntil(() -> reader.comicDetail.getId() == next && reader.comicDetail.getImages().length == pages);
    }

    @Test
    public void secondOpeningOfflineFromStore() throws Exception {
        useWifi();
        ComicDetailActivity first = openFromHome().get();
        // Copies the first reader's intent, so the second opening asks for the same comic.
        Intent again = new Intent(first.getIntent());
        String title = first.comicDetail.getTitle();
        int pages = first.comicDetail.getImages().length;
        server.stop();
        try {
            // Built after the server stopped, so its title and pages must come from local storage.
            ComicDetailActivity second = Robolectric.buildActivity(ComicDetailActivity.class, again).setup().get();
            run(500);
            assertEquals(pages, second.comicDetail.getImages().length);
            assertTrue(texts(second).contains(title));
        } finally {
            // Runs even when an assertion above fails.
            startServer();
        }
    }

    @Test
    public void shareBeforeLoadAndRejectedPost() {
        useWifi();
        signInAs(2001);
        // a comic the server does not know never loads: share and the topic button do nothing
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class).putExtra("comic_id", 99999L);
        // Comic 99999 is expected to be unknown to the stub server.
        ComicDetailActivity empty = Robolectric.buildActivity(ComicDetailActivity.class, unknown).setup().get();
        run(500);
        empty.findViewById(R.id.comment_share).performClick();
        // The share click opened no share, so pick finds nothing to choose.
        assertFalse(OnekeyShare.pick("Wechat"));
        empty.findViewById(R.id.action_enter_topic).performClick();
        // No activity was started by the topic button.
        assertNull(Shadows.shadowOf(empty).getNextStartedActivity());

        // the session has expired on the server: the post is refused, the dialog closes and send works again
        KKMHApp.initRestClient("session=expired");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class).putExtra("comic_id", 10001L);
        ComicDetailActivity reader = Robolectric.buildActivity(ComicDetailActivity.class, intent).setup().get();
        // Waits until the comic has loaded before typing a comment.
        runUntil(() -> reader.comicDetail.getId() == 10001L);
        reader.mCommentEdit.setText("看完了");
        reader.mSendLayout.performClick();
        // A dialog shows while the post is in flight.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the refusal, the send control is enabled again.
        assertTrue(reader.mSendLayout.isEnabled());
        // No comment with this text reached the server.
        assertTrue(server.store().commentsOfComic(10001).stream().noneMatch(c -> c.content.equals("看完了")));
    }
}
