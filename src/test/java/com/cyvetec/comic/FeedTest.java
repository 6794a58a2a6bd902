package com.cyvetec.comic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.fragment.FeedHottestFragment;
import com.cyvetec.comic.ui.fragment.FeedNewestFragment;
import com.cyvetec.comic.ui.fragment.FeedSubscribeFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The feed tab's hot, new and subscribed pages, like and follow. */
@Config(qualifiers = "w360dp-h1800dp")
public class FeedTest extends AppTestBase {

    static final String CAT = "今天画了一只在窗台晒太阳的橘猫，大家喜欢吗？";   // 5001 by 1001, 2 images
    static final String DRAFT = "山海奇谈第二话的草稿，下周一见。";          // 5002 by 1002
    static final String SCHOOL = "放学以后的新角色设定，猜猜她是谁？";        // 5005 by 1003
    static final String WATCHED = "追完了猫咪的日常，太治愈了。";             // 5004 by 2001

    /** Signs the user in on the server and in the app (stored as the login screen stores it). */
    static void signIn(long userId) {
        Context context = RuntimeEnvironment.getApplication();
        KKAccountManager.getInstance().storeCookie(context, server.store().signIn(userId));
        KKMHApp.initRestClient(KKAccountManager.getInstance().getCookie(context));
        SignUserInfo info = new Gson().fromJson(server.store().user(userId), SignUserInfo.class);
        KKAccountManager.getInstance().updateUserInfo(context, info);
    }

    /** Opens MainActivity and taps the feed tab of the bottom bar. */
    static Activity openFeedTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        run(2000);
        return main;
    }

    /** The TextView on screen (not on a page scrolled aside) showing exactly this text, or null. */
    static TextView shown(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            int[] xy = new int[2];
            view.getLocationOnScreen(xy);
            if (xy[0] >= 0 && xy[0] < view.getRootView().getWidth()) {
                return (TextView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row holding the on-screen text. */
    static View row(Activity activity, String text) {
        View v = shown(activity.getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        assertNotNull("no row shows " + text, v);
        return v;
    }

    /** The texts of the page fragment of exactly this class. */
    static List<String> page(Activity activity, Class<? extends Fragment> cls) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == cls) {
                return texts(f.getView());
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Starts the activity the given one started, its intent parcelled as between processes. */
    static Activity open(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(FeedTest.class.getClassLoader());
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), copy).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static String nextStarted(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pagesListFeedsWithImagesLikeAndFollow() {
        signIn(2001);   // follows 1001 and 1004
        Activity main = openFeedTab();
        assertTrue(page(main, FeedHottestFragment.class).containsAll(List.of(CAT, DRAFT, SCHOOL)));
        assertTrue(page(main, FeedNewestFragment.class).containsAll(List.of(CAT, DRAFT, SCHOOL)));
        ViewGroup grid = (ViewGroup) row(main, CAT).findViewById(R.id.feed_nine_grid);
        assertEquals(2, grid.getChildCount());
        assertNotNull(((ImageView) grid.getChildAt(1)).getDrawable());
        grid.getChildAt(1).performClick();
        Activity preview = open(main);
        assertTrue(texts(preview).contains("2/2"));   // the image preview, at the tapped image

        View draft = row(main, DRAFT);
        draft.findViewById(R.id.feed_action_like).performClick();
        run(1500);
        assertEquals("41", ((TextView) row(main, DRAFT).findViewById(R.id.feed_likes_count)).getText().toString());
        assertTrue(server.store().feed(5002).likedBy.contains("u2001"));

        draft.findViewById(R.id.right_button).performClick();
        run(1500);
        assertTrue(server.store().followsOf(2001).contains(1002L));
        assertEquals(View.GONE, row(main, DRAFT).findViewById(R.id.right_button).getVisibility());

        main.findViewById(R.id.feed_subscribe_layout).performClick();
        run(2500);
        List<String> subscribed = page(main, FeedSubscribeFragment.class);
        assertTrue(subscribed.containsAll(List.of(CAT, DRAFT, "星际快递员要出单行本啦，谢谢大家的支持！")));
        assertFalse(subscribed.contains(SCHOOL));
    }

    @Test
    public void signedOutFollowGoesToLoginAndSubscribedAsksToSignIn() {
        Activity main = openFeedTab();
        assertEquals(View.GONE, main.findViewById(R.id.feed_create).getVisibility());   // only authors publish
        row(main, DRAFT).findViewById(R.id.right_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.feed_subscribe_layout).performClick();
        run(1000);
        assertTrue(page(main, FeedSubscribeFragment.class).contains("登录后可以看到关注的人的动态"));
    }

    @Test
    public void likeOfAGoneFeedKeepsTheCount() {
        signIn(2002);
        Activity main = openFeedTab();
        server.store().feed(5004).deleted = true;   // removed on the server while listed
        View like = row(main, WATCHED).findViewById(R.id.feed_action_like);
        like.performClick();
        run(1500);
        assertEquals("2", ((TextView) row(main, WATCHED).findViewById(R.id.feed_likes_count)).getText().toString());
        assertTrue(like.isEnabled());
        assertTrue(server.store().feed(5004).likedBy.isEmpty());
    }
}
