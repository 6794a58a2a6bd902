/*
 * These tests check the REST layer against the server's store. A like made through
 * FeedManager.toggleLike is seen in the next feed read. Envelope codes other than 200 reach the
 * user: a 404 as an error toast with the feed left unchanged, and a 401 as a sign-out with the
 * login screen started. signIn stores a cookie, rebuilds the client with it and saves the user id.
 * readFeed waits on Retrofit's callback so that a test can read a feed as a plain value.
 */
package com.cyvetec.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.feed.FeedManager;
import com.cyvetec.comic.rest.model.API.FeedDetailResponse;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** REST layer against the stand-in server: a write seen in the next read, and the envelope's error codes. */
public class RestTest extends AppTestBase {

    @Test
    public void signedInUserLikesAFeedAndTheNextReadShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The store's signIn returns a session cookie that the server accepts for user 2001.
        signIn(app, server.store().signIn(2001), 2001);
        KKAccountManager.getInstance().refreshAccount(app);
        // The profile arriving shows that the session works before anything is written.
        runUntil(() -> "爱看漫画的小王".equals(KKAccountManager.getInstance().getUserInfo(app).getNickname()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Feed feed = readFeed(5002);
        assertFalse(feed.isLike());
        long likes = feed.getLikesCount();
        // Plain views take the place of a card's like button, icon and count. Once the button is
        // enabled again, the request is treated as finished.
        View button = new View(activity);
        TextView count = new TextView(activity);
        FeedManager.toggleLike(activity, feed, button, new ImageView(activity), count, 0, 1);
        runUntil(button::isEnabled);
        // With 10 likes before, the count view must read "11".
        assertEquals(String.valueOf(likes + 1), count.getText().toString());

        // This is a new read from the server, not the object toggleLike updated.
        Feed again = readFeed(5002);
        assertTrue(again.isLike());
        assertEquals(likes + 1, again.getLikesCount());
        // The store records who liked a feed as "u" followed by the user id.
        assertTrue(server.store().feed(5002).likedBy.contains("u2001"));
    }

    @Test
    public void codesOtherThan200InTheEnvelopeReachRetrofitErrorUtil() {
        Application app = RuntimeEnvironment.getApplication();
        // 404 for a feed the server does not know: the error is shown and the feed stays unliked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A feed the store does not have, with id 999999 and 3 likes.
        Feed unknown = GsonUtil.fromJson("{\"id\":999999,\"likes_count\":3}", Feed.class);
        View button = new View(activity);
        FeedManager.toggleLike(activity, unknown, button, new ImageView(activity), new TextView(activity), 0, 1);
        runUntil(button::isEnabled);
        // The expected toast is the app's error_code_600000 string.
        assertEquals(app.getString(R.string.error_code_600000), ShadowToast.getTextOfLatestToast());
        // The local feed keeps its state, so a failed like is not shown as done.
        assertFalse(unknown.isLike());
        assertEquals(3, unknown.getLikesCount());

        // 401 for a session the server does not know: signed out and sent to the login screen.
        signIn(app, "session=expired", 2001);
        KKAccountManager.getInstance().refreshAccount(app);
        runUntil(() -> !UserUtil.isLoggedIn(app));
        assertEquals(app.getString(R.string.error_code_401), ShadowToast.getTextOfLatestToast());
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** What a sign-in leaves behind: the session cookie, a client carrying it, the user's id. */
    private static void signIn(Application app, String cookie, long userId) {
        KKAccountManager.getInstance().storeCookie(app, cookie);
        // The client is rebuilt after the cookie is stored, so requests carry it. The old client
        // would send the previous session.
        KKMHApp.initRestClient(cookie);
        KKAccountManager.getInstance().saveUserId(app, userId);
    }

    private static Feed readFeed(long id) {
        // The callback runs later, so it stores its result in this holder for the wait below.
        AtomicReference<Feed> result = new AtomicReference<>();
        KKMHApp.getRestClient().getFeedDetail(id, new Callback<FeedDetailResponse>() {
            @Override
            public void success(FeedDetailResponse feed, Response response) {
                result.set(feed);
            }

            @Override
            public void failure(RetrofitError error) {
                // Any failure is rethrown, and RetrofitError is unchecked, so a failed read cannot
                // pass as an empty one.
                throw error;
            }
        });
        // readFeed returns only once success has stored the response.
        runUntil(() -> result.get() != null);
        return result.get();
    }
}
