package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.ui.adapter.CommentListAdapter;
import com.cyvetec.comic.ui.fragment.CommentListFragment;
import com.cyvetec.comic.ui.fragment.ConfirmDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All comments of a comic (type 0) or a feed (type 1) in two tabs, newest and hottest. A tap
 * replies (the reply comes back and joins the list); a long press deletes your own comment, or
 * any comment on your own feed, and reports the others.
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_TARGET_ID = "comment_target_id";
    private static final String EXTRA_TYPE = "comment_type";
    private static final String EXTRA_FEED_AUTHOR_ID = "feed_author_id";

    private long mTargetId;
    private int mType;
    private long mFeedAuthorId;
    private TextView mNewestTab;
    private TextView mHotestTab;
    private CommentListFragment mNewestFragment;
    private CommentListFragment mHotestFragment;
    private CommentListFragment mCurrentFragment;

    private final CommentListAdapter.CommentItemOnClickListener itemClickListener = new CommentListAdapter.CommentItemOnClickListener() {
        @Override
        public void onCommentItemClick(Comment comment) {
            CommonUtil.startReplyActivity(CommentListActivity.this, comment.getId(), comment.getUserNickname(),
                    false, true, mType == 0 ? 1 : 2);
        }

        @Override
        public void onCommentItemLongClick(View view, Comment comment) {
            if (mType == 1 && ((mFeedAuthorId > 0 && mFeedAuthorId == getSignedUserId())
                    || (comment.getUser() != null && comment.getUser().getId() == getSignedUserId()))) {
                FeedDetailActivity.showCommentMenu(CommentListActivity.this, mTargetId, comment, getSupportFragmentManager());
            } else if (mType == 0 && comment.getUser() != null && comment.getUser().getId() == getSignedUserId()) {
                ConfirmDialog.Builder.with(getSupportFragmentManager()).setMessage(R.string.confirm_delete_comment)
                        .setClickListener(new ConfirmDialog.AlertDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                deleteComicComment(comment);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show("delete_comic_comment");
            } else {
                CommonUtil.openComicReport(CommentListActivity.this, comment.getId());
            }
        }
    };

    public static void start(Context context, long targetId, int type) {
        start(context, targetId, type, -1);
    }

    public static void start(Context context, long targetId, int type, long feedAuthorId) {
        Intent intent = buildIntent(context, targetId, type, feedAuthorId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity, long targetId, int type, long feedAuthorId) {
        activity.startActivity(buildIntent(activity, targetId, type, feedAuthorId));
    }

    private static Intent buildIntent(Context context, long targetId, int type, long feedAuthorId) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_FEED_AUTHOR_ID, feedAuthorId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        mTargetId = getIntent().getLongExtra(EXTRA_TARGET_ID, -1);
        mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        mFeedAuthorId = getIntent().getLongExtra(EXTRA_FEED_AUTHOR_ID, -1);
        mNewestTab = (TextView) findViewById(R.id.tab_newest);
        mHotestTab = (TextView) findViewById(R.id.tab_hotest);
        mNewestTab.setOnClickListener(this);
        mHotestTab.setOnClickListener(this);
        findViewById(R.id.nav_icon).setOnClickListener(this);

        mNewestFragment = createFragment(CommentListFragment.COMMENT_TAB.NEWEST);
        mHotestFragment = createFragment(CommentListFragment.COMMENT_TAB.HOTEST);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment restoredNewest = getSupportFragmentManager().findFragmentByTag("tab_newest");
        if (restoredNewest != null) transaction.remove(restoredNewest);
        Fragment restoredHotest = getSupportFragmentManager().findFragmentByTag("tab_hotest");
        if (restoredHotest != null) transaction.remove(restoredHotest);
        transaction
                .add(R.id.content_main, mNewestFragment, "tab_newest")
                .add(R.id.content_main, mHotestFragment, "tab_hotest")
                .hide(mHotestFragment)
                .commit();
        selectTab(mNewestFragment);
    }

    private CommentListFragment createFragment(CommentListFragment.COMMENT_TAB tab) {
        CommentListFragment fragment = CommentListFragment.newInstance(mTargetId, tab, itemClickListener);
        fragment.setCommentType(mType);
        return fragment;
    }

    private void selectTab(CommentListFragment fragment) {
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(mCurrentFragment).show(fragment).commit();
        }
        mCurrentFragment = fragment;
        mNewestTab.setSelected(fragment == mNewestFragment);
        mHotestTab.setSelected(fragment == mHotestFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_icon:
                finish();
                break;
            case R.id.tab_newest:
                selectTab(mNewestFragment);
                break;
            case R.id.tab_hotest:
                selectTab(mHotestFragment);
                break;
        }
    }

    /**
     * A reply sent from here (request code 0) joins both lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            Comment comment = data.getParcelableExtra("comment");
            if (comment != null) {
                mNewestFragment.addComment(comment);
                mHotestFragment.addComment(comment);
            }
        }
    }

    private long getSignedUserId() {
        String id = KKAccountManager.getInstance().getUserInfo(this).getId();
        try {
            return TextUtils.isEmpty(id) ? -1 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Deletes one's own comic comment; NotifyManager type 7 (comic id, comment id) tells the
     * comic page, and both lists reload.
     */
    final void deleteComicComment(final Comment comment) {
        KKMHApp.getRestClient().deleteComment(comment.getId(), 0, "", new Callback<EmptyDataResponse>() {
            @Override
            public void success(EmptyDataResponse model, Response response) {
                if (isFinishing()) return;
                if (!RetrofitErrorUtil.showModelError(CommentListActivity.this, model)) {
                    Toast.makeText(CommentListActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    NotifyManager.getInstance().dispatch(7, mTargetId, comment.getId());
                    mNewestFragment.refresh();
                    mHotestFragment.refresh();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) return;
                RetrofitErrorUtil.showRetrofitError(CommentListActivity.this, error);
            }
        });
    }

    @Override
    protected boolean allowSwipeBack(MotionEvent ev) {
        return mCurrentFragment == mNewestFragment;
    }
}
