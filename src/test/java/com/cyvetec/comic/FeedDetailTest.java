package com.cyvetec.comic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.ui.CommentListActivity;
import com.cyvetec.comic.ui.FeedDetailActivity;
import com.cyvetec.comic.ui.view.CustomDialog;
import com.cyvetec.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyvetec.comic.FeedTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A feed opened from the feed tab, with its comments. */
@Config(qualifiers = "w360dp-h1800dp")
public class FeedDetailTest extends AppTestBase {

    static Activity openFeed(String text) {
        Activity main = openFeedTab();
        row(main, text).findViewById(R.id.feed_item_layout).performClick();
        Activity detail = open(main);
        run(2000);
        return detail;
    }

    static void comment(Activity detail, String text) {
        ((EditText) detail.findViewById(R.id.comment_edit)).setText(text);
        detail.findViewById(R.id.comment_send_layout).performClick();
        run(1500);
    }

    static String count(Activity detail) {
        return ((TextView) detail.findViewById(R.id.feed_comment_count)).getText().toString();
    }

    @Test
    public void authorPostsLikesAndDeletesComments() {
        signIn(1001);
        Activity detail = openFeed(CAT);
        assertTrue(texts(detail).contains("喜欢！想要壁纸。"));
        assertEquals("1", count(detail));

        comment(detail, "我的新评论");
        assertTrue(texts(detail).contains("我的新评论"));
        assertEquals("2", count(detail));
        Store.Comment posted = null;
        for (Store.Comment c : server.store().commentsOfFeed(5001)) {
            posted = "我的新评论".equals(c.content) ? c : posted;
        }
        assertEquals(1001, posted.userId);

        row(detail, "喜欢！想要壁纸。").findViewById(R.id.comment_like_btn).performClick();
        row(detail, CAT).findViewById(R.id.feed_action_like).performClick();
        run(1500);
        assertTrue(server.store().comment(7005).likedBy.contains("u1001"));
        assertTrue(texts(row(detail, CAT)).contains("26"));
        assertTrue(server.store().feed(5001).likedBy.contains("u1001"));

        row(detail, "我的新评论").performLongClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.item_second).performClick();
        run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(1500);
        assertFalse(texts(detail).contains("我的新评论"));
        assertEquals("1", count(detail));
        assertTrue(server.store().comment(posted.id).deleted);
    }

    @Test
    public void moreCommentsOpenTheFullList() {
        for (int i = 1; i <= 25; i++) {
            server.store().addComment(1, 5003, 2002, 0, "第" + i + "条");
        }
        Activity detail = openFeed("星际快递员要出单行本啦，谢谢大家的支持！");
        assertTrue(texts(detail).contains("第25条"));
        assertFalse(texts(detail).contains("第5条"));   // a page holds the 20 newest
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(300);
        row(detail, "查看全部评论").performClick();
        assertEquals(CommentListActivity.class.getName(), nextStarted(detail));
    }

    @Test
    public void emptyAndSignedOutCommentsPostNothing() {
        Activity detail = openFeed(DRAFT);
        comment(detail, "   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        comment(detail, "路过");
        assertEquals(LoginActivity.class.getName(), nextStarted(detail));
        assertTrue(server.store().commentsOfFeed(5002).isEmpty());
    }

    @Test
    public void commentOnAMissingFeedIsRefused() {
        signIn(2001);
        // as a message about a feed that is gone opens it
        Activity detail = Robolectric.buildActivity(FeedDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FeedDetailActivity.class).putExtra("INTENT_EXTRA_FEED_ID", 9999L)).setup().get();
        run(1500);
        comment(detail, "被拒绝的评论");
        runUntil(() -> detail.findViewById(R.id.comment_send_layout).isEnabled());
        assertFalse(texts(detail.findViewById(R.id.recyclerView)).contains("被拒绝的评论"));
        assertTrue(server.store().requests().contains("POST /v1/feeds/9999/comments"));
    }
}
