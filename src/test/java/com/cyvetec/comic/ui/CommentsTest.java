/*
 * Tests the comments of comic 10001 as reached from ComicDetailActivity: posting, listing by
 * newest and hottest, liking, replying through ReplyActivity, deleting one's own comment, and
 * refusing empty or signed-out comments. Helpers open the reader and wait for its detail, and they
 * match the texts on screen against the comments in the server's store. The expected order is
 * built from the store too, so the assertions follow whatever the store holds.
 */
package com.cyvetec.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.AppTestBase;
import com.cyvetec.comic.R;
import com.cyvetec.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A comic's comments, from the reader. A tall screen shows every row. */
@Config(qualifiers = "h2000dp")
public class CommentsTest extends AppTestBase {
    /**
     * Used by every helper and test, so all of them look at the same comic's comments.
     */
    private static final long COMIC = 10001;

    static ComicDetailActivity openReader() {
        // The reader is read through its package-visible comicDetail field. The helper returns
        // only once that detail's id is COMIC.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class).putExtra("comic_id", COMIC);
        ComicDetailActivity reader = Robolectric.buildActivity(ComicDetailActivity.class, intent).setup().get();
        runUntil(() -> reader.comicDetail.getId() == COMIC);
        return reader;
    }

    /** The comment texts shown by the visible list of the comments screen, top to bottom. */
    static List<String> shownComments(Activity list) {
        // A text counts when it ends with some stored comment's content, so reply texts starting
        // "回复@" match too. A text already collected is not added again, and the order follows
        // texts(content).
        List<String> out = new ArrayList<>();
        View content = list.findViewById(R.id.content_main);
        for (String text : texts(content)) {
            for (Store.Comment c : server.store().commentsOfComic(COMIC)) {
                if (text.endsWith(c.content) && !out.contains(text)) {
                    out.add(text);
                }
            }
        }
        return out;
    }

    /**
     * Newest keeps the store's order. Hottest sorts by likes, most first, and breaks ties by
     * createdAt, newer first. For example, likes 5 and 3 put the 5 first, and equal likes with
     * createdAt 200 and 100 put the 200 first. A reply's expected text is "回复@", its parent
     * author's nickname, "：" and its content. A comment whose parent is not found is listed with
     * its plain content.
     */
    static List<String> serverOrder(boolean hottest) {
        List<Store.Comment> list = new ArrayList<>(server.store().commentsOfComic(COMIC));
        if (hottest) {
            list.sort((a, b) -> b.likesCount() != a.likesCount() ? b.likesCount() - a.likesCount() : Long.compare(b.createdAt, a.createdAt));
        }
        List<String> out = new ArrayList<>();
        for (Store.Comment c : list) {
            Store.Comment parent = c.parentId > 0 ? server.store().comment(c.parentId) : null;
            out.add(parent == null ? c.content : "回复@" + server.store().user(parent.userId).get("nickname").getAsString() + "：" + c.content);
        }
        return out;
    }

    @Test
    public void postThenListNewestAndHottest() {
        useWifi();
        signInAs(2001);
        ComicDetailActivity reader = openReader();
        // its comments have loaded: a later answer would replace the list with one without the new comment
        runUntil(() -> reader.adapter.getItemCount() > 3 + reader.comicDetail.getImages().length);
        // Blanks at both ends. The store must then hold the trimmed text from user 2001.
        reader.mCommentEdit.setText("  今天也很好看 ");
        reader.findViewById(R.id.comment_send_layout).performClick();
        runUntil(() -> server.store().commentsOfComic(COMIC).stream().anyMatch(c -> c.content.equals("今天也很好看") && c.userId == 2001));
        RecyclerView pages = (RecyclerView) reader.findViewById(R.id.recyclerView);
        // The scroll is repeated on every poll, since pages loading later push the comments down.
        runUntil(() -> {   // the comments follow the pages, which push them down as they load
            pages.scrollToPosition(pages.getAdapter().getItemCount() - 1);
            return texts(reader).contains("今天也很好看");
        });

        reader.findViewById(R.id.comment_count_layout).performClick();
        Activity list = follow(reader);
        // Waits for four comment texts and then compares them with the store's newest order.
        runUntil(() -> shownComments(list).size() == 4);
        assertEquals(serverOrder(false), shownComments(list));
        list.findViewById(R.id.tab_hotest).performClick();
        // Hottest reloads asynchronously, so the test waits until the shown order equals the
        // store's order.
        runUntil(() -> serverOrder(true).equals(shownComments(list)));
    }

    /** The row of the visible comments list that shows the text. */
    static View rowOf(Activity list, String text) {
        // Only child views the list has created are searched, so a row that has none returns null.
        // A row matches when any of its texts ends with the given text.
        RecyclerView rv = visibleList(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).stream().anyMatch(t -> t.endsWith(text))) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    static RecyclerView visibleList(Activity list) {
        // Picks the shown recyclerView under content_main, using the shown helper.
        return (RecyclerView) shown(list.findViewById(R.id.content_main), R.id.recyclerView);
    }

    @Test
    public void likeReplyAndDeleteOwn() {
        useWifi();
        signInAs(2001);
        ComicDetailActivity reader = openReader();
        reader.findViewById(R.id.comment_count_layout).performClick();
        Activity list = follow(reader);
        runUntil(() -> rowOf(list, "橘猫太可爱了！") != null);

        // like: the count moves on screen and on the server
        int likes = server.store().comment(7001).likesCount();
        rowOf(list, "橘猫太可爱了！").findViewById(R.id.comment_like_btn).performClick();
        runUntil(() -> server.store().comment(7001).likesCount() == likes + 1);
        assertEquals(String.valueOf(likes + 1), ((TextView) rowOf(list, "橘猫太可爱了！").findViewById(R.id.comment_like_count)).getText().toString().trim());

        // reply through ReplyActivity: the reply joins the list and the server
        rowOf(list, "橘猫太可爱了！").performClick();
        // The row's click starts ReplyActivity for a result, and the reply screen is built from
        // that same intent.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(list).getNextStartedActivityForResult();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, request.intent).setup().get();
        reply.replyEditText.setText("我也喜欢橘猫");
        reply.mSendText.performClick();
        runUntil(reply::isFinishing);
        // The new reply is read at index 0 of the store's list for the comic. It must carry parent
        // 7001.
        Store.Comment sent = server.store().commentsOfComic(COMIC).get(0);
        assertEquals(7001, sent.parentId);
        assertEquals("我也喜欢橘猫", sent.content);
        // The reply's result code and intent are handed to the list, since the two activities are
        // built separately.
        Shadows.shadowOf(list).receiveResult(request.intent, Shadows.shadowOf(reply).getResultCode(), Shadows.shadowOf(reply).getResultIntent());
        runUntil(() -> rowOf(list, "我也喜欢橘猫") != null);

        // delete one's own comment, after confirming
        rowOf(list, "我也喜欢橘猫").performLongClick();
        run(200);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> server.store().comment(sent.id).deleted);
        // The reply's row must be gone and its parent's row still shown.
        runUntil(() -> rowOf(list, "我也喜欢橘猫") == null && rowOf(list, "橘猫太可爱了！") != null);
    }

    @Test
    public void emptyOrSignedOutCommentRefused() {
        useWifi();
        // No signInAs call here, so the user is signed out.
        ComicDetailActivity reader = openReader();
        int comments = server.store().commentsOfComic(COMIC).size();
        // an empty comment is refused before anything is sent
        reader.findViewById(R.id.comment_send_layout).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        // a reply of blanks cannot be sent; signed out, sending opens the login screen instead
        Intent intent = new Intent(reader, ReplyActivity.class).putExtra("comment_id", 7001L).putExtra("trigger_page", 1);
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        reply.replyEditText.setText("   ");
        assertFalse(reply.mSendText.isEnabled());
        reply.replyEditText.setText("路过");
        reply.mSendText.performClick();
        assertEquals(com.cyvetec.comic.account.LoginActivity.class.getName(),
                Shadows.shadowOf(reply).getNextStartedActivity().getComponent().getClassName());
        // A fixed wait, and then the store's comment count must be unchanged.
        run(500);
        assertEquals(comments, server.store().commentsOfComic(COMIC).size());
    }
}
