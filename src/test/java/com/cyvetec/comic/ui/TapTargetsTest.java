/*
 * Checks that what users see hits the views the code binds: each tap climbs from the seen view to
 * its nearest clickable ancestor, checks that ancestor's id and 48dp minimum size, then presses
 * like a finger. The h2000dp qualifier gives a screen 2000dp tall. visible walks the view tree
 * depth-first and returns the first match that is really on screen. The tests cover a home card's
 * like, comment count and label, search by author and the emptied search box, reading history, and
 * a reply box's text colour.
 */
package com.cyvetec.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetec.comic.AppTestBase;
import com.cyvetec.comic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Predicate;

/** The views that users see hit the targets that the code clicks, shows or hides. */
@Config(qualifiers = "h2000dp")
public class TapTargetsTest extends AppTestBase {

    /** The first view under root that matches and is on screen with a size, or null. */
    private static View visible(View root, Predicate<View> match) {
        // getGlobalVisibleRect returns false when the view is clipped off screen entirely, so that
        // view is skipped.
        if (match.test(root) && root.isShown() && root.getWidth() > 0 && root.getHeight() > 0
                && root.getGlobalVisibleRect(new Rect())) {
            return root;
        }
        // A hidden group hides all of its children, so its subtree is not searched.
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = visible(((ViewGroup) root).getChildAt(i), match);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static View visible(Activity activity, String text) {
        // Matches only a TextView whose whole text equals the given string.
        return visible(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * Taps the centre of the shown view as a finger would, after asserting that it has a size and
     * that its clickable ancestor is the target with the id (any, for 0), 48dp at least.
     */
    private static void tap(View seen, int targetId) {
        View target = seen;
        // Stops at the first clickable view; the decor view's parent is not a View, so the climb
        // ends with null there.
        while (target != null && !target.isClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        assertNotNull(target);
        // 48dp in pixels less 1 for rounding: density 2.0 gives 95, density 1.0 gives 47.
        float min = 48 * seen.getResources().getDisplayMetrics().density - 1;
        // With targetId 0 the whole check passes, so neither the target's id nor its size is
        // checked.
        assertTrue(targetId == 0 || target.getId() == targetId && target.getWidth() >= min && target.getHeight() >= min);
        // Presses the seen view, not the target, so the touch starts where the user would put a
        // finger.
        press(seen);
        run(300);
    }

    @Test
    public void homeCardHeartLikesCountOpensCommentsLabelOpensTopic() {
        Activity main = startFrom(LaunchActivity.class, 5000);
        View heart = visible(main.getWindow().getDecorView(), v -> v.getId() == R.id.comic_like_ic);
        View card = heart;
        // Climbs until the parent is the RecyclerView, so card is the list row that holds the
        // heart.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        String title = ((TextView) card.findViewById(R.id.comic_title)).getText().toString();
        long id = 10001;
        // Finds the store comic by the card's title, scanning ids from 10001.
        while (!server.store().comic(id).title.equals(title)) {
            id++;
        }
        // A final copy is needed for use inside the lambdas below.
        final long comic = id;
        int likes = server.store().likeCountOfComic(comic);
        tap(heart, R.id.comic_detail_action_like);
        // The like must reach the server as exactly one more.
        runUntil(() -> server.store().likeCountOfComic(comic) == likes + 1);

        tap(card.findViewById(R.id.comic_comment_count), R.id.comic_detail_action_comment);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), opened.getComponent().getClassName());

        tap(card.findViewById(R.id.comic_label), R.id.comic_label_layout);
        assertEquals(TopicDetailActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchAuthorRowOpensAuthorAndEmptyBoxShowsOnlyHistory() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        // Opens the tab at position 2 of the bottom bar with no target check.
        tap(((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(0)).getChildAt(2), 0);
        run(1000);
        tap(visible(main, "搜索"), 0); // the feed tab opens the search on its author tab
        Activity search = follow(main);
        run(500);
        EditText box = (EditText) search.findViewById(R.id.search_edit);
        box.setText("青木");
        search.findViewById(R.id.search_button).performClick();
        runUntil(() -> visible(search, "青木老师") != null);
        tap(visible(search, "青木老师"), R.id.item_view);
        Intent author = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        // The author row carries author id 1001.
        assertEquals(1001L, author.getLongExtra("key_author_id", 0));

        box.setText("");
        run(300);
        // With the box emptied, the searched term shows again as history.
        assertNotNull(visible(search, "青木"));
        // The result row must be gone; the list of texts is the failure message.
        assertTrue(texts(search).toString(), !texts(search).contains("青木老师"));
    }

    @Test
    public void historySaysWhenEmptyAndRowContinuesReading() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        TopicHistoryActivity.start(main);
        Activity empty = follow(main);
        run(1500);
        // History is empty before any comic is read.
        assertNotNull(visible(empty, "暂无阅读历史"));

        // Reading comic 10002 once is what puts it in the history.
        ComicDetailActivity.start(main, 10002, "第2话 秘密", false);
        Activity reader = follow(main);
        run(2000);
        reader.finish();
        TopicHistoryActivity.start(main);
        Activity history = follow(main);
        run(1500);
        // The history row's text names the comic last read.
        tap(visible(history, "看到：第2话 秘密"), R.id.view_history);
        Intent opened = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The row continues reading at the same comic.
        assertEquals(10002L, opened.getLongExtra("comic_id", 0));
    }

    @Test
    public void replyTextIsReadable() {
        useWifi();
        ComicDetailActivity reader = CommentsTest.openReader();
        reader.findViewById(R.id.comment_count_layout).performClick();
        Activity list = follow(reader);
        runUntil(() -> CommentsTest.rowOf(list, "橘猫太可爱了！") != null);
        CommentsTest.rowOf(list, "橘猫太可爱了！").performClick();
        // The reply screen is started for a result, so it is built from the recorded request.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(list).getNextStartedActivityForResult();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, request.intent).setup().get();
        reply.replyEditText.setText("我也喜欢橘猫");
        // The background must be a ColorDrawable for this cast, and its colour must differ from
        // the text colour.
        assertNotEquals(((ColorDrawable) reply.replyEditText.getBackground()).getColor(), reply.replyEditText.getCurrentTextColor());
    }
}
