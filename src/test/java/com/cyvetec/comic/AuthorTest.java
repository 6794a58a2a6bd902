package com.cyvetec.comic;

import android.app.Activity;
import android.content.Intent;

import com.cyvetec.comic.ui.FavActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.cyvetec.comic.FeedTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An author's page opened from a feed, and following the author. */
@Config(qualifiers = "w360dp-h1800dp")
public class AuthorTest extends AppTestBase {

    static int followButton(Activity author) {
        return Shadows.shadowOf(author.findViewById(R.id.subscribe_button).getBackground()).getCreatedFromResId();
    }

    /** The favourites' topics and authors screen, as the profile tab opens it. */
    static List<String> favouriteAuthors() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavActivity.class).putExtra("fav_tab", 1002);
        Activity fav = Robolectric.buildActivity(FavActivity.class, intent).setup().get();
        run(1500);
        return texts(fav);
    }

    @Test
    public void authorPageShowsInfoTopicsFeedsAndFollows() {
        signIn(2001);
        Activity main = openFeedTab();
        row(main, DRAFT).findViewById(R.id.feed_user_avatar).performClick();
        Activity author = open(main);
        runUntil(() -> texts(author).containsAll(List.of("山海画坊", "古风连载中", "专注古风题材，画山画水画人间。",
                "山海奇谈", "剑与少年", DRAFT)));   // info, topics and feeds
        assertEquals(R.drawable.ic_album_nav_follow_btn, followButton(author));
        List<String> favourites = favouriteAuthors();
        assertTrue(favourites.contains("青木老师"));
        assertFalse(favourites.contains("山海画坊"));

        author.findViewById(R.id.subscribe_layout).performClick();
        run(1500);
        assertEquals(R.drawable.ic_album_nav_followed_btn, followButton(author));
        assertTrue(server.store().followsOf(2001).contains(1002L));
        assertTrue(favouriteAuthors().contains("山海画坊"));

        author.findViewById(R.id.subscribe_layout).performClick();
        run(1500);
        assertEquals(R.drawable.ic_album_nav_follow_btn, followButton(author));
        assertFalse(server.store().followsOf(2001).contains(1002L));
        assertFalse(favouriteAuthors().contains("山海画坊"));
    }
}
