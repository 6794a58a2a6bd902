/*
 * Static helpers that launch the app's screens with the extras each screen expects, plus a
 * random-integer helper. Each launcher ends without starting anything when its context is null,
 * then builds an explicit Intent, fills named extras and starts it. The two report launchers also
 * stop unless UserUtil confirms a login. openComicDetail, openTopicDetailTracked and
 * openMainActivity set FLAG_ACTIVITY_NEW_TASK, which Android needs when starting from a
 * non-Activity context such as the application instance the comic dialog passes.
 */
package com.cyvetec.comic.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.AuthorActivity;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.ReplyActivity;
import com.cyvetec.comic.ui.SearchActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;
import com.cyvetec.comic.ui.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

public class CommonUtil {
    public static void startReplyActivity(Context ctx, long comicId, String title, boolean fullScreen, boolean replyType, int position){
        if (ctx == null){
            return;
        }
        Intent intent = new Intent(ctx,ReplyActivity.class);
        intent.putExtra("comment_id", comicId);
        intent.putExtra("comment_user_name", title);
        intent.putExtra("need_full_screen", fullScreen);
        intent.putExtra("trigger_page",position);
        // Only an Activity can start for a result, so a reply from any other context falls back to
        // a plain start with no result. The request code is fixed at 0.
        if (replyType && ctx instanceof Activity) {
            ((Activity)ctx).startActivityForResult(intent, 0);
        } else {
            ctx.startActivity(intent);
        }
    }
    public static void openComicDetail(Context ctx,long comicId,String title){
        if (ctx == null)
            return;

        Intent intent = new Intent(ctx, ComicDetailActivity.class);
        // Needed because callers such as the comic dialog pass the application instance rather
        // than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("comic_id", comicId);
        intent.putExtra("comic_title", title);
        ctx.startActivity(intent);
    }
    public static void openTopicDetail(Context ctx,long topicId){
        if (ctx == null)
            return;
        // The empty tag makes openTopicDetailTracked skip the analytics event.
        openTopicDetailTracked(ctx, topicId, "");
    }
    private static void openTopicDetailTracked(Context ctx,long topicId, String eventTag) {
        if (ctx == null)
            return;

        if (!TextUtils.isEmpty(eventTag)){
            MobclickAgent.onEvent(ctx, eventTag);
        }
        Intent intent = new Intent(ctx, TopicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topic_id", topicId);
        ctx.startActivity(intent);
    }
    public static void openUserAgreement(Context context) {
        if (context == null)
            return;

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_title", context.getString(R.string.register_user_agreement_2));
        intent.putExtra("webview_url", "http://www.comicsite.example/anim/protocol.html");
        intent.putExtra("cover_img_url", "");
        intent.putExtra("need_share", false);
        context.startActivity(intent);
    }
    public static void openComicReport(Context context, long commentId)
    {
        if (context == null)
            return;
        if(!UserUtil.checkLoggedIn(context))
        {
            return;
        }

        // Runs only after the login check passes; the user id and the comment id both become
        // segments of the report page path.
        Long userId = Long.valueOf(KKAccountManager.getInstance().getUserInfo(context).getId());

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_title", UIUtil.getString(R.string.reporton_title));
        intent.putExtra("webview_url", "http://www.comicsite.example/comics/comment/reporton/" + commentId + "/" + userId);
        intent.putExtra("cover_img_url", "");
        intent.putExtra("need_share", false);
        intent.putExtra("is_track", false);
        context.startActivity(intent);
    }
    public static void openFeedReport(Activity ctx,Feed feed){
        if (ctx == null)
            return;
        if(!UserUtil.checkLoggedIn(ctx))
        {
            return;
        }

        if(feed == null)return;

        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("webview_title", UIUtil.getString(R.string.reporton_title));
        intent.putExtra("webview_url", "http://www.comicsite.example/comics/feed/reporton");
        intent.putExtra("cover_img_url", "");
        intent.putExtra("need_share", false);
        intent.putExtra("is_track", false);

        // The feed summary reaches the web page as a ContentValues extra under "_action_data_",
        // with the id as text and image presence as 1 or 0.
        ContentValues cv = new ContentValues();
        cv.put("feed_id", "" + feed.getId());
        cv.put("feed_image", feed.hasImage() ? 1 : 0);
        String contentText = feed.getContentText();
        if(contentText != null) {
            // Text longer than 100 characters is cut to its first 100 plus an ellipsis, so 150
            // characters become 103; null text becomes empty.
            if(contentText.length() > 100) {
                contentText = contentText.substring(0, 100) + "...";
            }
        } else {
            contentText = "";
        }
        cv.put("feed_text", contentText);
        // A feed without a user sends an empty nickname instead of throwing.
        cv.put("feed_nickname", feed.getUser() == null ? "" : feed.getUser().getNickname());
        intent.putExtra("_action_data_", cv);
        ctx.startActivity(intent);
    }
    public static void startLoginIfNeeded(Context ctx){
        if (ctx == null)
            return;

        // Opens login only when UserUtil reports no logged-in user; otherwise nothing happens.
        if (!UserUtil.isLoggedIn(ctx)){
            Intent intent = new Intent();
            intent.setClass(ctx, LoginActivity.class);
            ctx.startActivity(intent);
        }
    }
    /**
     * Same check as startLoginIfNeeded, but the caller's onActivityResult receives reqCode; when
     * the user is already logged in, no result ever arrives.
     */
    public static void startLoginForResult(Activity ctx, int reqCode){
        if (ctx == null)
            return;

        if (!UserUtil.isLoggedIn(ctx)){
            Intent intent = new Intent();
            intent.setClass(ctx, LoginActivity.class);
            ctx.startActivityForResult(intent, reqCode);
        }
    }
    public static void openSearch(Context ctx, int tabNo){
        if (ctx == null)
            return;

        Intent intent = new Intent();
        intent.setClass(ctx, SearchActivity.class);
        intent.putExtra("key_search_tab", tabNo);
        ctx.startActivity(intent);
    }
    // Returns a random value in [min, max)
    public static int randomInt(int min, int max) {
        // Math.random lies in [0, 1), so randomInt(8, 20) scales to [8, 20) and the int cast
        // truncates to 8..19. Equal bounds always give min.
        return (int)(Math.random() * (max - min) + min);
    }
    public static void openWeekRank(Context ctx){
        if (ctx == null)
            return;

        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("webview_title", ctx.getResources().getString(R.string.all_week_rank));
        intent.putExtra("webview_url", "http://www.comicsite.example/webapp/total_list_new.html");
        intent.putExtra("cover_img_url", "");
        intent.putExtra("need_share", false);
        ctx.startActivity(intent);
    }
    public static void openMainActivity(Context ctx) {
        if (ctx == null)
            return;

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
    public static void openAuthorPage(Context ctx, User user){
        // A null user ends here; a null context is caught inside openAuthor.
        if (user == null)
            return;
        openAuthor(ctx, user.getId(), user.getGrade());
    }
    public static void openAuthor(Context ctx, long authorId, String userGrade){
        if (ctx == null)
            return;

        Intent intent = new Intent();
        intent.setClass(ctx, AuthorActivity.class);
        intent.putExtra("key_author_id",authorId);
        // True only for grade "1"; a null grade gives false because equals is called on the
        // literal.
        intent.putExtra("key_is_v_user", "1".equals(userGrade));
        ctx.startActivity(intent);
    }
}
