/*
 * Tests signing in, editing the profile and signing out from the profile tab, the profile showing
 * on return after a sign-in made elsewhere, and refusing a cancelled sign-in or a blank nickname.
 * Flows move from the profile tab to the sign-in, edit and settings screens and back. They compare
 * the shown name with the nickname the stub server stores for the signed-in id. Static helpers
 * here are shared with other tests: they open the profile tab, find a list row by exact text, and
 * send HTTP requests as a given user.
 */
package com.cyvetec.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetec.comic.account.EditProfileActivity;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    /** Opens MainActivity on its profile tab. */
    static Activity openProfileTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        // bottom_tab's first child holds the tab buttons; index 3 is the profile tab, and the runs
        // give the main screen and then the tab time to load.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        run(1000);
        return main;
    }

    /** The list row (a RecyclerView child) holding a TextView with exactly this text, or null. */
    static View row(View view, String text) {
        // A TextView whose whole text equals the target matches; its own visibility is not
        // checked, only that of the groups above it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            // Climbs until the parent is a RecyclerView, making v the list row, or until the
            // parent is not a View, which stops at the window's root view.
            while (v.getParent() instanceof View && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                v = (View) v.getParent();
            }
            // A view with no parent at all gives null; otherwise v is returned, which is the root
            // view when no RecyclerView lies above the text.
            return v.getParent() == null ? null : v;
        }
        // Only visible groups are searched, so text inside gone or invisible containers is
        // skipped; the first match in depth-first order wins.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends a signed-in user's request to the server, as another client of the account would. */
    static void request(String method, String path, long userId, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        // The cookie comes from the store's sign-in of that user, so the request acts as that user
        // independently of the app's session.
        c.setRequestProperty("Cookie", server.store().signIn(userId));
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the calling test.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    static EditText editText(View view) {
        // Depth-first search that returns the first EditText found, or null when the tree has
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps QQ sign-in on the sign-in screen and types the account on the authorization page. */
    static void signInAs(Activity login, int button, String account) {
        login.findViewById(button).performClick();
        // The sign-in button shows an authorization page as an AlertDialog; the account goes into
        // its first text field and the positive button confirms.
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        editText(page.getWindow().getDecorView()).setText(account);
        page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signInEditProfileSignOut() {
        final Activity main = openProfileTab();
        final TextView name = (TextView) main.findViewById(R.id.profile_login_name);
        assertEquals("登录 / 注册", name.getText().toString());

        // While signed out, the avatar leads to LoginActivity; once signed in, the same click
        // opens EditProfileActivity below.
        main.findViewById(R.id.profile_login_avatar).performClick();
        final Activity login = follow(main);
        assertTrue(login instanceof LoginActivity);
        signInAs(login, R.id.login_qq, "qq-reader");
        runUntil(() -> login.isFinishing());
        // The signed-in id comes from the account manager and is used to look up the nickname the
        // server holds.
        String id = KKAccountManager.getInstance().getUserInfo(main).getId();
        String serverName = server.store().user(Long.parseLong(id)).get("nickname").getAsString();
        run(300);
        assertEquals(serverName, name.getText().toString());

        main.findViewById(R.id.profile_login_avatar).performClick();
        final Activity edit = follow(main);
        assertTrue(edit instanceof EditProfileActivity);
        ((EditText) edit.findViewById(R.id.nickname_edit)).setText("改过的昵称");
        edit.findViewById(R.id.save_button).performClick();
        runUntil(() -> edit.isFinishing());
        assertEquals("改过的昵称", server.store().user(Long.parseLong(id)).get("nickname").getAsString());
        assertEquals("改过的昵称", name.getText().toString());

        main.findViewById(R.id.setup_layout).performClick();
        Activity more = follow(main);
        more.findViewById(R.id.more_logout).performClick();
        run(300);
        assertEquals("登录 / 注册", name.getText().toString());
        // After sign-out, the news entry needs an account and sends the user to sign-in.
        main.findViewById(R.id.profile_news).performClick();
        assertTrue(follow(main) instanceof LoginActivity);
    }

    @Test
    public void aSignInWhileTheMainScreenIsAwayOpensProfileOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        run(500);
        // Stopping and saving state puts the main screen in the background while the sign-in
        // happens.
        main.pause().stop().saveInstanceState(new Bundle());
        signInAs(2001);
        main.restart().resume();
        run(500);
        // On return the profile tab is brought up, so its name field is visible.
        assertTrue(main.get().findViewById(R.id.profile_login_name).isShown());
    }

    @Test
    public void cancelledSignInAndEmptyNicknameRefused() {
        Activity main = openProfileTab();
        main.findViewById(R.id.profile_login_avatar).performClick();
        final Activity login = follow(main);
        login.findViewById(R.id.login_weibo).performClick();
        // The negative button cancels the authorization page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(300);
        assertEquals("登录已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserUtil.isLoggedIn(main));

        signInAs(login, R.id.login_weibo, "weibo-reader");
        runUntil(() -> login.isFinishing());
        String name = ((TextView) main.findViewById(R.id.profile_login_name)).getText().toString();
        main.findViewById(R.id.profile_login_avatar).performClick();
        Activity edit = follow(main);
        ((EditText) edit.findViewById(R.id.nickname_edit)).setText("  ");
        // Blank input still enables saving; the check on save refuses it, keeps the screen open
        // and leaves the server nickname unchanged.
        assertTrue(edit.findViewById(R.id.save_button).isEnabled());
        edit.findViewById(R.id.save_button).performClick();
        run(500);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        String id = KKAccountManager.getInstance().getUserInfo(main).getId();
        assertEquals(name, server.store().user(Long.parseLong(id)).get("nickname").getAsString());
    }
}
