/*
 * Shows one comic as a scrolling list of its detail and comments, with a header that slides away
 * and a bottom bar that turns into a comment box. The comic id from the intent drives loading: a
 * stored copy is shown first, then the network detail replaces it, is saved locally and as topic
 * history, and starts the comment fetch that fills the adapter. Likes, favourites, comments,
 * comment likes and previous/next call the REST client with a tracking string built from the
 * current comicDetail, and successful like and favourite replies update comicDetail and the
 * affected views. Comment additions and removals, topic favourites and cache progress arrive
 * through listeners registered in onCreate and removed in onDestroy. Scroll callbacks decide when
 * the header hides, and read time is measured from onResume to onPause.
 */
package com.cyvetec.comic.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.sharesdk.framework.ShareSDK;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.ComicModel;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.PriorityDialogManager;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.model.API.CommentResponse;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.share.ShareManager;
import com.cyvetec.comic.ui.adapter.ComicDetailAdapter;
import com.cyvetec.comic.ui.listener.OnClickListener;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UmengAnalyticsHelper;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.CommentComicModel;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.FavComicModel;
import com.cyvetec.library.tracker.entity.LastComicModel;
import com.cyvetec.library.tracker.entity.LikeComicCommentModel;
import com.cyvetec.library.tracker.entity.LikeComicModel;
import com.cyvetec.library.tracker.entity.NextComicModel;
import com.cyvetec.library.tracker.entity.ReadAllComicCommentsModel;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.entity.RemoveComicCommentLikeModel;
import com.cyvetec.library.tracker.entity.RemoveFavComicModel;
import com.cyvetec.library.tracker.entity.RemoveLikeComicModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.AdapterLinearLayout;
import com.cyvetec.library.ui.view.supertoasts.SuperActivityToast;
import com.umeng.analytics.MobclickAgent;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Implements the scroll callbacks so the recycler view reports scroll and touch events here, and
 * OnBindLikeListener so the adapter can hand over its like button listener.
 */
public class ComicDetailActivity extends GestureBaseActivity implements ObservableScrollViewCallbacks, ComicDetailAdapter.OnBindLikeListener {
    /**
     * Tag for the scroll logs, which are written only when LogUtil.DEBUG is set.
     */
    private static final String logTag = ComicDetailActivity.class.getSimpleName();
    /**
     * The annotated fields below are filled by the view injector when ButterKnife.inject runs in
     * onCreate, which is why they are package-visible rather than private.
     */
    @InjectView(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @InjectView(R.id.header_back)
    RelativeLayout mHeaderBack;
    @InjectView(R.id.header_title)
    TextView mTitleTv;
    @InjectView(R.id.action_enter_topic)
    TextView mTopicBtn;
    @InjectView(R.id.recyclerView)
    ObservableRecyclerView recyclerView;
    @InjectView(R.id.comic_below)
    RelativeLayout mBelowLayout;
    @InjectView(R.id.comment_edit_layout)
    RelativeLayout mCommentEditLayout;
    @InjectView(R.id.comment_share)
    TextView mShareButton;
    @InjectView(R.id.comment_count_layout)
    RelativeLayout mCommentMoreLayout;
    @InjectView(R.id.comment_send_layout)
    RelativeLayout mSendLayout;
    @InjectView(R.id.comment_edit)
    EmojiconEditText mCommentEdit;
    @InjectView(R.id.comic_comment_count)
    TextView commentCountTV;
    @InjectView(R.id.toolbar_divider)
    View mDividerLine;
    @InjectView(R.id.bg_comment)
    View mCommentBG;
    /**
     * Starts as an empty response so getters work before any load. bindComicDetail replaces it;
     * the adapter got this first instance in its constructor and gets later ones only through
     * setData, so replacing the field alone does not change what the adapter shows.
     */
    ComicDetailResponse comicDetail = new ComicDetailResponse();
    /**
     * Read from the intent, -1 when the extra is missing; used to match notifications, to discard
     * stale detail replies and as ComicID in tracking.
     */
    long comicId;
    String comicTitle;
    /**
     * True while a header show or hide animation runs; onUpOrCancelMotionEvent ignores gestures
     * during that time.
     */
    boolean isAnimating = false;
    /**
     * Taken from the intent and passed on unchanged when the previous or next comic is opened.
     */
    boolean skipTopPosition;
    /**
     * Non-cancellable dialog shown while a comment post is in flight, dismissed in both callbacks.
     */
    private ProgressDialog progressDialog;
    private boolean shareDisabled = false;
    /**
     * Empty list given to the adapter at construction; loaded comments reach the adapter through
     * setData instead of this list.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    ComicDetailAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Latches true once scrollLength has been nonzero.
     */
    private boolean hasScrolled;
    /**
     * Position from the previous onScrollChanged, the base for the next delta.
     */
    private int lastScrollY;
    /**
     * Signed distance summed while b2 is set, reset on touch down and when b is set; a value near
     * zero on release marks a tap.
     */
    private int scrollLength;
    /**
     * Record saved by saveTopicHistory after a matching load; cleared in onNewIntent.
     */
    private TopicHistoryModel topicHistory;
    /**
     * Given by the adapter through bindLikeListener; null until then, which is why toggleLike
     * checks it.
     */
    ComicDetailAdapter.OnLikeBtnClickListener likeBtnClickListener;
    InputMethodManager inputMethodManager;
    /**
     * Whether cached content is ready, pushed to the adapter with setCached; set from
     * CacheTaskModel in onCreate and then from each cache listener callback.
     */
    boolean isCacheTaskValid = false;
    private SuperActivityToast toast;
    // Check if user has scrolled to the bottom.
    boolean reachedBottom = false;
    /**
     * Time of the last onScrollChanged; a release is treated as a tap on the header only when more
     * than 1000 ms have passed since it.
     */
    private long lastScrollTime;


    /* user events */

    private NotifyManager.NotifyListener commentAddListener = new NotifyManager.NotifyListener() {
        // commentAddListener handles type 3, which postComment dispatches with (comicId, comment);
        // notifications for other comics are ignored.
        @Override
        public int getNotifyType() {
            return 3;
        }

        @Override
        public void onNotify(Object... data) {
            if (data == null || data.length < 2) return;
            // comicId is boxed to Long when passed through the Object varargs of dispatch, so this
            // instanceof check matches the value postComment sends.
            if (data[0] instanceof Long && ((Long) data[0]).longValue() == comicId) {
                if (data[1] instanceof Comment) {
                    Comment comment = (Comment) data[1];
                    if (adapter != null) {
                        adapter.addComment(comment);
                        // Scrolls so that the new last item, index getCount() - 1, comes into
                        // view.
                        UIUtil.scrollToPositionFromEnd(recyclerView, layoutManager, adapter.getCount() - 1);
                    }

                    // bump up comment count
                    if (comicDetail != null) {
                        // The stored count is raised first so the label and later tracking events
                        // read the same number, e.g. 12 becomes 13.
                        comicDetail.setCommentsCount(comicDetail.getComments_count() + 1);
                        commentCountTV.setText(UIUtil.formatCount(comicDetail.getComments_count()));
                    }
                }
            }
        }
    };

    private NotifyManager.NotifyListener commentRemoveListener = new NotifyManager.NotifyListener() {
        // commentRemoveListener handles type 7, with the comic id in data[0] and the removed
        // comment's id as a Long in data[1].
        @Override
        public int getNotifyType() {
            return 7;
        }

        @Override
        public void onNotify(Object... data) {
            if (data == null || data.length < 2) return;
            if (data[0] instanceof Long && ((Long) data[0]).longValue() == comicId) {
                if (data[1] instanceof Long) {
                    long commentId = ((Long) data[1]).longValue();
                    if (adapter != null) {
                        adapter.removeComment(commentId);
                    }

                    // bump down comment count
                    if (comicDetail != null) {
                        // Mirrors the add path: the stored count drops by one, e.g. 13 to 12, and
                        // the label is redrawn from it.
                        comicDetail.setCommentsCount(comicDetail.getComments_count() - 1);
                        commentCountTV.setText(UIUtil.formatCount(comicDetail.getComments_count()));
                    }
                }
            }
        }
    };

    private NotifyManager.NotifyListener topicFavListener = new NotifyManager.NotifyListener() {
        // topicFavListener handles type 5, with an Integer flag in data[0] and the topic id as a
        // Long in data[1], matched against the loaded detail's topic.
        @Override
        public int getNotifyType() {
            return 5;
        }

        @Override
        public void onNotify(Object... data) {
            if (data != null && data.length >= 2) {
                if (data[1] instanceof Long && ((Long)data[1]).longValue() == comicDetail.getTopicId()) {
                    if (data[0] instanceof Integer) {
                        // Only the value 1 counts as favourite; any other integer clears the flag.
                        boolean fav = ((Integer) data[0]).intValue() == 1;
                        // update the topic's favourite state
                        if (comicDetail.getTopic() != null) {
                            comicDetail.getTopic().setIsFavourite(fav);
                        }
                    }
                }
            }
        }
    };

    /**
     * 缓存列表更新监听器
     */
    private KKCacheManager.UIListener cacheListener = new KKCacheManager.UIListener() {
        // The progress numbers are ignored; only whether cacheStatus equals 4 sets the cached
        // flag, and it is sent to the adapter again on every callback.
        @Override
        public void onProgress(int cacheStatus, int cacheProgress, int cacheMax) {
            isCacheTaskValid = cacheStatus == 4;
            if (adapter != null) {
                adapter.setCached(isCacheTaskValid);
            }
        }
    };

    /**
     * One listener for the header, the bottom bar and the comment overlay, dispatched by the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.header_back:
                    finish();
                    break;
                case R.id.action_enter_topic: {
                    // Fills the ReadTopic tracking model before leaving; the topic page opens only
                    // when the loaded detail has a topic.
                    ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                    model.ComicID = comicId;
                    model.ComicName = comicTitle;
                    model.TriggerPage = "ComicPage";
                    if (comicDetail != null) {
                        model.TriggerOrderNumber = comicDetail.getSerial_no();
                    }
                    MobclickAgent.onEvent(ComicDetailActivity.this, "Cartoon Detail_topic detail entrance");
                    if (comicDetail != null && comicDetail.getTopic() != null) {
                        CommonUtil.openTopicDetail(ComicDetailActivity.this, comicDetail.getTopic().getId());
                    }
                }
                    break;
                case R.id.header_title:
                    // Tapping the title smooth-scrolls the list back to its first item.
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                    break;
                case R.id.bg_comment:
                    // go to non-input mode
                    clearViewFocus(mCommentEdit);
                    break;
                case R.id.comment_share:
                    MobclickAgent.onEvent(ComicDetailActivity.this, "Cartoon Detail_bottom bar_share");
                    share();
                    break;
                case R.id.comment_count_layout:
                    // ComicID starts as the intent id and is overwritten with the detail's id,
                    // together with the other detail fields, when a detail is present.
                    ReadAllComicCommentsModel model = (ReadAllComicCommentsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAllComicComments);
                    model.TriggerPage = "ComicPage";
                    model.TriggerItem = 0;
                    model.ComicID = comicId;
                    if (comicDetail != null) {
                        model.ComicID = comicDetail.getId();
                        model.ComicName = comicDetail.getTitle();
                        model.ComicOrderNumber = comicDetail.getSerial_no();
                        if (comicDetail.getTopic() != null && comicDetail.getTopic().getUser() != null) {
                            model.AuthorID = comicDetail.getTopic().getUser().getId();
                            model.NickName = comicDetail.getTopic().getUser().getNickname();
                        }
                        model.LikeNumber = comicDetail.getLikes_count();
                        model.CommentNumber = comicDetail.getComments_count();
                    }
                    MobclickAgent.onEvent(ComicDetailActivity.this, "Cartoon Detail_bottom bar_comment");
                    openCommentList();
                    break;
                // The send layout is clickable only in comment mode (see animateCommentMode), so
                // posting is reachable only from there.
                case R.id.comment_send_layout: {
                    MobclickAgent.onEvent(ComicDetailActivity.this, "cartoon_detail_bottom_bar_post");
                    postComment();
                }
                break;
            }
        }
    };

    /**
     * Focus on the comment field is the single switch for comment mode: gaining it enters the mode
     * and losing it leaves, whichever tap or call moved the focus.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean commentMode) {
            animateCommentMode(commentMode);
        }
    };

    /**
     * Cross-fades the share and comment-count buttons against the send button and swaps the edit
     * layout's width. ObjectAnimator.ofFloat with one value animates from the current alpha to
     * that value, so animateOutFrom is a target: 0 when entering comment mode, 1 when leaving,
     * with animateInFrom its opposite.
     */
    private void animateCommentMode(final boolean commentMode) {
        // animate out
        final int animateOutFrom = commentMode ? 0 : 1;
        // Comment mode uses the wider editing width; normal mode returns to the default edit
        // layout width.
        final int targetWidth = commentMode ?
                UIUtil.getDimensionPixelSize(R.dimen.comic_commentting_edit_width) :
                UIUtil.getDimensionPixelSize(R.dimen.comment_edit_layout_width);

        ObjectAnimator shareFadeOutAnimator = ObjectAnimator.ofFloat(mShareButton,"alpha", animateOutFrom);
        ObjectAnimator expandFadeOutAnimator = ObjectAnimator.ofFloat(mCommentMoreLayout,"alpha", animateOutFrom);

        float animateInFrom = animateOutFrom == 1 ? 0f : 1f;
        ObjectAnimator sendFadeInAnimator = ObjectAnimator.ofFloat(mSendLayout,"alpha", animateInFrom);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(shareFadeOutAnimator, expandFadeOutAnimator, sendFadeInAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // All three buttons are disabled while the fade runs, so a tap cannot reach a
                // half-visible button.
                mSendLayout.setEnabled(false);
                mShareButton.setEnabled(false);
                mCommentMoreLayout.setEnabled(false);

                if (!commentMode) {
                    // Leaving comment mode hides the keyboard right away; entering shows the
                    // overlay that, when tapped, clears focus and ends the mode.
                    inputMethodManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);

                } else {
                    mCommentBG.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Outside comment mode the send button is removed from layout; clickability is
                // then split so only the buttons that are visible respond.
                mSendLayout.setVisibility(commentMode?View.VISIBLE:View.GONE);

                // reset
                mSendLayout.setEnabled(true);
                mShareButton.setEnabled(true);
                mCommentMoreLayout.setEnabled(true);
                mSendLayout.setClickable(commentMode);
                mShareButton.setClickable(!commentMode);
                mCommentMoreLayout.setClickable(!commentMode);

                RelativeLayout.LayoutParams targetLayoutParams = (RelativeLayout.LayoutParams)mCommentEditLayout.getLayoutParams();
                targetLayoutParams.width = targetWidth;

                // The keyboard opens only after the fade ends, and the overlay is hidden only
                // then, so it keeps catching taps during the exit animation.
                if (commentMode) {
                    inputMethodManager.showSoftInput(mCommentEdit, 0);
                } else {
                    mCommentBG.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    /**
     * Sends a like or an unlike for one comment, with its tracking string built before the
     * request; the reply only produces a toast or an error message, and the comment's own state is
     * not changed here.
     */
    private void toggleCommentLike(Comment comment, boolean like) {
        final long commentId = comment.getId();
        if (like) {
            KKMHApp.getRestClient().likeComment(commentId, buildLikeCommentTrack(comment), new Callback<EmptyDataResponse>() {
                @Override
                public void success(EmptyDataResponse emptyDataResponse, Response response) {
                    // The success toast is shown only when showModelError returns false for the
                    // reply.
                    if (!RetrofitErrorUtil.showModelError(ComicDetailActivity.this, emptyDataResponse)) {
                        Toast.makeText(ComicDetailActivity.this, R.string.comment_like_success, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitErrorUtil.showRetrofitError(ComicDetailActivity.this, error);
                }
            });
        } else {
            KKMHApp.getRestClient().unlikeComment(commentId, buildRemoveCommentLikeTrack(comment), new Callback<EmptyDataResponse>() {
                @Override
                public void success(EmptyDataResponse emptyDataResponse, Response response) {
                    if (!RetrofitErrorUtil.showModelError(ComicDetailActivity.this, emptyDataResponse)) {
                        Toast.makeText(ComicDetailActivity.this, R.string.cancel_comment_like_success, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitErrorUtil.showRetrofitError(ComicDetailActivity.this, error);
                }
            });
        }
    }

    /* Methods */
    public static void start(Context context, long comicId, String comicName, boolean skipTopPosition) {
        // Opens this screen for a comic; the extra keys must match those read in loadIntent, and
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context. Previous/next pass a
        // null name, so the header stays blank until the comment fetch sets the loaded title.
        Intent readActivity = new Intent(context, ComicDetailActivity.class);
        readActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        readActivity.putExtra("comic_id", comicId);
        readActivity.putExtra("comic_title", comicName);
        readActivity.putExtra("INTENT_READ_SKIP_TOP_POSITION", skipTopPosition);

        context.startActivity(readActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, and inject needs the inflated
        // layout, so these steps keep this order.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comic_detail);
        ShareSDK.initSDK(this);

        ButterKnife.inject(this);
        Timber.tag(ComicDetailActivity.class.getSimpleName());

        // Reset reaching bottom
        reachedBottom = false;

        mTitleTv.setOnClickListener(clickListener);
        mHeaderBack.setOnClickListener(clickListener);
        mTopicBtn.setOnClickListener(clickListener);
        mCommentBG.setOnClickListener(clickListener);

        // The dialog cannot be dismissed by the user; postComment shows it and both post callbacks
        // dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(UIUtil.getString(R.string.comment_ongoing));
        progressDialog.setCancelable(false);

        // Tells RecyclerView that adapter changes do not change its own size, so it does not
        // re-measure itself for them.
        recyclerView.setHasFixedSize(true);

        // This is where you can set what layout manager to use
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // animateCommentMode uses this manager to show and hide the keyboard once the focus
        // listener on the next line fires.
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mCommentEdit.setOnFocusChangeListener(focusChangeListener);

        // 实例化ComicDetailAdapter
        adapter = new ComicDetailAdapter(this, comicDetail, comments, new ComicDetailAdapter.CommentLikeListener() {

            // The adapter is built with the initial empty comicDetail and comments list plus
            // callbacks for comment likes, the favourite button, like/post/share, previous/next
            // and item scrolling.
            @Override
            public void onCommentLike(Comment comment, boolean like) {
                toggleCommentLike(comment, like);
            }
        }, new ComicDetailAdapter.TopicInfoViewHolderClickListener() {
            @Override
            public void onFavouriteClick(TextView favBtn) {
                MobclickAgent.onEvent(ComicDetailActivity.this, "Cartoon Detail_top_collect");
                toggleFavouriteIfLoggedIn(favBtn);
            }
        }, new ComicDetailAdapter.TopicDescriptionViewHolderClickListener() {

            @Override
            public void onLikeClick() {
                MobclickAgent.onEvent(ComicDetailActivity.this, "Cartoon Detail_like");
                toggleLike();
            }

            @Override
            public void onPostClick() {
                MobclickAgent.onEvent(ComicDetailActivity.this, "cartoon_detail_post");
                // Focusing the comment field switches the bottom bar into comment mode through
                // focusChangeListener.
                requestViewFocus(mCommentEdit);
            }

            @Override
            public void onShareClick() {
                MobclickAgent.onEvent(ComicDetailActivity.this, "cartoon_detail_share");
                share();
            }

            @Override
            public void onPreviousClick() {
                MobclickAgent.onEvent(ComicDetailActivity.this, "cartoon_detail_previousl_page");
                // A previous id of 0 means there is none; otherwise the leave event is sent and
                // read time closed before the previous comic opens.
                if (comicDetail.getPrevious_comic_id() != 0) {
                    trackLastComic();
                    endReadTracking();
                    // The target's title is not known yet; the comment fetch for the new comic sets
                    // mTitleTv from the loaded detail.
                    ComicDetailActivity.start(ComicDetailActivity.this, comicDetail.getPrevious_comic_id(), null, ComicDetailActivity.this.skipTopPosition);
                } else {
                    UIUtil.showToast(ComicDetailActivity.this, R.string.first_comic);
                }
            }

            @Override
            public void onNextClick() {
                MobclickAgent.onEvent(ComicDetailActivity.this, "cartoon_detail_next_page");
                // Same as onPreviousClick for the next comic, with 0 again meaning there is none.
                if (comicDetail.getNext_comic_id() != 0) {
                    trackNextComic();
                    endReadTracking();
                    ComicDetailActivity.start(ComicDetailActivity.this, comicDetail.getNext_comic_id(), null, ComicDetailActivity.this.skipTopPosition);
                } else {
                    UIUtil.showToast(ComicDetailActivity.this, R.string.last_comic);
                }
            }

        }, new ComicDetailAdapter.OnItemScrollChange() {
            @Override
            public void onItemScroll(int endIndex) {
                // reachedBottom latches once the visible end index is within 3 of the image count:
                // with 20 images, endIndex 17 sets it (20 - 17 = 3) but 16 does not. It is sent as
                // ToBottom by endReadTracking and reset in onCreate and onNewIntent.
                if (!reachedBottom && comicDetail != null) {
                    int count = comicDetail.getImages() == null ? 0 : comicDetail.getImages().length;
                    if (count - endIndex <= 3) {
                        reachedBottom = true;
                    }
                }
            }
        });
        adapter.setAuthorItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout adapterLayout, View view, int position) {
                MobclickAgent.onEvent(ComicDetailActivity.this, "Cartoon Detail_author detail entrance");
                // The tapped position indexes the adapter's author list; a null result leaves the
                // tap with no effect.
                User author = (User) Utility.getListItem(adapter.getAuthors(), position);
                if (author != null) {
                    ReadAuthorHomePageModel model = (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadAuthorHomePage);
                    if (comicDetail != null) {
                        model.ComicID = comicDetail.getId();
                        model.ComicName = comicDetail.getTitle();
                        model.ComicOrderNumber = comicDetail.getSerial_no();
                        model.AuthorID = author.getId();
                        model.NickName = author.getNickname();
                        if (comicDetail.getTopic() != null) {
                            model.TopicID = comicDetail.getTopic().getId();
                            model.TopicName = comicDetail.getTopic().getTitle();
                        }
                    }
                    model.TriggerPage = "ComicPage";
                    model.TriggerOrderNumber = 0;
                    CommonUtil.openAuthorPage(ComicDetailActivity.this, author);
                }
            }
        });
        adapter.setClickListener(new OnClickListener() {
        });

        recyclerView.setScrollViewCallbacks(this);
        recyclerView.setAdapter(adapter);

        mCommentMoreLayout.setOnClickListener(clickListener);
        mShareButton.setOnClickListener(clickListener);
        mSendLayout.setOnClickListener(clickListener);
        // The four listeners registered here are removed in onDestroy, so the shared managers stop
        // calling this activity once it is destroyed.
        KKCacheManager.getInstance().addUIListener(cacheListener);
        NotifyManager.getInstance().addListener(commentAddListener);
        NotifyManager.getInstance().addListener(commentRemoveListener);
        NotifyManager.getInstance().addListener(topicFavListener);

        // The initial cached state comes from CacheTaskModel for the current time; later cache
        // callbacks overwrite it.
        isCacheTaskValid = CacheTaskModel.isCompleted(System.currentTimeMillis());
        adapter.setCached(isCacheTaskValid);

        // loadIntent must run first because both loads read comicId; the stored copy is bound
        // before the network request so content appears while the request is pending.
        loadIntent(getIntent());
        loadCachedDetail();
        loadComicDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reuses this instance for another comic: the bottom flag, list position, adapter data and
        // topic history are reset, then read timing restarts and the same loads run as in
        // onCreate.
        reachedBottom = false;

        loadIntent(intent);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (adapter != null) {
            adapter.reset();
            adapter.setData(new ComicDetailResponse(), new ArrayList<Comment>());
        }
        // Reset topic history as well.
        topicHistory = null;

        startReadTracking();
        loadCachedDetail();
        loadComicDetail();
    }

    private void loadIntent(Intent intent) {
        // A null intent leaves the previous id, title and flag in place.
        if (intent != null) {
            comicTitle = intent.getStringExtra("comic_title");
            // -1 marks a missing id; a missing title is null, and setText then shows nothing in
            // the header.
            comicId = intent.getLongExtra("comic_id", -1L);
            skipTopPosition = intent.getBooleanExtra("INTENT_READ_SKIP_TOP_POSITION", false);
            mTitleTv.setText(comicTitle);
        }
    }

    @Override
    public void bindLikeListener(ComicDetailAdapter.OnLikeBtnClickListener likeBtnClickListener) {
        this.likeBtnClickListener = likeBtnClickListener;
    }


    final void openCommentList() {
        // Opens the comment list with the loaded detail's id, not the intent id.
        CommentListActivity.start(this, comicDetail.getId(), 0);
    }

    final void share() {
        // Sharing needs a topic, so nothing happens before the detail has loaded or when the comic
        // has no topic.
        if (!shareDisabled && comicDetail.getTopic() != null) {
            ShareManager.getInstance().share(new ShareManager.ShareInfo(comicDetail));
        }
    }

    final void postComment() {
        // The emptiness check runs on the raw text; the trimmed text is what gets sent and what
        // CommentLength counts.
        if (TextUtils.isEmpty(mCommentEdit.getText())) {
            Toast.makeText(this, UIUtil.getString(R.string.comment_error_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        final String comment = mCommentEdit.getText().toString().trim();
        // When the user is not logged in, nothing happens after the emptiness check.
        if (UserUtil.isLoggedIn(this)) {
            progressDialog.show();
            // Send stays disabled until either callback runs, which blocks a second post while one
            // is pending.
            mSendLayout.setEnabled(false);

            // build track
            CommentComicModel model = (CommentComicModel) KKTrackAgent.getInstance().getModel(EventType.CommentComic);
            model.TriggerPage = "ComicPage";
            model.ComicID = comicId;
            if (comicDetail != null) {
                model.ComicOrderNumber = comicDetail.getSerial_no();
                model.ComicName = comicDetail.getTitle();
                model.TopicID = comicDetail.getTopicId();
                if (comicDetail.getTopic() != null) {
                    model.TopicName = comicDetail.getTopic().getTitle();
                    if (comicDetail.getTopic().getUser() != null) {
                        model.AuthorID = comicDetail.getTopic().getUser().getId();
                        model.NickName = comicDetail.getTopic().getUser().getNickname();
                    }
                }
                model.LikeNumber = comicDetail.getLikes_count();
                model.CommentNumber = comicDetail.getComments_count();
            }
            model.CommentLength = comment.length();

            // Tracking identifies the user by account id and falls back to Client.identity when
            // that id is empty; the build...Track methods below repeat this step.
            String authorId = KKAccountManager.getInstance().getUserInfo(this).getId();
            if (TextUtils.isEmpty(authorId)) {
                authorId = Client.identity;
            }
            String trackStr = KKTrackAgent.getInstance().createServerTrackData(model, authorId, Client.identity);

            // The filled model is removed from the agent once it has been serialized into
            // trackStr.
            KKTrackAgent.getInstance().removeModel(EventType.CommentComic);

            KKMHApp.getRestClient().postComment(comicId, comment, trackStr, new Callback<PostCommentResponse>() {
                @Override
                public void success(PostCommentResponse response, Response response2) {
                    progressDialog.dismiss();
                    mSendLayout.setEnabled(true);
                    // On success the field is cleared and unfocused, which leaves comment mode,
                    // and the new comment is dispatched as type 3; commentAddListener then appends
                    // it and raises the count, the same path used for comments announced from
                    // elsewhere.
                    if (!RetrofitErrorUtil.showModelError(ComicDetailActivity.this, response)) {
                        MobclickAgent.onEvent(ComicDetailActivity.this, "cartoon_detail_post_success");
                        UIUtil.showToast(KKMHApp.getInstance(), UIUtil.getString(R.string.comment_sucess));
                        mCommentEdit.setText("");
                        clearViewFocus(mCommentEdit);

                        Comment newComment = response.getComment();

                        NotifyManager.getInstance().dispatch(3, comicId, newComment);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    progressDialog.dismiss();
                    RetrofitErrorUtil.showRetrofitError(KKMHApp.getInstance(), error);
                    mSendLayout.setEnabled(true);
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Only the home/up item is handled; it closes the screen and marks the event as
            // consumed.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read time is measured per visible stretch: it starts here and ends in onPause with the
        // current comic's details.
        startReadTracking();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UIUtil.getString(R.string.review_comic));
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        endReadTracking();
        MobclickAgent.onPageEnd(UIUtil.getString(R.string.review_comic));
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop is recorded; when a rating prompt is due it is queued with the dialog manager,
        // whose onDialogShow callback starts the rating activity.
        PreferencesStorageUtil.recordStop(this);
        if (PreferencesStorageUtil.isRatingDue(this)) {
            PriorityDialogManager.getInstance().addDialog(PriorityDialogManager.TYPE.COMMENT,
                    new PriorityDialogManager.OnDialogChangeListener() {
                        @Override
                        public void onDialogShow() {
                            Intent rateIntent = new Intent();
                            rateIntent.setClass(KKMHApp.getInstance(), RatingDialogActivity.class);
                            startActivity(rateIntent);
                        }
                    });
        }

        // A toast still showing is dismissed immediately when the screen stops.
        if (toast != null && toast.isShowing()) {
            toast.dismissImmediately();
        }
    }

    @Override
    public void onDestroy() {
        // Remove cache listener, we are not listening to
        // cache update anymore as this comic is out of sight.
        KKCacheManager.getInstance().removeUIListener(cacheListener);
        // The three notify listeners registered in onCreate are removed along with the cache
        // listener.
        NotifyManager.getInstance().removeListener(commentAddListener);
        NotifyManager.getInstance().removeListener(commentRemoveListener);
        NotifyManager.getInstance().removeListener(topicFavListener);
        // The launching intent is passed to KKPushUtil before the activity is torn down.
        KKPushUtil.openFromPush(this, getIntent());
        super.onDestroy();

    }

    /* API Request */

    private void loadComicDetail() {
        // Request start time, used to report network time on success and on failure.
        final long request_time = System.currentTimeMillis();
        // build track
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        // The ReadComic event carries the home and find tab state from the StableStatus model plus
        // the comic id, and is sent to the server inside the detail request.
        ReadComicModel model = (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
        model.HomepageTabName = stableStatusModel.tabFirstPage;
        model.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        model.FindTabName = stableStatusModel.tabFind;
        model.ComicID = comicId;

        String authorId = KKAccountManager.getInstance().getUserInfo(this).getId();
        if (TextUtils.isEmpty(authorId)) {
            authorId = Client.identity;
        }
        String trackStr = KKTrackAgent.getInstance().createServerTrackData(model, authorId, Client.identity);

        KKTrackAgent.getInstance().removeModel(EventType.ReadComic);

        KKMHApp.getRestClient().fetchComicDetail(comicId, trackStr, new Callback<ComicDetailResponse>() {
            @Override
            public void success(final ComicDetailResponse response, Response response2) {
                // A reply that arrives after the screen started finishing is dropped.
                if (isFinishing()) {
                    return;
                }

                UmengAnalyticsHelper.trackNetworkTime(ComicDetailActivity.this, request_time, true, null);

                // A detail for another id is ignored: if the reader moved from comic 10 to 11
                // while 10's request was pending, the reply with id 10 no longer matches comicId
                // and changes nothing.
                if (response != null && !RetrofitErrorUtil.showModelError(ComicDetailActivity.this, response)) {
                    //检查是否是当前id
                    if (response.getId() == comicId) {
                        // Only replies with at least one image and a topic are stored, so
                        // loadCachedDetail finds only entries with both.
                        if (response.getImages() != null && response.getImages().length > 0 && response.getTopic() != null) {
                            ComicModel.insertOrUpdate(false, response.toComicModel());
                        }
                        // The count label and comicDetail change now, but the list itself is
                        // refreshed only after the comments arrive.
                        bindComicDetail(response);
                        saveTopicHistory(response);

                        // The comment fetch starts only after a matching detail, and its success
                        // hands the detail and the comments to the adapter together.
                        KKMHApp.getRestClient().fetchComments(comicId, new Callback<CommentResponse>() {
                            @Override
                            public void success(CommentResponse commentResponse, Response rawResponse) {
                                if (isFinishing()) return;

                                if (!RetrofitErrorUtil.showModelError(ComicDetailActivity.this, commentResponse)) {
                                    refreshAdapter(response, commentResponse.getComments());
                                    // update comic name, it might be different from previous view
                                    mTitleTv.setText(response.getTitle());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (isFinishing()) return;
                                RetrofitErrorUtil.showRetrofitError(ComicDetailActivity.this, error);
                            }
                        });
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed detail load is only timed; no message is shown to the user.
                if (isFinishing()) return;
                UmengAnalyticsHelper.trackNetworkTime(ComicDetailActivity.this, request_time, false, error);
            }
        });
    }

    private void loadCachedDetail() {
        // Reads the copy stored by an earlier successful load; when one exists it is shown without
        // comments until the network reply replaces it.
        ComicModel model = ComicModel.queryById(comicId);
        if (model != null) {
            ComicDetailResponse response = new ComicDetailResponse(model);
            bindComicDetail(response);
            refreshAdapter(response, new ArrayList<Comment>());
        }
    }

    private void bindComicDetail(ComicDetailResponse comicDetail) {
        // Updates the label before storing the new detail; the adapter is not touched here, so
        // callers pair this with refreshAdapter.
        commentCountTV.setText(UIUtil.formatCount(comicDetail.getComments_count()));
        this.comicDetail = comicDetail;
    }

    /**
     * Reading history: the topic, with this comic (id in createdAt, title in description) as the
     * last one read.
     */
    private void saveTopicHistory(ComicDetailResponse response) {
        // Comics without a topic leave no history entry.
        if (response.getTopic() == null) {
            return;
        }
        // The new record is kept in topicHistory and saved with a null second argument.
        topicHistory = new TopicHistoryModel();
        topicHistory.topicId = response.getTopicId();
        topicHistory.title = response.getTopic().getTitle();
        topicHistory.coverImageUrl = response.getTopic().getCover_image_url();
        topicHistory.createdAt = response.getId();
        topicHistory.description = response.getTitle();
        TopicHistoryModel.save(topicHistory, null);
    }

    /**
     * Passes one detail and one comment list to the adapter in a single setData call.
     */
    private void refreshAdapter(ComicDetailResponse comicResponse, List<Comment> comments) {
        // refresh list with new data
        adapter.setData(comicResponse, comments);
    }

    private void toggleFavourite(final TextView favBtn) {
        // Requires a login and a loaded comic (id above 0); the button stays disabled until the
        // reply, and the current is_favourite decides between unfavouriting and favouriting.
        if (UserUtil.isLoggedIn(this) && comicDetail.getId() > 0) {
            favBtn.setEnabled(false);
            if (comicDetail.is_favourite()) {
                showToast(UIUtil.getString(R.string.unsubscribe_ongoing));
                KKMHApp.getRestClient().unfavouriteComic(comicDetail.getId(),  buildRemoveFavComicTrack(), new Callback<EmptyDataResponse>() {
                    public void success(EmptyDataResponse model, Response response) {
                        if (isFinishing()) return;
                        favBtn.setEnabled(true);
                        if (!RetrofitErrorUtil.showModelError(ComicDetailActivity.this, model)) {
                            showToast(UIUtil.getString(R.string.unsubscribe_success));
                            // The local flag flips only after the server confirms, and the adapter
                            // then redraws the favourite state.
                            comicDetail.setIs_favourite(false);
                            adapter.notifyFavouriteChanged();
                        }
                    }

                    public void failure(RetrofitError error) {
                        if (isFinishing()) return;
                        favBtn.setEnabled(true);
                        showToast(UIUtil.getString(R.string.unsubscribe_failure));
                        RetrofitErrorUtil.showRetrofitError(ComicDetailActivity.this, error);
                    }
                });
            } else {
                showToast(UIUtil.getString(R.string.subscribe_ongoing));
                KKMHApp.getRestClient().favouriteComic(comicDetail.getId(), buildFavComicTrack(), new Callback<EmptyDataResponse>() {
                    public void success(EmptyDataResponse model, Response response) {
                        if (isFinishing()) return;
                        favBtn.setEnabled(true);
                        if (!RetrofitErrorUtil.showModelError(ComicDetailActivity.this, model)) {
                            showToast(UIUtil.getString(R.string.collection_success));
                            comicDetail.setIs_favourite(true);
                            adapter.notifyFavouriteChanged();
                        }
                    }

                    public void failure(RetrofitError error) {
                        if (isFinishing()) return;
                        favBtn.setEnabled(true);
                        showToast(UIUtil.getString(R.string.collection_failure));
                        RetrofitErrorUtil.showRetrofitError(ComicDetailActivity.this, error);
                    }
                });
            }
        }
    }

    final void toggleLike() {
        // Like state is read from comicDetail; without a login nothing happens.
        if (UserUtil.isLoggedIn(this)) {
            if (!comicDetail.is_liked()) {
                KKMHApp.getRestClient().likeComic(comicDetail.getId(), buildLikeComicTrack(), new Callback<EmptyDataResponse>() {
                    @Override
                    public void success(EmptyDataResponse emptyDataResponse, Response response) {
                        // These callbacks check Utility.isActivityFinished to drop replies for a
                        // closed screen.
                        if (Utility.isActivityFinished(ComicDetailActivity.this)) return;
                        if (!RetrofitErrorUtil.showModelError(ComicDetailActivity.this, emptyDataResponse)) {
                            comicDetail.setIs_liked(true);
                            // The count changes locally by one, e.g. 41 likes become 42, without
                            // reloading the detail; the adapter's like button learns of it through
                            // likeBtnClickListener.
                            comicDetail.setLikes_count(comicDetail.getLikes_count() + 1);
                            // notify listener
                            if (likeBtnClickListener != null) {
                                likeBtnClickListener.onLikeChanged(true);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (Utility.isActivityFinished(ComicDetailActivity.this)) return;
                        showToast(UIUtil.getString(R.string.do_like_failure));
                        RetrofitErrorUtil.showRetrofitError(ComicDetailActivity.this, error);
                    }
                });
            } else {
                KKMHApp.getRestClient().unlikeComic(comicDetail.getId(), buildRemoveLikeComicTrack(), new Callback<EmptyDataResponse>() {
                    public void success(EmptyDataResponse model, Response response) {
                        if (Utility.isActivityFinished(ComicDetailActivity.this)) return;
                        if (!RetrofitErrorUtil.showModelError(ComicDetailActivity.this, model)) {
                            comicDetail.setIs_liked(false);
                            // Mirrors the like path: the flag clears and the count drops by one,
                            // e.g. 42 to 41.
                            comicDetail.setLikes_count(comicDetail.getLikes_count() - 1);
                            // notify listener
                            if (likeBtnClickListener != null) {
                                likeBtnClickListener.onLikeChanged(false);
                            }
                        }
                    }

                    public void failure(RetrofitError error) {
                        if (Utility.isActivityFinished(ComicDetailActivity.this)) return;
                        showToast(UIUtil.getString(R.string.cancel_like_failure));
                        RetrofitErrorUtil.showRetrofitError(ComicDetailActivity.this, error);
                    }
                });
            }
        }
    }

    /* serial action methods */

    private void showToast(String message) {
        // Shows the message through UIUtil with this activity as context.
        UIUtil.showToast(this, message);
    }

    private void toggleFavouriteIfLoggedIn(TextView favBtn) {
        // Login is checked here and again inside toggleFavourite.
        if (UserUtil.isLoggedIn(this)) {
            toggleFavourite(favBtn);
        }
    }

    /**
     * observer view scroll callbacks
     */
    private int currentScrollY;

    @Override
    public void onScrollChanged(int scrollY, boolean b, boolean b2) {
        // When b is set the running length restarts from this position; while b2 is set each delta
        // adds up, e.g. 100 to 130 adds 30 and 130 to 110 subtracts 20, a net 10.
        if (b) {
            scrollLength = 0;
            lastScrollY = scrollY;
        }

        if (b2) {
            scrollLength += scrollY - lastScrollY;
        }

        // The time and position kept here feed the tap test in onUpOrCancelMotionEvent.
        lastScrollTime = System.currentTimeMillis();
        lastScrollY = scrollY;
        currentScrollY = scrollY;

        if (!hasScrolled) {
            hasScrolled = Math.abs(scrollLength) > 0;
        }

        if (LogUtil.DEBUG) {
            Log.d(logTag, "mCurrentSrolly: " + currentScrollY + ", mScrollLegth: " + scrollLength);
        }
    }

    @Override
    public void onDownMotionEvent() {
        // Each touch starts from zero, so on release scrollLength holds only this gesture's
        // movement.
        scrollLength = 0;
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        long timeSpace = System.currentTimeMillis() - lastScrollTime;
        // Nothing is decided while a header animation runs, so gestures cannot start a second
        // animation on top of it.
        if (!isAnimating) {
            int threshold = 1;
            // A release with at most 1 px of net movement, not near the end, and more than 1000 ms
            // after the last scroll counts as a tap. With 30 items, last visible index 27 passes
            // the end test (27 < 28) and 28 fails it.
            if (Math.abs(scrollLength) <= threshold
                    && layoutManager.findLastVisibleItemPosition() < this.adapter.getItemCount() - 2
                    && timeSpace > 1000) {
                // A tap brings a hidden header back; a visible one hides only when the list is
                // scrolled past 200 px.
                if (isHeaderHidden()) {
                    showHeader();
                } else if (currentScrollY > 200) {
                    hideHeader();
                }
            }

            // Direction then applies: scrolling up hides the header except near the end of the
            // list, where it is shown again, and scrolling down shows it when hidden.
            if (scrollState == ScrollState.UP) {
                if (layoutManager.findLastVisibleItemPosition() < this.adapter.getItemCount() - 2) {
                    if (isHeaderVisible()) {
                        hideHeader();
                    }
                } else if (isHeaderHidden()){
                    showHeader();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (isHeaderHidden()) {
                    showHeader();
                }
            }
        }

        if (LogUtil.DEBUG) {
            Log.d(logTag, "mCurrentSrolly: " + currentScrollY + ", timeSpace: " + timeSpace);
        }

    }

    private boolean isHeaderVisible() {
        // Any translation other than 0, including a position partway through an animation, counts
        // as hidden in isHeaderHidden.
        return mHeaderLayout.getTranslationY() == 0;
    }

    private boolean isHeaderHidden() {
        return mHeaderLayout.getTranslationY() != 0;
    }

    private void hideHeader() {
        // Moves the header up by its full height.
        animateHeader(-mHeaderLayout.getHeight(), true);
    }

    private void showHeader() {
        animateHeader(0, false);
    }

    private void animateHeader(float translationY, final boolean hide) {
        // Hiding fades the divider and bottom bar to 0 and showing fades them to 1, while the
        // divider moves along with the header.
        float toValue = hide ? 0 : 1;
        ObjectAnimator dividerFadeOut = ObjectAnimator.ofFloat(mDividerLine, "alpha", toValue);
        ObjectAnimator dividerMoveTo = ObjectAnimator.ofFloat(mDividerLine, "translationY", translationY);
        ObjectAnimator headerTranslationY = ObjectAnimator.ofFloat(mHeaderLayout,"translationY", translationY);
        ObjectAnimator belowFadeOut = ObjectAnimator.ofFloat(mBelowLayout,"alpha", toValue);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(headerTranslationY, belowFadeOut, dividerFadeOut, dividerMoveTo);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // isAnimating blocks gesture handling until end or cancel; hiding also drops
                // comment focus, which leaves comment mode, and showing makes the bottom bar
                // visible before it fades in.
                isAnimating = true;
                if (hide) {
                    // clear input focus
                    clearViewFocus(mCommentEdit);
                } else {
                    mBelowLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;

                if (hide) {
                    // The bottom bar leaves the layout only when the hide finishes, so it stays
                    // touchable while fading.
                    mBelowLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel clears the flag too, so gestures are not ignored after an interrupted
                // animation.
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    private void clearViewFocus(View view) {
        // Clearing focus triggers focusChangeListener and so leaves comment mode.
        view.clearFocus();
    }

    private void requestViewFocus(View view) {
        // Requesting focus enters comment mode through focusChangeListener.
        view.requestFocus();
    }

    /**
     * Builds the favourite tracking string from comicDetail, read without a null check; author
     * fields are set only when the topic and its user exist.
     */
    private String buildFavComicTrack() {
        FavComicModel model = (FavComicModel) KKTrackAgent.getInstance().getModel(EventType.FavComic);
        model.TriggerPage = "ComicPage";
        model.ComicID = comicDetail.getId();
        model.ComicName = comicDetail.getTitle();
        model.ComicOrderNumber = comicDetail.getSerial_no();
        if (comicDetail.getTopic() != null) {
            model.TopicID = comicDetail.getTopic().getId();
            model.TopicName = comicDetail.getTopic().getTitle();
            if (comicDetail.getTopic().getUser() != null) {
                model.AuthorID = comicDetail.getTopic().getUser().getId();
                model.NickName = comicDetail.getTopic().getUser().getNickname();
            }
        }
        model.LikeNumber = comicDetail.getLikes_count();
        model.CommentNumber = comicDetail.getComments_count();

        String authorId = KKAccountManager.getInstance().getUserInfo(this).getId();
        if (TextUtils.isEmpty(authorId)) {
            authorId = Client.identity;
        }
        String trackStr = KKTrackAgent.getInstance().createServerTrackData(model, authorId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.FavComic);
        return trackStr;
    }

    /**
     * Same fields as buildFavComicTrack, for the remove-favourite event.
     */
    private String buildRemoveFavComicTrack() {
        RemoveFavComicModel model = (RemoveFavComicModel) KKTrackAgent.getInstance().getModel(EventType.RemoveFavComic);
        model.TriggerPage = "ComicPage";
        model.ComicID = comicDetail.getId();
        model.ComicName = comicDetail.getTitle();
        model.ComicOrderNumber = comicDetail.getSerial_no();
        if (comicDetail.getTopic() != null) {
            model.TopicID = comicDetail.getTopic().getId();
            model.TopicName = comicDetail.getTopic().getTitle();
            if (comicDetail.getTopic().getUser() != null) {
                model.AuthorID = comicDetail.getTopic().getUser().getId();
                model.NickName = comicDetail.getTopic().getUser().getNickname();
            }
        }
        model.LikeNumber = comicDetail.getLikes_count();
        model.CommentNumber = comicDetail.getComments_count();

        String authorId = KKAccountManager.getInstance().getUserInfo(this).getId();
        if (TextUtils.isEmpty(authorId)) {
            authorId = Client.identity;
        }
        String trackStr = KKTrackAgent.getInstance().createServerTrackData(model, authorId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveFavComic);
        return trackStr;
    }

    /**
     * ComicID and ComicName come from the intent, so ComicName is null for comics opened through
     * previous or next; the other fields come from comicDetail and the home tab state.
     */
    private String buildRemoveLikeComicTrack() {
        // build track
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        RemoveLikeComicModel model = (RemoveLikeComicModel) KKTrackAgent.getInstance().getModel(EventType.RemoveLikeComic);
        model.TriggerPage = "ComicPage";
        model.HomepageTabName = stableStatusModel.tabFirstPage;
        model.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        model.TriggerOrderNumber = 0;
        model.ComicID = comicId;
        model.ComicName = comicTitle;
        if (comicDetail != null) {
            model.ComicOrderNumber = comicDetail.getSerial_no();
            if (comicDetail.getTopic() != null) {
                model.TopicID = comicDetail.getTopicId();
                model.TopicName = comicDetail.getTopic().getTitle();
                if (comicDetail.getTopic().getUser() != null) {
                    model.AuthorID = comicDetail.getTopic().getUser().getId();
                    model.NickName = comicDetail.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetail.getLikes_count();
            model.CommentNumber = comicDetail.getComments_count();
        }

        String authorId = KKAccountManager.getInstance().getUserInfo(this).getId();
        if (TextUtils.isEmpty(authorId)) {
            authorId = Client.identity;
        }
        String trackStr = KKTrackAgent.getInstance().createServerTrackData(model, authorId, Client.identity);

        KKTrackAgent.getInstance().removeModel(EventType.RemoveLikeComic);

        return trackStr;
    }

    /**
     * Mirror of buildRemoveLikeComicTrack for the like event, with the same intent-based ComicID
     * and ComicName.
     */
    private String buildLikeComicTrack() {

        // build track
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        LikeComicModel model = (LikeComicModel) KKTrackAgent.getInstance().getModel(EventType.LikeComic);
        model.TriggerPage = "ComicPage";
        model.HomepageTabName = stableStatusModel.tabFirstPage;
        model.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        model.TriggerOrderNumber = 0;
        model.ComicID = comicId;
        model.ComicName = comicTitle;
        if (comicDetail !=null) {
            model.ComicOrderNumber = comicDetail.getSerial_no();
            if (comicDetail.getTopic() != null) {
                model.TopicID = comicDetail.getTopicId();
                model.TopicName = comicDetail.getTopic().getTitle();
                if (comicDetail.getTopic().getUser() != null) {
                    model.AuthorID = comicDetail.getTopic().getUser().getId();
                    model.NickName = comicDetail.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetail.getLikes_count();
            model.CommentNumber = comicDetail.getComments_count();
        }

        String authorId = KKAccountManager.getInstance().getUserInfo(this).getId();
        if (TextUtils.isEmpty(authorId)) {
            authorId = Client.identity;
        }
        String trackStr = KKTrackAgent.getInstance().createServerTrackData(model, authorId, Client.identity);

        KKTrackAgent.getInstance().removeModel(EventType.LikeComic);

        return trackStr;
    }

    /**
     * Unlike the build methods, this sends the event at once through track instead of returning a
     * string for a request.
     */
    final void trackLastComic() {
        LastComicModel model = (LastComicModel) KKTrackAgent.getInstance().getModel(EventType.LastComic);
        model.TriggerPage = "ComicPage";

        if (comicDetail != null) {
            model.ComicID = comicDetail.getId();
            model.ComicName = comicDetail.getTitle();
            model.ComicOrderNumber = comicDetail.getSerial_no();

            if (comicDetail.getTopic() != null) {
                model.TopicName = comicDetail.getTopic().getTitle();
                model.TopicID = comicDetail.getTopicId();
                if (comicDetail.getTopic().getUser() != null) {
                    model.AuthorID = comicDetail.getTopic().getUser().getId();
                    model.NickName = comicDetail.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetail.getLikes_count();
            model.CommentNumber = comicDetail.getComments_count();
        }

        KKTrackAgent.getInstance().track(this, EventType.LastComic);
    }

    /**
     * Same fields as trackLastComic, sent as the next-comic event.
     */
    final void trackNextComic() {
        NextComicModel model = (NextComicModel) KKTrackAgent.getInstance().getModel(EventType.NextComic);
        model.TriggerPage = "ComicPage";

        if (comicDetail != null) {
            model.ComicID = comicDetail.getId();
            model.ComicName = comicDetail.getTitle();
            model.ComicOrderNumber = comicDetail.getSerial_no();

            if (comicDetail.getTopic() != null) {
                model.TopicName = comicDetail.getTopic().getTitle();
                model.TopicID = comicDetail.getTopicId();
                if (comicDetail.getTopic().getUser() != null) {
                    model.AuthorID = comicDetail.getTopic().getUser().getId();
                    model.NickName = comicDetail.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetail.getLikes_count();
            model.CommentNumber = comicDetail.getComments_count();
        }

        KKTrackAgent.getInstance().track(this, EventType.NextComic);
    }

    /**
     * CommentLength is fixed at 0 for a like; the comment's id and author are added when present.
     */
    private String buildLikeCommentTrack(Comment comment) {
        LikeComicCommentModel model = (LikeComicCommentModel) KKTrackAgent.getInstance().getModel(EventType.LikeComicComment);
        model.TriggerPage = "ComicPage";
        model.ComicID = comicId;

        if (comicDetail != null) {
            model.ComicName = comicDetail.getTitle();
            model.TopicID = comicDetail.getTopicId();

            if (comicDetail.getTopic() != null) {
                model.TopicName = comicDetail.getTopic().getTitle();
                if (comicDetail.getTopic().getUser() != null) {
                    model.AuthorID = comicDetail.getTopic().getUser().getId();
                    model.NickName = comicDetail.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetail.getLikes_count();
            model.CommentLength = 0;
        }

        if (comment != null) {
            model.CommentID = comment.getId();
            if (comment.getUser() != null) {
                model.CommentUserID = comment.getUser().getId();
                model.CommentUserNickName = comment.getUser().getNickname();
            }
        }

        String authorId = KKAccountManager.getInstance().getUserInfo(this).getId();
        if (TextUtils.isEmpty(authorId)) {
            authorId = Client.identity;
        }
        String trackStr = KKTrackAgent.getInstance().createServerTrackData(model, authorId, Client.identity);

        KKTrackAgent.getInstance().removeModel(EventType.LikeComicComment);

        return trackStr;
    }

    /**
     * Same as buildLikeCommentTrack plus ComicOrderNumber, for removing a comment like.
     */
    private String buildRemoveCommentLikeTrack(Comment comment) {
        RemoveComicCommentLikeModel model = (RemoveComicCommentLikeModel) KKTrackAgent.getInstance().getModel(EventType.RemoveComicCommentLike);
        model.TriggerPage = "ComicPage";
        model.ComicID = comicId;

        if (comicDetail != null) {
            model.ComicName = comicDetail.getTitle();
            model.TopicID = comicDetail.getTopicId();
            model.ComicOrderNumber = comicDetail.getSerial_no();

            if (comicDetail.getTopic() != null) {
                model.TopicName = comicDetail.getTopic().getTitle();
                if (comicDetail.getTopic().getUser() != null) {
                    model.AuthorID = comicDetail.getTopic().getUser().getId();
                    model.NickName = comicDetail.getTopic().getUser().getNickname();
                }
            }
            model.LikeNumber = comicDetail.getLikes_count();
            model.CommentLength = 0;
        }

        if (comment != null) {
            model.CommentID = comment.getId();
            if (comment.getUser() != null) {
                model.CommentUserID = comment.getUser().getId();
                model.CommentUserNickName = comment.getUser().getNickname();
            }
        }

        String authorId = KKAccountManager.getInstance().getUserInfo(this).getId();
        if (TextUtils.isEmpty(authorId)) {
            authorId = Client.identity;
        }
        String trackStr = KKTrackAgent.getInstance().createServerTrackData(model, authorId, Client.identity);

        KKTrackAgent.getInstance().removeModel(EventType.RemoveComicCommentLike);

        return trackStr;
    }

    private void startReadTracking() {
        // Starts the ReadComic timer; endReadTracking closes it under the same name.
        KKTrackAgent.getInstance().beginTrackTime(this, "ReadComic");
    }

    /**
     * Closes the ReadComic timer with the comic's details and whether the reader got near the last
     * image; called from onPause and before opening the previous or next comic.
     */
    final void endReadTracking() {

        JSONObject eventMap = new JSONObject();
        try {
            eventMap.put("ComicID", comicId);
            if (comicDetail != null) {
                eventMap.put("ComicName", comicDetail.getTitle());
                eventMap.put("ComicOrderNumber", comicDetail.getSerial_no());
                eventMap.put("TopicID", comicDetail.getTopicId());

                if (comicDetail.getTopic() != null) {
                    eventMap.put("TopicName", comicDetail.getTopic().getTitle());
                    if (comicDetail.getTopic().getUser() != null) {
                        eventMap.put("AuthorID", comicDetail.getTopic().getUser().getId());
                        eventMap.put("NickName", comicDetail.getTopic().getUser().getNickname());
                    }
                }

                eventMap.put("LikeNumber", comicDetail.getLikes_count());
                eventMap.put("CommentNumber", comicDetail.getComments_count());
            }

            eventMap.put("ToBottom", reachedBottom);
        } catch (JSONException ex) {
            // A JSON error is printed, and the map, possibly partial, is still sent.
            ex.printStackTrace();
        }

        KKTrackAgent.getInstance().endTrackTime(this, "ReadComic", eventMap);
    }

}
