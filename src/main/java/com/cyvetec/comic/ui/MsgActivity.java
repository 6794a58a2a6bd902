/*
 * Shows the user's replies in a RecyclerView that can be pulled to refresh, with an empty-state
 * layout and a tip offering to turn on reply push. onCreate inflates and binds the views, then
 * initViews wires the adapter and refresh listener and starts the first load. loadMessages asks
 * the REST client for replies from cursor 0 and replaces the adapter's list. loadMoreMessages asks
 * from the stored since cursor and appends. Both save the cursor the server returns, and every
 * request carries tracking data from buildTrackData.
 */
package com.cyvetec.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.model.API.AllRepliesResponse;
import com.cyvetec.comic.ui.adapter.MsgAdapter;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadMyMessageModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MsgActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.swipe_refresh_layout)
    MultiSwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @InjectView(R.id.empty_layout)
    RelativeLayout mEmptyLayout;
    @InjectView(R.id.empty_text)
    TextView mEmptyText;

    @InjectView(R.id.reply_msg_push_layout)
    RelativeLayout mReplySwitchLayout;
    @InjectView(R.id.reply_msg_push_switch_open)
    TextView mReplyMsgPushOpen;
    @InjectView(R.id.reply_msg_push_switch_close)
    TextView mReplyMsgPushClose;

    LinearLayoutManager layoutManager;
    MsgAdapter adapter;

    /**
     * Paging cursor returned by the server: 0 until a response arrives. Load-more runs only while
     * it is above 0, so a server reply of 0 ends paging. If the first page returns since = 42, the
     * next load-more calls getAllReplies(42, ...).
     */
    int since;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        // Binding must happen before initViews, which uses the bound fields straight away.
        ButterKnife.inject(this);
        initViews();
    }

    private void initViews() {
        // The back icon has no bound field, so it is looked up here and shares the activity's
        // click handler.
        findViewById(R.id.nav_icon).setOnClickListener(this);
        mEmptyText.setText(R.string.no_new_message);
        // Stays hidden until a response comes back with no comments or a request fails.
        mEmptyLayout.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new MsgAdapter(this, new MsgAdapter.MsgOnLoadMoreListener() {
            @Override public void onLoadMore() {
                // A since of 0 means either no page has loaded yet or the server reported no more,
                // so the request is skipped.
                if (since > 0) {
                    loadMoreMessages();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setSwipeableChildren(R.id.recyclerView, R.id.empty_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The tip appears until either of its buttons is tapped once. Its listeners are attached
        // only when it is shown.
        if (!PreferencesStorageUtil.isReplyPushTipClosed(this)) {
            mReplySwitchLayout.setVisibility(View.VISIBLE);
            mReplyMsgPushOpen.setOnClickListener(this);
            mReplyMsgPushClose.setOnClickListener(this);
        }
        loadMessages();
    }

    public void loadMessages() {
        // Cursor 0 requests the first page, and its result replaces whatever the adapter held.
        KKMHApp.getRestClient().getAllReplies(0, buildTrackData(), new Callback<AllRepliesResponse>() {
            @Override
            public void success(AllRepliesResponse response, Response httpResponse) {
                handleReplies(response, httpResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed load shows the empty state even if earlier replies are still in the
                // list.
                mEmptyLayout.setVisibility(View.VISIBLE);
                RetrofitErrorUtil.showRetrofitError(MsgActivity.this, error);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            public void handleReplies(AllRepliesResponse response, Response httpResponse) {
                // On a missing or error response, the spinner stops and the list and cursor keep
                // their old values.
                if (null == response || RetrofitErrorUtil.showModelError(MsgActivity.this, response)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // A null comment list leaves the adapter and cursor untouched. An empty list
                // clears the adapter and shows the empty state.
                if (response.getComments() != null) {
                    adapter.setReplies(response.getComments());
                    since = response.getSince();
                    if (response.getComments() != null && response.getComments().size() > 0) {
                            mEmptyLayout.setVisibility(View.GONE);
                    } else {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void loadMoreMessages() {
        // Continues from the saved cursor. On failure the loaded items stay and the empty state is
        // not shown.
        KKMHApp.getRestClient().getAllReplies(since, buildTrackData(), new Callback<AllRepliesResponse>() {
            @Override
            public void success(AllRepliesResponse response, Response httpResponse) {
                handleReplies(response, httpResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitErrorUtil.showRetrofitError(MsgActivity.this, error);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            public void handleReplies(AllRepliesResponse response, Response httpResponse) {
                if (null == response || RetrofitErrorUtil.showModelError(MsgActivity.this, response)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if (response.getComments() != null) {
                    // Appends rather than replaces, then moves the cursor forward so the next
                    // load-more continues after these items.
                    adapter.addReplies(response.getComments());
                    since = response.getSince();
                }
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_icon:
                finish();
                break;
            case R.id.reply_msg_push_switch_open:
                // Push is turned on and the new setting reported before the toast. The
                // fall-through then also dismisses the tip.
                KKPushUtil.setPushEnabled(this, true);
                KKPushUtil.reportPushSettings(this);
                UIUtil.showToast(this, R.string.toast_open_push_switch);
                // falls through: opening the push switch also hides the tip
            case R.id.reply_msg_push_switch_close:
                // Saving this makes initViews skip the tip the next time the screen opens.
                PreferencesStorageUtil.setReplyPushTipClosed(this, true);
                mReplySwitchLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads from cursor 0, so paged-in items are replaced by the first
            // page.
            loadMessages();
        }
    };

    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The spinner is started by hand because this reload comes from an intent rather than a
        // swipe gesture.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        loadMessages();
    }

    @Override public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // onNewIntent does not call setIntent, so getIntent here is still the intent that first
        // started the activity.
        KKPushUtil.openFromPush(this, getIntent());
        super.onDestroy();
    }

    /**
     * 构建阅读消息埋点数据
     */
    private String buildTrackData() {
        // The tracker's model is filled in, turned into a string for the request, and then removed
        // from the agent. The returned string is all the caller keeps.
        ReadMyMessageModel readMyMessageModel = (ReadMyMessageModel) KKTrackAgent.getInstance()
                .getModel(EventType.ReadMyMessage);
        readMyMessageModel.TriggerPage = "MyHomePage";
        readMyMessageModel.PushOpen = KKPushUtil.isPushNotifyEnabled(this);

        // Signed-out users have an empty id, so the device id is used for both the user and device
        // fields.
        String uid = KKAccountManager.getInstance().getUserInfo(this).getId();
        if (TextUtils.isEmpty(uid)) {
            uid = Client.deviceId;
        }
        String trackData = KKTrackAgent.getInstance().createServerTrackData(readMyMessageModel, uid,
                Client.deviceId);

        KKTrackAgent.getInstance().removeModel(EventType.ReadMyMessage);
        return trackData;
    }
}
