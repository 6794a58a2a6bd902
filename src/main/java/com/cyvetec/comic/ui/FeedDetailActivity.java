/*
 * Shows one feed post with its comments and a bottom comment bar, where the user can comment, like
 * comments and open a follow or report menu. A static launch method records tracking context and
 * puts either a feed id or a whole Feed into the intent. onCreate injects views, registers
 * notification and account listeners, sets up the list, reads the intent and loads data. With only
 * an id the feed is fetched first; the comment page is requested whenever an id or feed is
 * present. Posted comments reach the list through a NotifyManager broadcast, and scroll gestures
 * slide the title bar and fade the comment bar in and out.
 */
package com.cyvetec.comic.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.feed.FeedManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.API.CommentResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FeedDetailResponse;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.adapter.ComicDetailAdapter;
import com.cyvetec.comic.ui.adapter.FeedDetailAdapter;
import com.cyvetec.comic.ui.listener.OnClickListener;
import com.cyvetec.comic.ui.listener.OnItemLongClickListener;
import com.cyvetec.comic.ui.view.CustomDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.CommentFeedModel;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.LikeFeedCommentModel;
import com.cyvetec.library.tracker.entity.ReadAllFeedCommentsModel;
import com.cyvetec.library.tracker.entity.ReadFeedModel;
import com.cyvetec.library.tracker.entity.RemoveLikeFeedCommentModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedDetailActivity extends GestureBaseActivity implements ObservableScrollViewCallbacks {
	/**
	 * These are static so the launch methods can set them before the activity exists;
	 * trackReadFeed reads them. Every launch overwrites both values, so they always describe the
	 * most recent launch.
	 */
	private static String sourcePage;
	private static int triggerOrder;
	FeedDetailAdapter adapter;
	/**
	 * Alias for this activity, used by the anonymous callbacks below.
	 */
	Activity activity = FeedDetailActivity.this;
	InputMethodManager inputMethodManager;
	/**
	 * Set from the id extra or from the feed's own id. A value of 0 or less means loadData has no
	 * id to fetch, and resetState sets it to 0.
	 */
	long feedId;
	Feed feed;
	/**
	 * True from the start to the end or cancel of a header animation. onUpOrCancelMotionEvent
	 * ignores finger releases while it is set, so two header animations are not started on top of
	 * each other.
	 */
	boolean animating;

	/**
	 * Paging cursor sent with the comment request. resetState sets it to 0, and it is replaced by
	 * the server's value only after a successful load.
	 */
	int since = 0;
	private final int pageSize = 20;
	/**
	 * Scroll bookkeeping kept by onScrollChanged. scrollDelta sums the finger-driven movement
	 * since the last touch-down, lastScrollTime is when the list last reported a move, and scrollY
	 * is the latest position.
	 */
	private int lastScrollY;
	private int screenWidth;
	private long lastScrollTime;
	private int scrollDelta;
	private int scrollY;

	@InjectView(R.id.main_layout)
	RelativeLayout mainLayout;
	/**
	 * Created in setupViews rather than injected. isNearEnd and canScrollDown ask it for the last
	 * visible position.
	 */
	LinearLayoutManager layoutManager;
	@InjectView(R.id.title_bar)
	RelativeLayout mHeaderLayout;
	@InjectView(R.id.toolbar_divider) View mDividerLine;
	@InjectView(R.id.recyclerView) ObservableRecyclerView mRecyclerView;
	@InjectView(R.id.comment_count_layout) RelativeLayout mCommentMoreLayout;
	@InjectView(R.id.comment_edit_layout) RelativeLayout mCommentEditLayout;
	@InjectView(R.id.comment_edit) EmojiconEditText mCommentEdit;
	@InjectView(R.id.comment_send_layout) RelativeLayout mSendLayout;
	@InjectView(R.id.bg_comment) View mCommentBg;
	@InjectView(R.id.feed_comment_count) TextView mCommentCountView;
	@InjectView(R.id.back_button) View mBackButton;
	@InjectView(R.id.bottom_rl) RelativeLayout mBelowLayout;

	/**
	 * One listener is shared by the back button, the more button, the comment-count block, the
	 * send block and the dim background, and it dispatches on the clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_button:
					finish();
					break;
				case R.id.more:
					showMoreMenu();
					break;
				case R.id.comment_count_layout:
					// Writes onto the shared ReadAllFeedComments model held by the tracker,
					// without sending it here. Feed-derived fields are filled only when both the
					// feed and its user are known, for example when the screen was opened with a
					// feed id and the detail has not yet arrived.
					ReadAllFeedCommentsModel readAllFeedComments = (ReadAllFeedCommentsModel) KKTrackAgent
							.getInstance().getModel(EventType.ReadAllFeedComments);
					readAllFeedComments.TriggerPage = "FeedPage";
					readAllFeedComments.TriggerItem = 2;
					readAllFeedComments.FeedID = String.valueOf(feedId);
					if (feed != null && feed.getUser() != null) {
						readAllFeedComments.AuthorID = feed.getUser().getId();
						readAllFeedComments.NickName = feed.getUser().getNickname();
						readAllFeedComments.FeedLikeNumber = feed.getLikesCount();
						readAllFeedComments.FeedCommentNumber = feed.getCommentsCount();
						readAllFeedComments.PicNumber = feed.getImages() == null ? 0 : feed.getImages().length;
						readAllFeedComments.FeedLength = TextUtils.isEmpty(feed.getContentText()) ? 0 : feed
								.getContentText().length();
					}
					// Passes -1 as the author id while the feed is not loaded yet.
					CommentListActivity.launch(activity, feedId,
							1, feed == null ? -1 : feed.getUserId());
					break;
				case R.id.comment_send_layout:
					sendComment();
					break;
				// Tapping the dim background only clears the edit box's focus; focusListener then
				// runs the collapse animation.
				case R.id.bg_comment:
					clearViewFocus(mCommentEdit);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Switches the comment bar between its idle and editing layouts. The visibility of mCommentBg
	 * stands for the mode: it becomes VISIBLE when the edit animation starts and GONE when the
	 * collapse animation ends. The checks skip the animation when the bar is already in, or for
	 * editing already entering, the requested mode.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.getId() == R.id.comment_edit) {
				if (hasFocus) {
					if (mCommentBg.getVisibility() != View.VISIBLE) {
						animateCommentEdit(true);
					}
				} else {
					if (mCommentBg.getVisibility() == View.VISIBLE) {
						animateCommentEdit(false);
					}
				}
			}
		}
	};

	/**
	 * Rejects ids of 0 or less with a toast and starts nothing. Otherwise it marks the source page
	 * as the message page, logs an analytics event, and sends only the id; the feed itself is
	 * fetched later by loadFeedDetail.
	 */
	public static void launchById(Context context, long feedId, int triggerOrder) {
		if (feedId <= 0) {
			UIUtil.showToast(context, R.string.illegal_data);
			return;
		}
		sourcePage = "MyMessagePage";
		FeedDetailActivity.triggerOrder = triggerOrder;
		MobclickAgent.onEvent(context, "feed_detail");
		Intent i = new Intent(context, FeedDetailActivity.class);
		i.putExtra("INTENT_EXTRA_FEED_ID", feedId);
		context.startActivity(i);
	}

	/**
	 * Opens the reply box for one comment of this feed (trigger page 3, the feed page).
	 */
	public void comment(boolean fullScreen, String nickname, long commentId) {
		CommonUtil.startReplyActivity(this, commentId, nickname, fullScreen, false, 3);
	}

	/**
	 * Sends the whole Feed as a parcelable extra, so the post can be shown before any network
	 * request. A null feed only produces a toast. The caller's source page and order are kept for
	 * the read-feed tracking event.
	 */
	public static void launchWithFeed(Context context, Feed feed, String sourcePage, int triggerOrder) {
		if (feed == null) {
			UIUtil.showToast(context, R.string.illegal_data);
			return;
		}
		FeedDetailActivity.sourcePage = sourcePage;
		FeedDetailActivity.triggerOrder = triggerOrder;
		MobclickAgent.onEvent(context, "feed_detail");
		Intent i = new Intent(context, FeedDetailActivity.class);
		i.putExtra("INTENT_EXTRA_FEED", feed);
		context.startActivity(i);
	}

	/**
	 * requestWindowFeature must come before setContentView, ButterKnife.inject after it so the
	 * views exist, and setupViews after injection because it uses the fields. Every listener added
	 * here is removed again in onDestroy, so the singletons do not keep calling a destroyed
	 * activity.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_detail);
		screenWidth = Utility.getScreenWidth(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ButterKnife.inject(this);
		NotifyManager.getInstance().addListener(commentAddedListener);
		NotifyManager.getInstance().addListener(followChangedListener);
		KKAccountManager.getInstance().addAccountChangeListener(accountListener);
		NotifyManager.getInstance().addListener(commentRemovedListener);
		setupViews();
		parseIntent(getIntent());
		loadData();

	}

	@Override protected void onDestroy() {
		super.onDestroy();
		NotifyManager.getInstance().removeListener(commentAddedListener);
		NotifyManager.getInstance().removeListener(followChangedListener);
		KKAccountManager.getInstance().removeAccountChangeListener(accountListener);
		NotifyManager.getInstance().removeListener(commentRemovedListener);
	}

	/**
	 * Reuses the running activity for another feed. The state is cleared first so the old id,
	 * feed, cursor and comments cannot mix with the new intent. parseIntent only overwrites values
	 * whose extras are present.
	 */
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resetState();
		parseIntent(intent);
		loadData();
	}

	private void setupViews() {
		mBackButton.setOnClickListener(clickListener);
		findViewById(R.id.more).setOnClickListener(clickListener);
		// Only items are ever added, removed or refreshed, never the list's own size, so fixed
		// size is declared.
		mRecyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setScrollViewCallbacks(this);
		// After each scroll step, once the last visible row is within the final two rows, the
		// header is shown. Showing the header also makes the bottom bar visible, and a new layout
		// pass is requested.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (isNearEnd()) {
					// near the end of the list, show the header
					showHeader();
					mainLayout.requestLayout();
				}
			}
		});

		adapter = new FeedDetailAdapter(this);
		// Follow buttons are hidden exactly when the user is logged in. bindFeed applies the same
		// rule again when a feed is bound.
		adapter.setHideFollowed(UserUtil.isLoggedIn(this));
		// Long-pressing a comment opens the reply and delete menu only on the current user's own
		// feed. A press on another user's feed, before the feed is loaded, or on a position with
		// no comment does nothing.
		adapter.setItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public void onItemLongClick(int position) {
				if (feed == null || !feed.isMyself()) {
					return;
				}
				Comment comment = adapter.getComment(position);
				if (comment != null) {
					showCommentMenu(activity, feedId, comment, getSupportFragmentManager());
				}
			}
		});
		adapter.setClickListener(new OnClickListener() {
		});
		// Like toggles from the adapter go straight to a request. Only a toast or an error message
		// reports the result; no list state is changed here.
		adapter.setCommentLikeListener(new ComicDetailAdapter.CommentLikeListener() {
			@Override
			public void onCommentLike(Comment comment, boolean isLiked) {
				if (comment != null) {
					setCommentLiked(comment, isLiked);
				}
			}
		});
		mRecyclerView.setAdapter(adapter);
		mCommentEdit.setOnFocusChangeListener(focusListener);
		mCommentBg.setOnClickListener(clickListener);
		mSendLayout.setOnClickListener(clickListener);
		mCommentMoreLayout.setOnClickListener(clickListener);
	}

	/**
	 * 输入按钮点后的动画
	 * @param isEdit
	 */
	private void animateCommentEdit(final boolean isEdit) {
		// Entering edit mode fades the more-comments block to 0 and the send block to 1, and
		// narrows the box to comic_commentting_edit_width. Leaving reverses the fades and widens
		// the box to the screen width minus 60dp. For example, on a 1080px screen where 60dp is
		// 180px the box becomes 900px wide.
		int alpha1 = isEdit ? 0 : 1;
		final int editWidth = isEdit ? UIUtil.getDimensionPixelSize(R.dimen.comic_commentting_edit_width) : screenWidth
				- UIUtil.getDimensionPixelSize(R.dimen.dimens_60dp);
		ObjectAnimator moreLayoutAnimator = ObjectAnimator.ofFloat(mCommentMoreLayout, "alpha", alpha1);
		ObjectAnimator sendLayoutAnimator = ObjectAnimator.ofFloat(mSendLayout, "alpha", alpha1 == 0 ? 1.0f : 0);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(moreLayoutAnimator, sendLayoutAnimator);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animator) {
				// Both blocks are disabled while the fade runs, so a tap in the middle of the
				// animation can neither send nor open the comment list.
				mSendLayout.setEnabled(false);
				mCommentMoreLayout.setEnabled(false);
				// if（！isEdit） 说明现在是失去焦点，即隐藏输入状态，则隐藏输入应该放在动画开始处。otherwise放在动画结束处
				if (!isEdit) {
					inputMethodManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
				} else {
					// The dim background shows from the start of editing, so a tap outside the bar
					// can end editing through clearViewFocus.
					mCommentBg.setVisibility(View.VISIBLE);
				}
			}

			@Override public void onAnimationEnd(Animator animator) {
				// Only after the fade is the send block shown or removed from layout. Clickability
				// is then swapped, so just one of send and more-comments reacts afterwards.
				mSendLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				mSendLayout.setEnabled(true);
				mCommentMoreLayout.setEnabled(true);
				mSendLayout.setClickable(isEdit);
				mCommentMoreLayout.setClickable(!isEdit);
				// adjust edit width
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCommentEditLayout.getLayoutParams();
				// The new width is written into the edit layout's existing LayoutParams object.
				lp.width = editWidth;
				if (isEdit) {
					inputMethodManager.showSoftInput(mCommentEdit, 0);
				} else {
					mCommentBg.setVisibility(View.GONE);
				}

			}

			@Override public void onAnimationCancel(Animator animator) {

			}

			@Override public void onAnimationRepeat(Animator animator) {

			}
		});
		animatorSet.start();
	}

	/**
	 * The id extra is read first, then the feed extra; when both are present, the feed's own id
	 * replaces the id extra. A null intent or missing extras leave the current fields untouched.
	 */
	private void parseIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.hasExtra("INTENT_EXTRA_FEED_ID")) {
			feedId = intent.getLongExtra("INTENT_EXTRA_FEED_ID", -1);
		}
		if (intent.hasExtra("INTENT_EXTRA_FEED")) {
			feed = intent.getParcelableExtra("INTENT_EXTRA_FEED");
			if (feed != null) {
				feedId = feed.getId();
			}
		}
	}

	/**
	 * Clearing the edit box's focus makes focusListener run the collapse animation.
	 */
	private void clearViewFocus(View v) {
		v.clearFocus();
	}

	/**
	 * With a Feed extra the post is tracked, bound and counted at once. With only an id it is
	 * fetched by loadFeedDetail, which does the same on success. In both cases the comment page at
	 * the current cursor is requested right away; with neither, nothing loads.
	 */
	private void loadData() {
		boolean hasIdExtra = feedId > 0;
		boolean hasFeedExtra = feed != null;
		if (hasIdExtra || hasFeedExtra) {
			if (hasFeedExtra) {
				trackReadFeed();
				bindFeed(); //first use extra feed
				updateCommentCount();
			} else if (hasIdExtra) {
				//只有 id 时，进行网络请求
				loadFeedDetail();
			}
			loadComments();
		}
	}

	/**
	 * Does nothing while either the feed or the adapter is missing. The follow setting is re-read
	 * here because the login state may have changed since setupViews.
	 */
	final void bindFeed() {
		if (feed == null || adapter == null) {
			return;
		}
		boolean hideFollowed = UserUtil.isLoggedIn(this);
		adapter.setHideFollowed(hideFollowed);
		adapter.setFeed(feed);
		adapter.notifyDataSetChanged();
	}

	final void updateCommentCount() {
		if (feed != null) {
			// Counts up to 99999 are shown as digits; 100000 or more shows the
			// comment_count_too_large string. For example, 4213 shows "4213", while 120000 shows
			// the fixed text.
			if (feed.getCommentsCount() < 100000) {
				mCommentCountView.setText(String.valueOf(feed.getCommentsCount()));
			} else {
				mCommentCountView.setText(UIUtil.getString(R.string.comment_count_too_large));
			}
		}
	}

	/**
	 * Fetches the feed by feedId and replaces the current feed with the response. It also runs
	 * from accountListener, so a login change rebinds the post with the new account state.
	 */
	final void loadFeedDetail() {
		KKMHApp.getRestClient().getFeedDetail(feedId, new Callback<FeedDetailResponse>() {
			@Override public void success(FeedDetailResponse feedDetailResponse, Response response) {
				handleDetailResponse(feedDetailResponse, response);
			}

			void handleDetailResponse(FeedDetailResponse feedDetailResponse, Response response) {
				// Responses that arrive after the activity has finished are dropped.
				// Server-reported model errors are shown by showModelError and stop the handling,
				// and a null body is ignored.
				if (Utility.isActivityFinished(activity) || RetrofitErrorUtil
						.showModelError(activity, feedDetailResponse) || feedDetailResponse == null) {
					return;
				}

				// The response object itself becomes the feed, so feedDetailResponse is assigned
				// where a Feed is expected.
				feed = feedDetailResponse;
				// from request
				trackReadFeed();
				bindFeed();
				updateCommentCount();
			}

			@Override public void failure(RetrofitError retrofitError) {
				if (Utility.isActivityFinished(activity)) {
					return;
				}
				RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
			}
		});
	}



	/**
	 * Does nothing once the recycler view field is null.
	 */
	private void setRecyclerBackground(int colorId) {
		if (mRecyclerView != null) {
			mRecyclerView.setBackgroundColor(UIUtil.getColor(colorId));
		}
	}

	/**
	 * Handles notification type 2, which sendComment broadcasts with (Long feedId, Comment).
	 * Events for other feeds or with other payload types are ignored. A match adds one to the
	 * count, adds the comment to the adapter, and scrolls to the adapter's new-comments offset.
	 */
	private NotifyManager.NotifyListener commentAddedListener = new NotifyManager.NotifyListener() {
		@Override
		public int getType() {
			return 2;
		}

		@Override
		public void onNotify(Object... data) {
			if (data == null || data.length < 2 || !(data[0] instanceof Long)
					|| ((Long) data[0]).longValue() != feedId || !(data[1] instanceof Comment)) {
				return;
			}

			if (feed != null) {
				// Raises the cached count by one locally, so the display updates without another
				// server request.
				feed.setCommentsCount(feed.getCommentsCount() + 1);
				updateCommentCount();
			}

			Comment newComment = (Comment) data[1];
			if (adapter != null) {
				adapter.refreshFeed();
				adapter.addNewComment(newComment);

				if (mRecyclerView != null) {
					mRecyclerView.scrollVerticallyToPosition(adapter.getNewCommentsOffset());
				}
			}
		}
	};

	/**
	 * Handles notification type 4, carrying (Integer flag, Long user id), where 1 means followed.
	 * Only a change for this feed's author updates the feed's following state and refreshes the
	 * header row.
	 */
	private NotifyManager.NotifyListener followChangedListener = new NotifyManager.NotifyListener() {
		@Override
		public int getType() {
			return 4;
		}

		@Override
		public void onNotify(Object... data) {
			if (adapter == null || data == null || data.length < 2 || !(data[0] instanceof Integer)
					|| !(data[1] instanceof Long)) {
				return;
			}

			boolean isfollowed = (Integer) data[0] == 1;
			long uid = (Long) data[1];
			if (feed != null && feed.getUserId() == uid) {
				feed.setFollowing(isfollowed);
				adapter.refreshFeed();
			}
		}
	};

	/**
	 * Handles notification type 6, carrying (Long feedId, Long commentId), and ignores other
	 * feeds. The comment is removed whenever the adapter exists, but the count is lowered by one
	 * only when the feed is also loaded.
	 */
	private NotifyManager.NotifyListener commentRemovedListener = new NotifyManager.NotifyListener() {
		@Override
		public int getType() {
			return 6;
		}

		@Override
		public void onNotify(Object... data) {
			if (data == null || data.length < 2 || !(data[0] instanceof Long) || ((Long) data[0]).longValue() != feedId
					|| !(data[1] instanceof Long)) {
				return;
			}

			long commentId = (Long) data[1];
			if (adapter != null) {
				adapter.removeComment(commentId);

				if (feed != null) {
					feed.setCommentsCount(feed.getCommentsCount() - 1);
					updateCommentCount();
					adapter.refreshFeed();
				}
			}
		}
	};

	/**
	 * Every account action refetches the feed detail, so the rebound post reflects the new login.
	 * The adapter check skips this before setupViews has run.
	 */
	private KKAccountManager.KKAccountChangeListener accountListener =
			new KKAccountManager.KKAccountChangeListener() {
				@Override
				public void onAccountChanged(KKAccountManager.KKAccountAction action) {
					if (adapter != null) {
						loadFeedDetail();
					}
				}
			};

	/**
	 * A null or empty list, which includes the failure path, leaves the adapter's comments as they
	 * are and only redraws with the color_f0f0f0 background. One comment uses the same colour; two
	 * or more switch to color_f7fafa. The failed flag reaches the adapter in every case.
	 */
	private void showComments(List<Comment> comments, boolean failed) {
		if (adapter != null) {
			adapter.setLoadFailed(failed);
			if (Utility.isEmpty(comments)) {
				setRecyclerBackground(R.color.color_f0f0f0);
				adapter.notifyDataSetChanged();
			} else {
				if (comments.size() == 1) {
					setRecyclerBackground(R.color.color_f0f0f0);
				} else {
					setRecyclerBackground(R.color.color_f7fafa);
				}
				adapter.setNewComments(comments);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Completes the shared ReadAllFeedComments tracking model, which may hold fields from the
	 * comment-count click, turns it into JSON and removes it from the tracker before the request.
	 * The account id falls back to Client.identity when it is empty. The comments are requested
	 * sorted by "time", starting at since, 20 per page.
	 */
	private void loadComments() {
		StableStatusModel stableStatus = (StableStatusModel) KKTrackAgent.getInstance()
				.getModel(EventType.StableStatus);
		ReadAllFeedCommentsModel readAllFeedComments = (ReadAllFeedCommentsModel) KKTrackAgent.getInstance()
				.getModel(EventType.ReadAllFeedComments);
		readAllFeedComments.CommentTabName = "最新评论";
		readAllFeedComments.FeedID = String.valueOf(feedId);
		readAllFeedComments.VCommunityTabName = stableStatus.tabVCommunity;
		String uuid = KKAccountManager.getInstance().getUserInfo(this).getId();
		uuid = TextUtils.isEmpty(uuid) ? Client.identity : uuid;
		String json = KKTrackAgent.getInstance().createServerTrackData(readAllFeedComments, uuid, Client.identity);
		KKTrackAgent.getInstance().removeModel(EventType.ReadAllFeedComments);
		KKMHApp.getRestClient().getFeedComments(feedId, "time", since, pageSize, json, new Callback<CommentResponse>() {
			@Override public void success(CommentResponse commentResponse, Response response) {
				handleCommentsResponse(commentResponse, response);
			}

			void handleCommentsResponse(CommentResponse commentResponse, Response response) {
				if (Utility.isActivityFinished(activity) || RetrofitErrorUtil.showModelError(activity, commentResponse)
						|| commentResponse == null) {
					return;
				}

				// The cursor moves only on success, so after a failure it still points at the same
				// page.
				since = commentResponse.getSince();
				List<Comment> comments = commentResponse.getComments();
				showComments(comments, false);
			}

			@Override public void failure(RetrofitError retrofitError) {
				if (Utility.isActivityFinished(activity)) {
					return;
				}
				showComments(null, true);
				RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
			}
		});
	}

	/**
	 * Trimmed empty text only shows a toast, and checkLoggedIn returning false stops the send. The
	 * send block stays disabled until a response arrives, which blocks double posting. Both
	 * callbacks re-enable it unless the activity has already finished.
	 */
	final void sendComment() {
		String commentText = mCommentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(commentText)) {
			Toast.makeText(this, com.cyvetec.comic.util.UIUtil.getString(R.string.comment_error_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!UserUtil.checkLoggedIn(this)) {
			return;
		}

		mSendLayout.setEnabled(false);
		// Fills the CommentFeed tracking model with the feed figures when the feed is known,
		// serializes it with the same account-id fallback as loadComments, and removes it before
		// posting.
		CommentFeedModel commentFeed = (CommentFeedModel) KKTrackAgent.getInstance()
				.getModel(EventType.CommentFeed);
		commentFeed.TriggerPage = "FeedPage";
		commentFeed.FeedID = String.valueOf(feedId);
		commentFeed.CommentLength = commentText.length();
		if (feed != null) {
			commentFeed.FeedLikeNumber = feed.getLikesCount();
			commentFeed.FeedCommentNumber = feed.getCommentsCount();
			commentFeed.AuthorID = feed.getUserId();
			if (feed.getUser() != null) {
				commentFeed.NickName = feed.getUser().getNickname();
			}
			commentFeed.PicNumber = feed.getImages() == null ? 0 : feed.getImages().length;
			commentFeed.FeedLength = TextUtils.isEmpty(feed.getContentText()) ? 0 :
					feed.getContentText().length();
		}
		commentFeed.CommentLength = commentText.length();
		String uuid = KKAccountManager.getInstance().getUserInfo(this).getId();
		uuid = TextUtils.isEmpty(uuid) ? Client.identity : uuid;
		String json = KKTrackAgent.getInstance().createServerTrackData(commentFeed, uuid, Client.identity);
		KKTrackAgent.getInstance().removeModel(EventType.CommentFeed);
		KKMHApp.getRestClient().postFeedComment(feedId, commentText, json, new Callback<PostCommentResponse>() {
			@Override public void success(PostCommentResponse postCommentResponse, Response response) {
				handlePostResponse(postCommentResponse, response);
			}

			void handlePostResponse(PostCommentResponse postCommentResponse, Response response) {
				if (Utility.isActivityFinished(activity)) {
					return;
				}
				mSendLayout.setEnabled(true);
				if (RetrofitErrorUtil.showModelError(activity, postCommentResponse)) {
					return;
				}
				// Clearing the text and focus collapses the editor through focusListener. The new
				// comment reaches this list only through the type 2 broadcast below, which
				// commentAddedListener handles.
				mCommentEdit.setText("");
				clearViewFocus(mCommentEdit);
				UIUtil.showToast(activity, UIUtil.getString(R.string.comment_sucess));
				NotifyManager.getInstance().notifyListeners(2, Long.valueOf(feedId),
						postCommentResponse.getComment());
			}

			@Override public void failure(RetrofitError retrofitError) {
				if (Utility.isActivityFinished(activity)) {
					return;
				}
				mSendLayout.setEnabled(true);
				UIUtil.showToast(activity, UIUtil.getString(R.string.comment_fail));
				RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
			}
		});
	}

	/**
	 * true sends a like and false an unlike, each with its own tracking JSON. The result shows
	 * only as a toast or an error message, and the comment's local like state is not touched here.
	 */
	private void setCommentLiked(Comment comment, boolean flag) {
		long commentId = comment.getId();
		if (flag) {
			KKMHApp.getRestClient().likeComment(commentId, buildLikeTrackData(comment), new Callback<EmptyDataResponse>() {
				@Override public void success(EmptyDataResponse likePeopleResponse, Response response) {
					handleLikeResponse(likePeopleResponse, response);
				}

				void handleLikeResponse(EmptyDataResponse likePeopleResponse, Response response) {
					if (!RetrofitErrorUtil.showModelError(activity, likePeopleResponse)) {
						Toast.makeText(activity, R.string.comment_like_success, Toast.LENGTH_SHORT).show();
					}
				}

				@Override public void failure(RetrofitError retrofitError) {
					RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
				}
			});
		} else {
			KKMHApp.getRestClient().unlikeComment(commentId, buildUnlikeTrackData(comment), new Callback<EmptyDataResponse>() {
				@Override public void success(EmptyDataResponse likePeopleResponse, Response response) {
					handleUnlikeResponse(likePeopleResponse, response);
				}

				void handleUnlikeResponse(EmptyDataResponse likePeopleResponse, Response response) {
					if (!RetrofitErrorUtil.showModelError(activity, likePeopleResponse)) {
						Toast.makeText(activity, R.string.cancel_comment_like_success, Toast.LENGTH_SHORT).show();
					}
				}

				@Override public void failure(RetrofitError retrofitError) {
					RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
				}
			});
		}
	}

	/**
	 * With feedId 0 and feed null, loadData's checks fail until parseIntent supplies new values.
	 * The adapter's comments are cleared and redrawn right away.
	 */
	private void resetState() {
		since = 0;
		feedId = 0;
		feed = null;
		if (adapter != null) {
			adapter.clearComments();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs a loaded feed; otherwise it shows a toast. On the user's own feed the two-item layout
	 * offers only report, on top_item. For other feeds item_first is follow or unfollow and
	 * item_second is report. Logged-out users see "subscribe" and are sent to login by either
	 * action. Any click, including cancel, dismisses the dialog.
	 */
	final void showMoreMenu() {
		if (feed == null) {
			UIUtil.showToast(this, R.string.illegal_data);
			return;
		}
		final boolean isMyself = feed.isMyself();
		final CustomDialog.Builder builder = CustomDialog.Builder.create(FeedDetailActivity.this,
				isMyself ? R.layout.two_item_bottom_menu : R.layout.three_item_bottom_menu);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				switch (v.getId()) {
					case R.id.item_first:
						if(!UserUtil.isLoggedIn(activity)) {
							LoginActivity.start(activity);
							break;
						}
						// Asks for the opposite of the current follow state, so the same item
						// toggles between follow and unfollow.
						FeedManager.subscribeAuthor(FeedDetailActivity.this, !feed.isFollowing(),
								UserUtil.getUserId(activity), feed.getUser(), v, 1,
								feed);
						break;
					case R.id.item_second:
					case R.id.top_item:
						if(!UserUtil.isLoggedIn(activity)) {
							LoginActivity.start(activity);
							break;
						}
						CommonUtil.openFeedReport(activity, feed);
						break;
					case R.id.item_cancel:
					default:
						break;
				}
				builder.dismiss();
			}
		};
		builder.setGravity(Gravity.BOTTOM).setAnimations(R.style.slide_bottom_anim)
				.setClickListener(R.id.item_cancel, listener);
		if (isMyself) {
			builder.setText(R.id.top_item, R.string.reporton_title);
			builder.setClickListener(R.id.top_item, listener);
		} else {
			if (UserUtil.isLoggedIn(activity)) {
				builder.setText(R.id.item_first, feed.isFollowing() ? R.string.cancel_subscribe : R.string.subscribe);
			} else {
				builder.setText(R.id.item_first, R.string.subscribe);
			}
			builder.setText(R.id.item_second, R.string.reporton_title);
			builder.setClickListener(R.id.item_first, listener).setClickListener(R.id.item_second, listener);
		}
		builder.show();
	}

	/**
	 * Uses only its parameters and no activity fields, so it can be called with any Activity.
	 * Reply opens the reply screen for the comment's author with trigger page 3, and delete goes
	 * through confirmDeleteComment with "FeedPage". Every click dismisses the dialog.
	 */
	public static void showCommentMenu(final Activity activity, final long feedId, final Comment comment,
	                                   final FragmentManager fm) {
		final CustomDialog.Builder builder = CustomDialog.Builder.create(activity, R.layout.three_item_bottom_menu);
		builder.setText(R.id.item_first, R.string.reply);
		builder.setText(R.id.item_second, R.string.delete);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				switch (v.getId()) {
					case R.id.item_first: {
						CommonUtil.startReplyActivity(activity, comment.getId(),
								comment.getUserNickname(), false, false, 3);
					}
					break;
					case R.id.item_second:
						FeedManager.confirmDeleteComment(activity, feedId, comment, fm, "FeedPage");
						break;
					case R.id.item_cancel:
					default:
						break;
				}
				builder.dismiss();
			}
		};
		builder.setAnimations(R.style.slide_bottom_anim);
		builder.setGravity(Gravity.BOTTOM);
		builder.setClickListener(R.id.item_first, listener);
		builder.setClickListener(R.id.item_second, listener);
		builder.setClickListener(R.id.item_cancel, listener);
		builder.show();
	}

	/**
	 * The first event of a gesture resets the sum and sets the baseline, so that event adds 0.
	 * While dragging, each event adds the change in position; for example, positions 100, 130 and
	 * 125 give a scrollDelta of 25. The time and scrollY update on every event, fling steps
	 * included.
	 */
	@Override
	public void onScrollChanged(int scrollPos, boolean firstScroll, boolean dragging) {
		if (firstScroll) {
			scrollDelta = 0;
			lastScrollY = scrollPos;
		}
		if (dragging) {
			scrollDelta += scrollPos - lastScrollY;
		}
		lastScrollTime = System.currentTimeMillis();
		lastScrollY = scrollPos;
		scrollY = scrollPos;
	}

	/**
	 * 手指第一次点到页面时的回调
	 * */
	@Override
	public void onDownMotionEvent() {
		// Every touch starts with no accumulated drag distance.
		scrollDelta = 0;
	}

	/**
	 * Compares the last visible position with itemCount - 2. With 10 items, this is true once it
	 * is 8 or more.
	 */
	final boolean isNearEnd() {
		// Called after each scroll step and at the end of every header animation.
		return layoutManager.findLastVisibleItemPosition() >= (adapter.getItemCount() - 2);
	}

	/**
	 * With 10 items, this is true while the last visible position is less than 9.
	 */
	private boolean canScrollDown() {
		return layoutManager.findLastVisibleItemPosition() < (adapter.getItemCount() - 1);
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		long now = System.currentTimeMillis();
		long scrollInterval = now - lastScrollTime;
		// Releases are ignored while a header animation runs.
		if (!animating) {
			//判断滑动距离
			if (Math.abs(scrollDelta) <= 1 && canScrollDown() && scrollInterval > 1000) {
				if (isHeaderHidden()) {
					showHeader();
				} else if (scrollY > 200) {
					hideHeader();
				}
			}

			// Swiping UP hides a shown header while there is more below. At the very end of the
			// list it shows the header again instead, so the bottom bar returns. Swiping DOWN
			// always brings back a hidden header.
			if (scrollState == ScrollState.UP) {
				if (canScrollDown()) {
					if (isHeaderShown()) {
						hideHeader();
					}
				} else if (isHeaderHidden()) {
					showHeader();
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (isHeaderHidden()) {
					showHeader();
				}
			}
		}
	}

	/**
	 * Shown means a translationY of exactly 0. Any other value, including one in the middle of an
	 * animation, counts as hidden.
	 */
	private boolean isHeaderShown() {
		return mHeaderLayout.getTranslationY() == 0;
	}

	private boolean isHeaderHidden() {
		return mHeaderLayout.getTranslationY() != 0;
	}

	/**
	 * Slides the header up by its own height, completely out of view.
	 */
	private void hideHeader() {
		animateHeader(-mHeaderLayout.getHeight(), true);
	}

	final void showHeader() {
		animateHeader(0, false);
	}

	/**
	 * The header and divider slide to y together while the divider and bottom bar fade to alpha, 0
	 * when hiding and 1 when showing. The start sets animating, clears the comment focus when
	 * hiding, and makes the bottom bar visible when showing so its fade-in can be seen. At the end
	 * the bar stays visible near the list end; otherwise a hide removes it from layout.
	 */
	private void animateHeader(float y, final boolean hide) {
		float alpha = hide ? 0 : 1.0f;
		ObjectAnimator dividerAlpha = ObjectAnimator.ofFloat(mDividerLine, "alpha", alpha);
		ObjectAnimator divideTrans = ObjectAnimator.ofFloat(mDividerLine, "translationY", y);
		ObjectAnimator headerTrans = ObjectAnimator.ofFloat(mHeaderLayout, "translationY", y);
		ObjectAnimator belowLayoutAlpha = ObjectAnimator.ofFloat(mBelowLayout, "alpha", alpha);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(headerTrans, belowLayoutAlpha, dividerAlpha, divideTrans);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {
				animating = true;
				if (hide) {
					clearViewFocus(mCommentEdit);
				} else {
					mBelowLayout.setVisibility(View.VISIBLE);
				}

			}

			@Override public void onAnimationEnd(Animator animation) {
				animating = false;
				if (isNearEnd()) {
					//最底部, show input edit
					mBelowLayout.setVisibility(View.VISIBLE);
				} else if (hide) {
					// hide the input bar
					mBelowLayout.setVisibility(View.GONE);
					mRecyclerView.requestLayout();
				}
			}

			// Cancelling also clears the flag; otherwise onUpOrCancelMotionEvent would ignore
			// every later release.
			@Override public void onAnimationCancel(Animator animation) {
				animating = false;
			}
			@Override public void onAnimationRepeat(Animator animation) {

			}
		});
		animatorSet.start();
	}
	/******************************************************************************************************************
	 *                                                  data track
	 ******************************************************************************************************************/
	final void trackReadFeed() {
		// Reads feed without a null check; both callers ensure it is loaded. It uses the static
		// sourcePage and triggerOrder from the last launch. AuthorID is left unchanged when the
		// user id is -1, and PicNumber when the feed has no images.
		StableStatusModel stableStatus = (StableStatusModel)KKTrackAgent.getInstance().
				getModel(EventType.StableStatus);
		ReadFeedModel readFeed = (ReadFeedModel) KKTrackAgent.getInstance().
				getModel(EventType.ReadFeed);
		readFeed.TriggerPage = sourcePage;
		readFeed.TriggerOrderNumber = triggerOrder;
		readFeed.FeedLikeNumber = feed.getLikesCount();
		readFeed.FeedCommentNumber = feed.getCommentsCount();
		readFeed.VCommunityTabName = stableStatus.tabVCommunity;
		if (feed.getUserId() != -1) {
			readFeed.AuthorID = feed.getUserId();
		}
		readFeed.NickName = feed.getUser() == null ? null : feed.getUser().getNickname();
		readFeed.FeedID = String.valueOf(feed.getId());
		if (feed.getImages() != null) {
			readFeed.PicNumber = feed.getImages().length;
		}
		readFeed.FeedLength = TextUtils.isEmpty(feed.getContentText()) ? 0 :
				feed.getContentText().length();
		KKTrackAgent.getInstance().track(this, EventType.ReadFeed);
	}

	/**
	 * Follows the same fill, serialize and remove sequence as loadComments. FeedID starts from
	 * feedId and is replaced by the feed's own id when the feed is loaded. The comment's like
	 * count and text length are always included.
	 */
	private String buildLikeTrackData(Comment comment) {
		LikeFeedCommentModel likeFeedComment = (LikeFeedCommentModel) KKTrackAgent.getInstance()
				.getModel(EventType.LikeFeedComment);
		likeFeedComment.TriggerPage = "FeedPage";
		likeFeedComment.CommentTabName = "最新评论";
		likeFeedComment.FeedID = String.valueOf(feedId);
		if (feed != null) {
			likeFeedComment.FeedID = String.valueOf(feed.getId());
			likeFeedComment.FeedLikeNumber = feed.getLikesCount();
			likeFeedComment.FeedCommentNumber = feed.getCommentsCount();
			if (feed.getUser() != null) {
				likeFeedComment.AuthorID = feed.getUser().getId();
				likeFeedComment.NickName = feed.getUser().getNickname();
			}
		}
		likeFeedComment.LikeNumber = comment.getLikes_count();
		likeFeedComment.CommentLength = TextUtils.isEmpty(comment.getContent()) ? 0
				: comment.getContent().length();
		String uuid = KKAccountManager.getInstance().getUserInfo(this).getId();
		uuid = TextUtils.isEmpty(uuid) ? Client.identity : uuid;
		String json = KKTrackAgent.getInstance().createServerTrackData(likeFeedComment, uuid,
				Client.identity);
		KKTrackAgent.getInstance().removeModel(EventType.LikeFeedComment);
		return json;
	}
	/**
	 * Mirrors buildLikeTrackData on the RemoveLikeFeedComment model, with the same tab name and
	 * the same fallback for feed and account data.
	 */
	private String buildUnlikeTrackData(Comment comment) {
		RemoveLikeFeedCommentModel removeLikeFeedComment = (RemoveLikeFeedCommentModel) KKTrackAgent.getInstance()
				.getModel(EventType.RemoveLikeFeedComment);
		removeLikeFeedComment.TriggerPage = "FeedPage";
		removeLikeFeedComment.CommentTabName = "最新评论";
		removeLikeFeedComment.FeedID = String.valueOf(feedId);
		if (feed != null) {
			removeLikeFeedComment.FeedID = String.valueOf(feed.getId());
			removeLikeFeedComment.FeedLikeNumber = feed.getLikesCount();
			removeLikeFeedComment.FeedCommentNumber = feed.getCommentsCount();
			if (feed.getUser() != null) {
				removeLikeFeedComment.AuthorID = feed.getUser().getId();
				removeLikeFeedComment.NickName = feed.getUser().getNickname();
			}
		}
		removeLikeFeedComment.LikeNumber = comment.getLikes_count();
		removeLikeFeedComment.CommentLength = TextUtils.isEmpty(comment.getContent()) ? 0
				: comment.getContent().length();
		String uuid = KKAccountManager.getInstance().getUserInfo(this).getId();
		uuid = TextUtils.isEmpty(uuid) ? Client.identity : uuid;
		String json = KKTrackAgent.getInstance().createServerTrackData(removeLikeFeedComment, uuid,
				Client.identity);
		// The model is removed after serializing, so the next unlike starts from a fresh model.
		KKTrackAgent.getInstance().removeModel(EventType.RemoveLikeFeedComment);
		return json;
	}
}
