/*
 * Covers the message screen reached from the profile tab: a reply to the signed-in user's comment
 * raises an unread count, is listed with its comic, and can be answered. After a recreate, the
 * row's reply menu is closed but can be opened again. A second test stops the stub server
 * mid-session and checks that a reload ends its spinner with the network error toast.
 */
package com.cyvetec.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cyvetec.comic.ui.MsgActivity;
import com.cyvetec.comic.ui.ReplyActivity;
import com.cyvetec.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTestBase {

    @Test
    public void replyListedAndAnswered() {
        signInAs(2001);
        server.store().addReply(7007, 2002, "同感，快递少女最帅！"); // on 2001's comment on comic 10009
        Activity main = ProfileTest.openProfileTab();
        run(1000);
        // The reply stored on the server shows as an unread count on the profile tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.news_count).getVisibility());

        main.findViewById(R.id.profile_news).performClick();
        // The count hides on the click itself, before the message screen is followed.
        assertEquals(View.GONE, main.findViewById(R.id.news_count).getVisibility());
        Activity msg = follow(main);
        assertTrue(msg instanceof MsgActivity);
        run(1500);
        View row = ProfileTest.row(msg.getWindow().getDecorView(), "同感，快递少女最帅！");
        assertTrue(texts(row).contains("第1话 初遇"));

        row.findViewById(R.id.btn_reply).performClick();
        final Activity reply = follow(msg);
        assertTrue(reply instanceof ReplyActivity);
        ((EditText) reply.findViewById(R.id.reply_dialog_edittext)).setText("谢谢支持");
        reply.findViewById(R.id.reply_dialog_send).performClick();
        runUntil(() -> reply.isFinishing());
        // The answer is stored as a comment on the same comic 10009.
        assertTrue(server.store().commentsOfComic(10009).stream().anyMatch(c -> "谢谢支持".equals(c.content)));

        // The row's menu closes when the screen turns; opened again, it answers its reply.
        ActivityController<MsgActivity> turned = Robolectric.buildActivity(MsgActivity.class).setup();
        run(1500);
        ProfileTest.row(turned.get().getWindow().getDecorView(), "同感，快递少女最帅！").findViewById(R.id.comment_reply_container).performClick();
        run(200);
        turned.recreate();
        run(200);
        DialogFragment menu = (DialogFragment) turned.get().getFragmentManager().findFragmentByTag("comment_reply_dialog");
        // After recreation the menu may be gone, may lack a dialog, or may be hidden; any of these
        // counts as closed.
        assertTrue(menu == null || menu.getDialog() == null || !menu.getDialog().isShowing());
        ProfileTest.row(turned.get().getWindow().getDecorView(), "同感，快递少女最帅！").findViewById(R.id.comment_reply_container).performClick();
        run(200);
        menu = (DialogFragment) turned.get().getFragmentManager().findFragmentByTag("comment_reply_dialog");
        // The menu is found again by its tag after the second click; its reply entry starts
        // ReplyActivity.
        press(text(menu.getDialog().getWindow().getDecorView(), "回复"));
        run(200);
        assertEquals(ReplyActivity.class.getName(), Shadows.shadowOf(turned.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverStoppedStopsSpinner() throws Exception {
        signInAs(2001);
        ActivityController<MsgActivity> controller = Robolectric.buildActivity(MsgActivity.class).setup();
        run(1000);
        int port = server.port();
        // The port is kept so the finally block brings the server back at the same address,
        // whether or not the assertions pass.
        server.stop();
        try {
            // A push click reopens the screen, which reloads with the spinner on.
            controller.newIntent(new Intent(controller.get(), MsgActivity.class));
            SwipeRefreshLayout spinner = (SwipeRefreshLayout) controller.get().findViewById(R.id.swipe_refresh_layout);
            // The spinner is on right after the intent, before any answer could arrive.
            assertTrue(spinner.isRefreshing());
            runUntil(() -> !spinner.isRefreshing());
            assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
        } finally {
            server = StubServer.start(port);
        }
    }
}
