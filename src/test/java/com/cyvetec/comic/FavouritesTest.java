package com.cyvetec.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.ui.FavActivity;
import com.cyvetec.comic.ui.adapter.FragmentPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FavouritesTest extends AppTestBase {

    @Test
    public void favouritesInTheirTabs() throws Exception {
        signInAs(2001); // seed: follows topics 101, 104 and authors 1001, 1004
        ProfileTest.request("POST", "/v1/comics/10005/favourite", 2001, null);
        Activity main = ProfileTest.openProfileTab();

        main.findViewById(R.id.fav_layout).performClick();
        Activity comics = follow(main);
        assertTrue(comics instanceof FavActivity);
        run(1500);
        assertTrue(texts(comics).contains("第2话 告别"));

        main.findViewById(R.id.attention_layout).performClick();
        Activity followed = follow(main);
        run(1500);
        assertNotNull(ProfileTest.row(page(followed, 0), "猫咪的日常"));
        assertNotNull(ProfileTest.row(page(followed, 0), "星际快递员"));
        assertNull(ProfileTest.row(page(followed, 0), "山海奇谈"));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) followed.findViewById(R.id.toolbar_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        run(1500);
        assertEquals(1, ((ViewPager) followed.findViewById(R.id.fav_viewpager)).getCurrentItem());
        // two removals confirmed quickly: the second is confirmed before the first's answer is shown
        unfollow(followed, "青木老师");
        for (int i = 0; i < 250 && server.store().followsOf(2001).contains(1001L); i++) {
            Thread.sleep(20);   // answered by the server; the main looper has not shown it yet
        }
        unfollow(followed, "星河工作室");
        run(1500);
        assertFalse(server.store().followsOf(2001).contains(1004L));
        assertNull(ProfileTest.row(page(followed, 1), "青木老师"));
        assertNull(ProfileTest.row(page(followed, 1), "星河工作室"));
    }

    /** Long-presses the author's row and confirms, letting only the dialog's own transaction run. */
    static void unfollow(Activity fav, String name) {
        ProfileTest.row(page(fav, 1), name).performLongClick();
        ViewPager pager = (ViewPager) fav.findViewById(R.id.fav_viewpager);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getChildFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void followedTopicsReadOverEveryTimelinePage() throws Exception {
        signInAs(2002); // seed: follows topic 102 only
        ProfileTest.request("POST", "/v1/topics/104/favourite", 2002, null);
        for (int i = 0; i < 25; i++) {
            server.store().addComic(102, "番外" + i, 1); // fills the timeline's first page with topic 102
        }
        Activity main = ProfileTest.openProfileTab();
        main.findViewById(R.id.attention_layout).performClick();
        Activity followed = follow(main);
        run(2000);
        RecyclerView topics = (RecyclerView) page(followed, 0).findViewById(R.id.recyclerView);
        assertEquals(2, topics.getAdapter().getItemCount());
        assertTrue(texts(topics.getChildAt(0)).contains("山海奇谈"));
        assertTrue(texts(topics.getChildAt(1)).contains("星际快递员"));
    }

    /** The view of the page at index in FavActivity's topics and authors pager. */
    static View page(Activity fav, int index) {
        ViewPager pager = (ViewPager) fav.findViewById(R.id.fav_viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void emptyFavourites() {
        signInAs(2003); // seed: no favourites
        Activity main = ProfileTest.openProfileTab();
        main.findViewById(R.id.fav_layout).performClick();
        Activity comics = follow(main);
        run(1500);
        assertEquals(View.VISIBLE, comics.findViewById(R.id.empty_layout).getVisibility());
        assertTrue(texts(comics).contains("你还没有收藏漫画"));
    }
}
