/*
 * Author page that hosts an AuthorFragment and owns the follow button shown above it. onCreate
 * injects the views, registers a NotifyManager listener, reads the author id from the intent and
 * puts the fragment into content_main. onNewIntent reuses the same fragment for a new id. The
 * follow button's state comes from the fragment's user and is kept in step by the listener on
 * logout and follow notifications. The listener stays registered until onDestroy.
 */
package com.cyvetec.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.feed.FeedManager;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.fragment.AuthorFragment;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UserUtil;
import com.umeng.analytics.MobclickAgent;

public class AuthorActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(com.cyvetec.comic.R.id.activity_author_back_layout)
    FrameLayout mAuthorBackLayout;
    @InjectView(com.cyvetec.comic.R.id.subscribe_layout)
    View mSubscribeLayout;
    @InjectView(com.cyvetec.comic.R.id.subscribe_button)
    View mSubscribeButton;

    private AuthorFragment authorFragment;

    /**
     * Defaults to 0 when the intent carries no author id.
     */
    long authorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cyvetec.comic.R.layout.activity_author);
        ButterKnife.inject(this);
        NotifyManager.getInstance().addListener(notifyListener);
        Intent intent = getIntent();
        if(intent != null){
            authorId = intent.getLongExtra("key_author_id", 0L);
        }
        mAuthorBackLayout.setOnClickListener(this);
        mSubscribeLayout.setOnClickListener(this);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        authorFragment = AuthorFragment.newInstance();
        authorFragment.setAuthorId(authorId);
        mFragmentTransaction.replace(R.id.content_main, authorFragment);
        // Allowing state loss lets the commit go through even if the state has already been saved,
        // instead of throwing.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    public View getBackLayout() {
        return mAuthorBackLayout;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hides the follow layout and clears the fragment before the new id is applied. The layout
        // stays hidden until setSubscribeState shows it again.
        resetAuthor();
        if(intent != null){
            authorId = intent.getLongExtra("key_author_id", 0L);
        }
        if(authorFragment != null){
            authorFragment.setAuthorId(authorId);
            authorFragment.loadAuthorData();
            authorFragment.refreshFeed();
        }
    }

    //==========================================================================
    // Subscribe
    //==========================================================================
    public void setSubscribeState(boolean subscribed) {
        // This is the only place that makes the follow layout visible.
        mSubscribeLayout.setVisibility(View.VISIBLE);
        updateSubscribeButton(subscribed);
    }

    private void updateSubscribeButton(boolean subscribed) {
        mSubscribeButton.setBackgroundResource(subscribed ? R.drawable.ic_album_nav_followed_btn : R.drawable.ic_album_nav_follow_btn);
    }

    final void applyFollowState(boolean subscribed) {
        updateSubscribeButton(subscribed);
        // Keeps the fragment's follow state in step with the button image.
        authorFragment.setFollowing(subscribed);
    }

    private void onSubscribeClick() {
        User user = authorFragment.getUser();
        if(user != null){
            // Disabled before the request so a repeat tap cannot send a second toggle. When the
            // user is still unknown, the tap does nothing.
            mSubscribeLayout.setEnabled(false);
            // Sends the opposite of the current follow state, so each tap toggles it.
            FeedManager.subscribeAuthor(AuthorActivity.this, !user.isFollowing(), UserUtil.getUserId(this), user, mSubscribeLayout, 0, null);
        }
    }

    private void onUnsubscribeEvent() {
        User user = authorFragment.getUser();
        // Logged only when the user is currently followed, meaning the tap is an unfollow. onClick
        // calls this before onSubscribeClick so it sees the state before the toggle.
        if (user != null && user.isFollowing()) {
            MobclickAgent.onEvent(this, "delete_fav_user_detail");
            LogUtil.log("delete_fav_user_detail");
        }
    }

    private NotifyManager.NotifyListener notifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void onDispatchNotify(Message msg) {
            switch (msg.what) {
                case USER_LOGOUT_SUCCESS:
                    applyFollowState(false);
                    break;
            }
        }

        @Override
        public void notify(Object obj, int flag, Object modelToRefresh) {
            // Type 4 (Integer 1 follow / 0 unfollow, Long user id): the shown author's button follows it.
            User user = authorFragment == null ? null : authorFragment.getUser();
            // For example, flag 4, obj Integer 1 and modelToRefresh equal to the shown user's id
            // mark the button as followed. Any other obj unmarks it.
            if (flag == 4 && user != null && modelToRefresh instanceof Long && (Long) modelToRefresh == user.getId()) {
                applyFollowState(Integer.valueOf(1).equals(obj));
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                finish();
                break;
        }
        // Returns false for other items so they get default handling.
        return handled;
    }

    //==========================================================================
    // Event
    //==========================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_author_back_layout:
                finish();
                break;
            case R.id.subscribe_layout:
                onUnsubscribeEvent();
                onSubscribeClick();
                break;
        }
    }
    @Override
    protected boolean allowSwipeBack(MotionEvent ev) {
        // Swipe-back is allowed only while the info tab is selected, or before the fragment
        // exists.
        return authorFragment == null || authorFragment.isInfoTabSelected();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so notifications stop reaching this destroyed activity.
        NotifyManager.getInstance().removeListener(notifyListener);
    }

    private void resetAuthor(){
        authorId = 0L;
        if(mSubscribeLayout != null)
            mSubscribeLayout.setVisibility(View.GONE);
        if(authorFragment != null)
            authorFragment.resetAuthor();
    }
}
