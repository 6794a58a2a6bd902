/*
 * Carries out feed actions started from the UI: liking and unliking feeds, following and
 * unfollowing authors, and deleting comments after a confirmation dialog. Each action first builds
 * a tracking string from a KKTrackAgent event model and sends it along with the REST request. On
 * the reply it re-enables the view where one was disabled and shows toasts. It also dispatches a
 * NotifyManager event: 1 for a like change, 4 for a follow change, 6 for a deleted comment. The
 * track builders fill the model, serialize it with the current user id, falling back to
 * Client.identity, and then remove that model from the agent. All callbacks do nothing once the
 * activity has finished.
 */
package com.cyvetec.comic.business.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.fragment.ConfirmDialog;
import com.cyvetec.comic.ui.view.PageLikeAnimation;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.FavAuthorModel;
import com.cyvetec.library.tracker.entity.LikeFeedModel;
import com.cyvetec.library.tracker.entity.RemoveCommentModel;
import com.cyvetec.library.tracker.entity.RemoveFavAuthorModel;
import com.cyvetec.library.tracker.entity.RemoveLikeFeedModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 动态管理类
 */
public final class FeedManager {

    /**
     * 删除评论的确认框
     */
    public static void confirmDeleteComment(final Activity activity, final long feedId, final Comment comment, FragmentManager fm, final String triggerPage) {
        // The show tag below includes SystemClock.uptimeMillis, so each dialog gets a different
        // name.
        ConfirmDialog.Builder builder = ConfirmDialog.Builder.with(fm);
        builder.setMessage(R.string.confirm_delete)
                .setClickListener(new ConfirmDialog.AlertDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Only the comment id identifies what is deleted; feedId is used for
                        // tracking and for the notification event.
                        deleteFeedComment(activity, feedId, comment.getId(), triggerPage);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show("delete_feed_comment_" + SystemClock.uptimeMillis());
    }

    /**
     * Builds the reply handler for both directions, where like is the state being requested. On
     * failure it re-enables the view and shows the matching like or unlike failure toast, followed
     * by the error detail.
     */
    private static Callback<EmptyDataResponse> createLikeCallback(final Activity activity, final Feed feed, final View view, final ImageView likeIcon, final TextView likeCountView, final boolean like, final int position) {
        return new Callback<EmptyDataResponse>() {
            @Override
            public void success(EmptyDataResponse result, Response response) {
                onLikeResult(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                if (!Utility.isActivityFinished(activity)) {
                    view.setEnabled(true);
                    UIUtil.showToast(activity, UIUtil.getString(like ? R.string.like_failed : R.string.unlike_failed));
                    RetrofitErrorUtil.showRetrofitError(activity, error);
                }
            }

            public void onLikeResult(EmptyDataResponse result, Response response) {
                if(!Utility.isActivityFinished(activity)) {
                    view.setEnabled(true);
                    if(!RetrofitErrorUtil.showModelError(activity, result)) {
                        // The new count is derived from the feed's count before the request, not
                        // read from the server. For example, liking at 10 gives 11 and unliking at
                        // 10 gives 9. The local feed changes only after the server reports no
                        // error.
                        long likeCount = like ? feed.getLikesCount() + 1L : feed.getLikesCount() - 1L;
                        feed.setLike(like);
                        feed.setLikesCount(likeCount);
                        likeIcon.setImageResource(like ? R.drawable.ic_home_praise_pressed : R.drawable.ic_home_praise_normal);
                        likeIcon.startAnimation(new PageLikeAnimation(false, 1.8F, 0.8F, 1.0F));
                        likeCountView.setText("" + likeCount);
                        // Event 1 carries the list position and the updated feed so listeners can
                        // refresh that row.
                        NotifyManager.getInstance().dispatchNotify(1, Integer.valueOf(position), feed);
                    }

                }
            }
        };
    }

    public static void toggleLike(final Activity activity, final Feed feed, final View view, final ImageView likeIcon, final TextView likeCountView, final int position, int triggerPage) {
        // The view stays disabled until the callback re-enables it, which blocks repeat taps while
        // a request is in flight.
        view.setEnabled(false);
        // The feed's current state picks the direction: a liked feed sends unlike with like set to
        // false, otherwise like with true.
        if (feed.isLike()) {
            KKMHApp.getRestClient().unlikeFeed(feed.getId(), buildUnlikeFeedTrackData(feed,triggerPage), createLikeCallback(activity, feed, view, likeIcon, likeCountView, false, position));
        } else {
            KKMHApp.getRestClient().likeFeed(feed.getId(), buildLikeFeedTrackData(feed, triggerPage), createLikeCallback(activity, feed, view, likeIcon, likeCountView, true, position));
        }
    }

    public static void subscribeAuthor(final Activity activity, final boolean subscribe, String source, final User user, final View view, final int triggerPage, Feed feed) {
        // With a null user nothing happens and the view stays enabled.
        if(user != null) {
            view.setEnabled(false);
            // 1 means follow and 0 means unfollow; the same value goes to the tracking builder and
            // to notification event 4.
            final int type = subscribe ? 1 : 0;
            KKMHApp.getRestClient().subscribeAuthor(type, source, "" + user.getId(), buildFavAuthorTrackData(type, triggerPage, user, feed), new Callback<EmptyDataResponse>() {
                @Override
                public void success(EmptyDataResponse result, Response response) {
                    onSubscribeResult(result, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    if(!Utility.isActivityFinished(activity)) {
                        view.setEnabled(true);
                        UIUtil.showToast(activity, UIUtil.getString(subscribe ? R.string.subscribe_failure : R.string.cancel_subscribe_failure));
                        RetrofitErrorUtil.showRetrofitError(activity, error);
                    }
                }

                public void onSubscribeResult(EmptyDataResponse result, Response response) {
                    if(!Utility.isActivityFinished(activity)) {
                        view.setEnabled(true);
                        if(!RetrofitErrorUtil.showModelError(activity, result)) {
                            UIUtil.showToast(activity, UIUtil.getString(subscribe?R.string.subscribe_success:R.string.cancel_subscribe_success));
                            // Event 4 carries the follow type and the author's id.
                            NotifyManager.getInstance().dispatchNotify(4, Integer.valueOf(type), Long.valueOf(user.getId()));
                        }

                    }
                }
            });
        }
    }

    static void deleteFeedComment(final Activity activity, final long feedId, final long commentId, String triggerPage) {
        KKMHApp.getRestClient().deleteComment(commentId, 1, buildRemoveCommentTrackData(feedId, triggerPage), new Callback<EmptyDataResponse>() {
            @Override
            public void success(EmptyDataResponse result, Response response) {
                onDeleteResult(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                if (!Utility.isActivityFinished(activity)) {
                    UIUtil.showToast(activity, UIUtil.getString(R.string.delete_fail));
                    RetrofitErrorUtil.showRetrofitError(activity, error);
                }
            }

            public void onDeleteResult(EmptyDataResponse result, Response response) {
                // The success toast and event 6 appear only when the activity is alive and no
                // model error was shown. No view is disabled or re-enabled on this path.
                if(!Utility.isActivityFinished(activity) && !RetrofitErrorUtil.showModelError(activity, result)) {
                    UIUtil.showToast(activity, UIUtil.getString(R.string.fav_delete_sucess));
                    NotifyManager.getInstance().dispatchNotify(6, Long.valueOf(feedId), Long.valueOf(commentId));
                }

            }
        });
    }


    /**
     * Builds the follow or unfollow tracking string. A type other than 0 or 1 fills no model and
     * returns "".
     */
    private static String buildFavAuthorTrackData(int type, int triggerPage, User author, Feed feed) {
        FavAuthorModel favAuthorModel;
        RemoveFavAuthorModel removeFavAuthorModel;
        String customData = "";
        if (type == 1) {
            //点击加关注时打点
            StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
            favAuthorModel = (FavAuthorModel) KKTrackAgent.getInstance().getModel(EventType.FavAuthor);

            favAuthorModel.TriggerPage = getTriggerPageName(triggerPage);
            // The author-home tab is recorded only when the action came from the author home page
            // (code 0).
            if (triggerPage == 0)
                favAuthorModel.AuthorHomePageTab = "动态";
            //如果是作者信息不为空则统计
            if (author != null) {
                favAuthorModel.AuthorID = author.getId();
                favAuthorModel.NickName = author.getNickname();
            }

            if (feed != null) {
                favAuthorModel.FeedLikeNumber = feed.getLikesCount();
                favAuthorModel.FeedCommentNumber = feed.getCommentsCount();
                // When the feed has a user, its id and nickname override those of the author
                // argument; the fan count comes only from the feed's user.
                if (feed.getUser() != null) {
                    favAuthorModel.AuthorID = feed.getUser().getId();
                    favAuthorModel.NickName = feed.getUser().getNickname();
                    favAuthorModel.AuthorFansNumber = feed.getUser().getFollowers();
                }
            }

            favAuthorModel.VCommunityTabName = stableStatusModel.tabVCommunity;

            // A logged-out user has an empty id, so Client.identity is sent as both the user id
            // and the identity.
            String userId = KKAccountManager.getInstance().getUserInfo(KKMHApp.getInstance()).getId();
            if (TextUtils.isEmpty(userId)) {
                userId = Client.identity;
            }
            customData = KKTrackAgent.getInstance().createServerTrackData(favAuthorModel, userId, Client.identity);
            // The model is removed only after it has been serialized, so the string returned
            // already holds its fields.
            KKTrackAgent.getInstance().removeModel(EventType.FavAuthor);
        } else {
            if (type == 0) {
                //点击减关注时打点
                removeFavAuthorModel = (RemoveFavAuthorModel) KKTrackAgent.getInstance().getModel(EventType.RemoveFavAuthor);
                removeFavAuthorModel.TriggerPage = getTriggerPageName(triggerPage);

                //如果是作者信息不为空则统计
                if (author != null) {
                    removeFavAuthorModel.AuthorID = author.getId();
                    removeFavAuthorModel.NickName = author.getNickname();
                }

                if (feed != null) {
                    if (feed.getUser() != null) {
                        removeFavAuthorModel.AuthorID = feed.getUser().getId();
                        removeFavAuthorModel.NickName = feed.getUser().getNickname();
                        removeFavAuthorModel.AuthorFansNumber = feed.getUser().getFollowers();
                    }
                }

                String userId = KKAccountManager.getInstance().getUserInfo(KKMHApp.getInstance()).getId();
                if (TextUtils.isEmpty(userId)) {
                    userId = Client.identity;
                }
                customData = KKTrackAgent.getInstance().createServerTrackData(removeFavAuthorModel, userId, Client.identity);
                KKTrackAgent.getInstance().removeModel(EventType.RemoveFavAuthor);
            }
        }
        return customData;
    }

    /**
     * Builds the like tracking string. The like and comment counts are the values before the
     * request, picture count is 0 when images is null, and length is 0 for empty text.
     */
    private static String buildLikeFeedTrackData(Feed feed, int triggerPage) {
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        LikeFeedModel likeFeedModel = (LikeFeedModel) KKTrackAgent.getInstance().getModel(EventType.LikeFeed);

        likeFeedModel.TriggerPage = getTriggerPageName(triggerPage);

        likeFeedModel.VCommunityTabName = stableStatusModel.tabVCommunity;
        if (feed != null) {
            likeFeedModel.FeedLikeNumber = feed.getLikesCount();
            likeFeedModel.FeedCommentNumber = feed.getCommentsCount();
            likeFeedModel.AuthorID = feed.getUserId();
            if (feed.getUser() != null){
                likeFeedModel.NickName = feed.getUser().getNickname();
            }

            likeFeedModel.FeedID = String.valueOf(feed.getId());
            likeFeedModel.PicNumber = feed.getImages() == null ? 0 : feed.getImages().length;
            likeFeedModel.FeedLength = TextUtils.isEmpty(feed.getContentText()) ? 0 : feed.getContentText().length();
        }

        String userId = KKAccountManager.getInstance().getUserInfo(KKMHApp.getInstance()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String customData = KKTrackAgent.getInstance().createServerTrackData(likeFeedModel, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.LikeFeed);
        return customData;
    }

    /**
     * Same as the like builder but fills the RemoveLikeFeed model, again recording the counts from
     * before the request.
     */
    private static String buildUnlikeFeedTrackData(Feed feed, int triggerPage) {
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        RemoveLikeFeedModel removeLikeFeedModel = (RemoveLikeFeedModel) KKTrackAgent.getInstance().getModel(EventType.RemoveLikeFeed);

        removeLikeFeedModel.TriggerPage = getTriggerPageName(triggerPage);

        removeLikeFeedModel.VCommunityTabName = stableStatusModel.tabVCommunity;
        if (feed != null) {
            removeLikeFeedModel.FeedLikeNumber = feed.getLikesCount();
            removeLikeFeedModel.FeedCommentNumber = feed.getCommentsCount();
            removeLikeFeedModel.AuthorID = feed.getUserId();
            if (feed.getUser() != null){
                removeLikeFeedModel.NickName = feed.getUser().getNickname();
            }

            removeLikeFeedModel.FeedID = String.valueOf(feed.getId());
            removeLikeFeedModel.PicNumber = feed.getImages() == null ? 0 : feed.getImages().length;
            removeLikeFeedModel.FeedLength = TextUtils.isEmpty(feed.getContentText()) ? 0 : feed.getContentText().length();
        }

        String userId = KKAccountManager.getInstance().getUserInfo(KKMHApp.getInstance()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String customData = KKTrackAgent.getInstance().createServerTrackData(removeLikeFeedModel, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveLikeFeed);
        return customData;
    }

    /**
     * Maps page codes 0, 1 and 2 to page names; any other code gives "".
     */
    private static String getTriggerPageName(int triggerPage) {
        String triggerPageName = "";
        switch (triggerPage) {
            case 0:
                triggerPageName = "AuthorHomePage";
                break;
            case 1:
                triggerPageName = "FeedPage";
                break;
            case 2:
                triggerPageName = "VCommunityPage";
                break;
            default:
                break;
        }
        return triggerPageName;
    }

    /**
     * Unlike the other builders, this one takes the trigger page as a ready string and stores it
     * unmapped, alongside the feed id as text.
     */
    public static String buildRemoveCommentTrackData(long feedId, String triggerPage) {
        RemoveCommentModel removeCommentModel = (RemoveCommentModel) KKTrackAgent.getInstance().getModel(EventType.RemoveComment);
        removeCommentModel.TriggerPage = triggerPage;
        removeCommentModel.FeedID = String.valueOf(feedId);
        String userId = KKAccountManager.getInstance().getUserInfo(KKMHApp.getInstance()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String customData = KKTrackAgent.getInstance().createServerTrackData(removeCommentModel, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveComment);
        return customData;
    }
}
