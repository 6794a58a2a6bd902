/*
 * Shows a reply box for an existing comment and posts the reply to the server. onCreate reads the
 * comment id, user name and trigger page from the intent, then wires a send listener and a text
 * watcher that enables send only for non-blank text. Tapping send while logged in disables the
 * button, shows a progress dialog and calls postComment with tracking data from buildTrackData.
 * The callback re-enables the button and dismisses the dialog; on success it finishes with the
 * posted comment as RESULT_OK. Tapping the outer parent layout releases the keyboard helper and
 * closes the screen.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.RestClient;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;
import com.cyvetec.comic.ui.view.SoftKeyboard;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.entity.ComicCommentReplyModel;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.FeedCommentReplyModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**1. 输入内容为空，发送按钮置灰状态2.输入内容不为空时，发送按钮高亮状态3.点击（发送按钮）之后提交评论到服务器，进度dialog显示提交状态;提交成功将回复传回上层**/
public class ReplyActivity extends Activity {

	/**
	 * These fields are filled by ButterKnife.inject in onCreate and are null before that call.
	 */
	@InjectView(R.id.reply_dialog_below_ly)
	LinearLayout belowLayout;
	@InjectView(R.id.reply_dialog_edittext)
	EmojiconEditText replyEditText;
	@InjectView(R.id.reply_dialog_send)
	TextView mSendText;
	@InjectView(R.id.parent_layout)
	View mParentLayout;

	private String commentUserName;
	/**
	 * Defaults to -1 when the extra is missing; only values 0 to 3 produce tracking data in
	 * buildTrackData.
	 */
	private int triggerPage;
	private InputMethodManager inputMethodManager;
	ProgressDialog progressDialog;
	SoftKeyboard keyboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		boolean needFullScreen = intent != null && intent.getBooleanExtra("need_full_screen", false);
		if (needFullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_reply);
		// Injection has to follow setContentView so the views exist, and it has to precede
		// initReplyViews, which uses these fields.
		ButterKnife.inject(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在评论");
		// Not cancelable, so back cannot dismiss it; only the post callback closes it.
		progressDialog.setCancelable(false);

		initReplyViews();
		mParentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewClean();
			}
		});
	}

	private void viewClean() {
		keyboard.release();
		finish();
	}

	private void initReplyViews() {
		Intent intent = this.getIntent();
		if (intent != null) {
			replyEditText.requestFocus();
			// A missing id falls back to 0, and that value is still sent to postComment.
			long commentId = intent.getLongExtra("comment_id", 0);
			commentUserName = intent.getStringExtra("comment_user_name");
			triggerPage = intent.getIntExtra("trigger_page",-1);

			// Names longer than 13 characters are cut for the hint; a 20-character name becomes
			// its first 13 characters plus "...", 16 in all.
			if (!TextUtils.isEmpty(commentUserName) && commentUserName.length() > 13) {
				commentUserName = TextUtils.substring(commentUserName, 0, 13) + "...";
			}

			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// keyboard is created only on this path, yet viewClean and onDestroy both call release
			// on it.
			keyboard = new SoftKeyboard(belowLayout,inputMethodManager);
			mSendText.setOnClickListener(new SendOnClickListener(this, commentId));
			replyEditText.setHint(getResources().getString(R.string.reply_user_name, commentUserName));
			replyEditText.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Consuming Enter key events keeps hardware Enter from inserting a line break.
					if (KeyEvent.KEYCODE_ENTER == keyCode) {
						return true;
					}
					return false;
				}
			});
			// The watcher fires only on changes, so the send button keeps its layout state until
			// the first edit.
			replyEditText.addTextChangedListener(textWatcher);
		}
	}

	/**
	 * 根据editText字符变化来确定发送按钮的颜色和能否点击
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Text is trimmed first, so input of only spaces, such as "   ", still disables and
			// greys out the button.
			boolean isEmpty = s == null || TextUtils.isEmpty(s.toString().trim());
			if (isEmpty) {// null or empty
				mSendText.setEnabled(false);
				mSendText.setTextColor(Color.GRAY);
			} else {
				mSendText.setEnabled(true);
				mSendText.setTextColor(Color.parseColor("#ffa201"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 点击发送: 显示对话框, 禁用发送按钮, 提交回复; 未登录时跳转登录
	 */
	private static class SendOnClickListener implements View.OnClickListener {

		/**
		 * The listener is static and reaches views, the dialog and triggerPage only through this
		 * explicit activity reference.
		 */
		private ReplyActivity activity;
		private long commentId;

		SendOnClickListener(ReplyActivity activity, long commentId) {
			this.activity = activity;
			this.commentId = commentId;
		}

		@Override
		public void onClick(View v) {
			// When logged out it only opens the login screen; this box stays open with its text.
			if (UserUtil.isLoggedIn(activity)) {
				activity.progressDialog.show();
				// Disabling send stops a second post while the first is still in flight.
				activity.mSendText.setEnabled(false);

				// Tracking data is built before the request, and building it removes the tracking
				// model from KKTrackAgent.
				String body = activity.buildTrackData(commentId, activity.replyEditText.getText().toString());
				RestClient.getApiService().postComment(
						commentId, KKAccountManager.getInstance().getUserInfo(activity).getId(),
						activity.replyEditText.getText().toString(),
						KKAccountManager.getInstance().getUserInfo(activity).getToken(), activity.triggerPage, body,
						new Callback<PostCommentResponse>() {

									@Override
									public void success(PostCommentResponse postCommentResponse,
											Response response) {
										// A reply that arrives after the screen has begun
										// finishing, for example after an outside tap, is dropped.
										if (activity.isFinishing())
											return;
										activity.mSendText.setEnabled(true);
										activity.progressDialog.dismiss();
										// If a model error is shown, the box stays open with send
										// re-enabled so the user can retry.
										if (RetrofitErrorUtil.showModelError(activity, postCommentResponse))
											return;
										UIUtil.showToast(activity, "回复成功");
										Intent result = new Intent();
										// The server's comment goes back to the caller under the
										// "comment" extra.
										result.putExtra("comment", postCommentResponse.getComment());
										activity.setResult(Activity.RESULT_OK, result);
										activity.finish();
									}

									@Override
									public void failure(RetrofitError error) {
										if (activity.isFinishing())
											return;
										activity.mSendText.setEnabled(true);
										activity.progressDialog.dismiss();
										RetrofitErrorUtil.showRetrofitError(activity, error);
										// Failure finishes without calling setResult, so the
										// caller gets the default RESULT_CANCELED.
										activity.finish();
									}
								});

			} else {
				activity.startLogin();
			}
		}
	}

	/**
	 * LoginActivity opens on top; this activity is not finished.
	 */
	final void startLogin() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
	}

	@Override
	public void onDestroy() {
		keyboard.release();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent calls in onResume and onPause are paired so session analytics see this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Returns "" for any triggerPage outside 0 to 3, including the default -1. Pages 0 and 1 fill
	 * the comic reply model with "ComicPage" or "AllCommentsPage"; pages 3 and 2 fill the feed
	 * reply model with "FeedPage" or "AllCommentsPage".
	 */
	final String buildTrackData(long commentId, String comment){
		String trackData = "";
		if(triggerPage ==0||triggerPage ==1){
		   	// 埋点数据
			ComicCommentReplyModel comicCommentReplyModel = (ComicCommentReplyModel)KKTrackAgent.getInstance().getModel(EventType.ComicCommentReply);
			comicCommentReplyModel.TriggerPage = triggerPage == 0?"ComicPage":"AllCommentsPage";
			comicCommentReplyModel.CommentID = commentId;
			comicCommentReplyModel.CommentLength = comment.length();
			comicCommentReplyModel.CommentUserID = KKAccountManager.getInstance().getUserInfo(this).getId();
			comicCommentReplyModel.CommentUserNickName = KKAccountManager.getInstance().getUserInfo(this).getNickname();

			String comicReplyToken = KKAccountManager.getInstance().getUserInfo(this).getId();
			// Uses Client.identity as the token when the user id is empty.
			comicReplyToken = TextUtils.isEmpty(comicReplyToken)?Client.identity:comicReplyToken;
			trackData = KKTrackAgent.getInstance().createServerTrackData(comicCommentReplyModel, comicReplyToken, Client.identity);
			// The model is removed once serialized, so the next reply starts from a fresh model.
			KKTrackAgent.getInstance().removeModel(EventType.ComicCommentReply);
		}else if(triggerPage ==3 || triggerPage == 2){
			FeedCommentReplyModel feedCommentReplyModel = (FeedCommentReplyModel)KKTrackAgent.getInstance().getModel(EventType.FeedCommentReply);
			feedCommentReplyModel.TriggerPage = triggerPage == 3?"FeedPage":"AllCommentsPage";
			// The feed model records only the page and the reply length, with no comment id.
			feedCommentReplyModel.ReplyLength = comment.length();
			String feedReplyToken = KKAccountManager.getInstance().getUserInfo(this).getId();
			feedReplyToken = TextUtils.isEmpty(feedReplyToken)? Client.identity :feedReplyToken;
			trackData = KKTrackAgent.getInstance().createServerTrackData(feedCommentReplyModel, feedReplyToken, Client.identity);
			KKTrackAgent.getInstance().removeModel(EventType.FeedCommentReply);
		}
		return trackData;
	}
}
