/*
 * Drives the TV app's activities on a 960x540 landscape television configuration. Helpers collect
 * shown views by class, read card titles, and follow the next started activity by building it from
 * its intent. browseReadAndHistory walks one chain, from launch through main, grid, detail, reader
 * and guide to history, with each step reading the intent the previous screen started. Other tests
 * cover main screens torn down before the server answers, the screens before API 17, and DPAD
 * focus along a row. The DPAD test adds topics to the server's store and restarts the server
 * afterwards.
 */
package com.cyvetec.comic.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyvetec.comic.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The TV app: browse, category grid, topic detail, reading, history, guide and the
 * before-API-17 screens, against the stand-in server.
 */
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvAppTest extends AppTestBase {

    /**
     * A depth-first, pre-order walk that adds each shown instance of cls to out and returns out.
     * Children of a group are visited even when the group is hidden, but isShown keeps them from
     * being added.
     */
    static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v) && v.isShown()) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                find(g.getChildAt(i), cls, out);
            }
        }
        return out;
    }

    /**
     * All shown ImageCardViews of the window, in view-tree order.
     */
    static List<ImageCardView> cards(Activity a) {
        return find(a.getWindow().getDecorView(), ImageCardView.class, new ArrayList<ImageCardView>());
    }

    /**
     * String.valueOf turns a null text into "null" rather than throwing.
     */
    static String title(ImageCardView card) {
        return String.valueOf(((TextView) card.findViewById(R.id.title_text)).getText());
    }

    /**
     * Fails when nothing was started or the class differs. Otherwise it builds the activity from
     * the started intent so that its extras reach it. Each call consumes one started intent, so
     * the next call sees the one after it.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void browseReadAndHistory() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // 2200 ms lets the launch screen finish and start the main screen.
        run(2200);
        assertTrue(launch.isFinishing());
        final MainActivity main = next(launch, MainActivity.class);
        // More than one card means the rows have loaded.
        runUntil(() -> cards(main).size() > 1);
        assertTrue(texts(main).contains("古风"));
        // 31: Back with the headers showing asks before leaving.
        main.onBackPressed();
        run(200);
        // The dialog is found by its tag. Pressing its cancel text must keep the main screen open
        // and hide or release the dialog.
        DialogFragment exit = (DialogFragment) main.getFragmentManager().findFragmentByTag("exit_dialog");
        assertNotNull(exit);
        text(exit.getDialog().getWindow().getDecorView(), "取消").performClick();
        run(200);
        assertTrue(!main.isFinishing());
        assertTrue(exit.getDialog() == null || !exit.getDialog().isShowing());

        // The "view all" card ends the first row: scroll the row to it.
        RecyclerView row = (RecyclerView) cards(main).get(0).getParent();
        // Scrolls to the row's last adapter position. The runUntil that follows waits until that
        // card is bound and shown.
        row.scrollToPosition(row.getAdapter().getItemCount() - 1);
        runUntil(() -> text(main.getWindow().getDecorView(), "点击查看全部") != null);

        // 32: the "view all" card opens the category grid.
        ImageCardView viewAll = null;
        // Takes the first shown card titled "点击查看全部".
        for (ImageCardView card : cards(main)) {
            if ("点击查看全部".equals(title(card))) {
                viewAll = card;
                break;
            }
        }
        viewAll.requestFocus();
        viewAll.performClick();
        final ComicGridActivity grid = next(main, ComicGridActivity.class);
        runUntil(() -> !cards(grid).isEmpty());
        // The grid's first card. Its title is carried on to check both the detail and the history.
        ImageCardView topicCard = cards(grid).get(0);
        String topicTitle = title(topicCard);

        // 33: a topic card opens its detail.
        topicCard.performClick();
        final TopicDetailActivity detail = next(grid, TopicDetailActivity.class);
        runUntil(() -> texts(detail).contains(topicTitle));
        final RecyclerView comics = (RecyclerView) detail.findViewById(R.id.comic_list);
        // The comic list fills asynchronously, after the title shows.
        runUntil(() -> comics.getAdapter().getItemCount() > 0);

        // 36: the phone-app dialog.
        detail.findViewById(R.id.action_extra).performClick();
        run(200);
        assertNotNull(detail.getFragmentManager().findFragmentByTag("download_phone_version_dialog"));

        // 34: read; the guide opens the first time.
        detail.findViewById(R.id.action_button).performClick();
        final ComicDetailActivity reader = next(detail, ComicDetailActivity.class);
        final RecyclerView pages = (RecyclerView) reader.findViewById(R.id.comic_list);
        runUntil(() -> pages.getAdapter().getItemCount() > 0);
        // The reader starts the guide the first time. The guide's button must finish it.
        GuideActivity guide = next(reader, GuideActivity.class);
        guide.findViewById(R.id.button).performClick();
        assertTrue(guide.isFinishing());
        // onKeyDown is called directly. MENU shows the server switcher dialog, and DPAD_RIGHT
        // starts another ComicDetailActivity.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        run(200);
        assertNotNull(reader.getFragmentManager().findFragmentByTag("server_switcher_dialog"));
        reader.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        run(200);
        assertEquals(ComicDetailActivity.class.getName(), Shadows.shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // 35: history, from the orb of the main screen.
        run(500);
        // Keeps the last focusable ImageView with a click listener in tree order, overwriting
        // earlier matches.
        View orb = null;
        for (android.widget.ImageView iv : find(main.getWindow().getDecorView(), android.widget.ImageView.class, new ArrayList<android.widget.ImageView>())) {
            if (iv.isFocusable() && iv.hasOnClickListeners()) {
                orb = iv;
            }
        }
        orb.performClick();
        final ComicGridActivity history = next(main, ComicGridActivity.class);
        runUntil(() -> !cards(history).isEmpty());
        // The history grid must list the topic opened earlier in this test.
        assertTrue(texts(history).contains(topicTitle));
    }

    @Test
    public void leavingTheMainScreenBeforeItsCategoriesArrive() {
        // sent home, its state saved, and closed, each before the server answers
        synchronized (server.store()) {
            Robolectric.buildActivity(MainActivity.class).setup().pause().saveInstanceState(new Bundle()).stop();
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Once the lock is released, the answers reach screens that are stopped or destroyed. A
        // new main screen must still load its categories.
        run(1500);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> texts(main).contains("古风"));
    }

    @Test
    public void before17() {
        // Clicks are by child index. Index 1 of each grid opens the next screen, and index 0 of
        // the main grid opens history, so each grid must hold more than one child first.
        final Before17MainActivity main = Robolectric.buildActivity(Before17MainActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.grid_list);
        runUntil(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        final Before17ComicGridActivity sub = next(main, Before17ComicGridActivity.class);
        final RecyclerView subGrid = (RecyclerView) sub.findViewById(R.id.grid_list);
        runUntil(() -> subGrid.getChildCount() > 1);
        subGrid.getChildAt(1).performClick();
        next(sub, TopicDetailActivity.class);
        grid.getChildAt(0).performClick();
        next(main, Before17HistoryActivity.class);
        main.onBackPressed();
        run(200);
        assertNotNull(main.getFragmentManager().findFragmentByTag("exit_dialog"));
    }

    @Test
    public void rightAlongARowMovesCardByCardToItsEnd() throws Exception {
        for (int i = 0; i < 17; i++) {
            server.store().addTopic("新番" + i, 1001, 1);   // the first row, 日常, then holds 20 topics and "view all"
        }
        try {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);   // a TV has no touch mode
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            run(2200);
            final MainActivity main = next(launch, MainActivity.class);
            // 17 added plus the seed's topics make 20 topic cards in the first row. With the "view
            // all" card that gives 21 adapter items.
            runUntil(() -> cards(main).size() > 1 && ((RecyclerView) cards(main).get(0).getParent()).getAdapter().getItemCount() == 21);
            RecyclerView row = (RecyclerView) cards(main).get(0).getParent();
            View decor = main.getWindow().getDecorView();
            ((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
            run(500);
            // From the side bar's first header, each RIGHT goes to the next card and stays on the last.
            for (int i = 0; i <= 21; i++) {
                // Both DOWN and UP go through the view root, as a real key press does.
                decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
                // the row's scroll to the focused card ends before the next key, however busy the host
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                View focused = decor.findFocus();
                assertTrue(i + ": " + focused, focused instanceof ImageCardView && focused.getParent() == row);
                assertEquals(Math.min(i, 20), row.getChildAdapterPosition(focused));
            }
        } finally {
            // the other tests see the seed's topics only
            server.stop();
            startServer();
        }
    }
}
