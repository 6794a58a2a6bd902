package com.cyvetec.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetec.comic.account.EditProfileActivity;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.ui.MainActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    /** Opens MainActivity on its profile tab. */
    static Activity openProfileTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        run(1000);
        return main;
    }

    /** Signs the user in on the server and in the app, as the sign-in screen leaves it. */
    static void signIn(long userId) {
        Context context = RuntimeEnvironment.getApplication();
        KKAccountManager.getInstance().storeCookie(context, server.store().signIn(userId));
        KKMHApp.initRestClient(KKAccountManager.getInstance().getCookie(context));
        SignUserInfo info = new Gson().fromJson(server.store().user(userId), SignUserInfo.class);
        KKAccountManager.getInstance().signIn(context, info);
    }

    static EditText editText(View view) {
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
    static void signInAs(Activity login, String account) {
        login.findViewById(R.id.login_qq).performClick();
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        editText(page.getWindow().getDecorView()).setText(account);
        page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signInEditProfileSignOut() {
        final Activity main = openProfileTab();
        final TextView name = (TextView) main.findViewById(R.id.profile_login_name);
        assertEquals("登录 / 注册", name.getText().toString());

        main.findViewById(R.id.profile_login_avatar).performClick();
        final Activity login = follow(main);
        assertTrue(login instanceof LoginActivity);
        signInAs(login, "qq-reader");
        runUntil(() -> login.isFinishing());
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
        main.findViewById(R.id.profile_news).performClick();
        assertTrue(follow(main) instanceof LoginActivity);
    }
}
