/*
 * Shows the signed-in user's followee feed in a swipe-to-refresh list that pages by a since
 * cursor. Stored first-page feeds are shown once the activity exists. The network load starts the
 * first time the page becomes visible, or a logged-out empty view is shown if nobody is signed in.
 * Every network request goes through loadFeeds, which attaches tracking data and a callback that
 * moves the cursor, fills or extends the adapter, clears the parent's unread count and saves a
 * non-empty first page. Sign-in and new follows only raise refreshPending, and the reload runs on
 * the next resume or visibility change.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.adapter.FeedAdapter;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadVCommunityModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedSubscribeFragment extends AbstractFeedFragment {

    public static final String TAG = "KKMH " +
            FeedSubscribeFragment.class.getSimpleName();

    /**
     * Null until ensureAdapter first runs, from a stored-feed read or a successful load, so
     * methods that may run earlier check it.
     */
    FeedAdapter adapter;
    MainTabFeedFragment parentFragment;
    /**
     * True until the first visible moment. That moment decides between a network load and the
     * logged-out view.
     */
    private boolean firstLoad = true;
    /**
     * Paging cursor taken from the last response. 0 means the next request starts at the first
     * page, and load-more runs only while the cursor is above 0.
     */
    long lastSince;

    /**
     * Last response that passed the model-error check. Only the callback reads it.
     */
    FeedListResponse response;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshFromFirstPage();
        }
    };

    private FeedAdapter.OnLoadListener loadListener = new FeedAdapter.OnLoadListener() {

        @Override
        public void onLoadMore() {
            // With a cursor of 0 or less no further page is requested, so reaching the end of the
            // list does nothing.
            if (lastSince > 0) {
                loadFeeds(true);
            }
        }
    };

    public static FeedSubscribeFragment newInstance() {
        return new FeedSubscribeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout)
                v.findViewById(R.id.swipe_refresh_layout);

        // recyclerView, swipeRefreshLayout and scrollLocked are inherited fields. The first two
        // must be set before setupRecyclerView uses them.
        recyclerView = (ObservableRecyclerView) v.findViewById(R.id.recyclerView);
        setContentView(v.findViewById(R.id.line));
        // Unlocks the first-visibility load. onPageSelected sets it back to true.
        scrollLocked = false;

        setupRecyclerView();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LogUtil.DEBUG) {
            Log.d(TAG, "onResume");
        }
        // refreshPending is set by setLoggedIn(true) or
        // setFollowState(..., true). The next resume reloads from the first page.
        if (refreshPending) {
            refreshFromFirstPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (LogUtil.DEBUG) {
            Log.d(TAG, "setUserVisibleHint(" + isVisibleToUser + ")");
        }
        // While scrollLocked is true, becoming visible triggers nothing.
        if (isVisibleToUser && !scrollLocked) {
            if (firstLoad) {
                // Cleared before loading, so only the first visible moment takes this branch.
                // Later ones reload only when refreshPending is set.
                firstLoad = false;
                if (UserUtil.isLoggedIn(getActivity())) {
                    loadFeeds(false);
                } else {
                    showLoggedOutEmptyView();
                }
            } else if (refreshPending){
                refreshFromFirstPage();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (LogUtil.DEBUG) {
            Log.d(TAG, "onActivityCreated");
        }
        // Reads stored first-page feeds through queryFeeds, separately from the network load that
        // waits for visibility.
        loadFirstPage();
    }

    private void showLoggedOutEmptyView() {
        if (swipeRefreshLayout != null) {
            // Pull-to-refresh stays off while signed out; setLoggedIn(true) turns it back on.
            swipeRefreshLayout.setEnabled(false);
        }
        if (adapter != null) {
            adapter.setLoggedIn(false);
            adapter.setLoadFailed(false);
            adapter.setEmptyViewType(FeedAdapter.EmptyViewType.SUBSCRIBE);
        }
    }

    final void showLoginEmptyView() {
        // Unlike the logged-out view, this leaves refresh enabled, reads the login state at call
        // time and sets an empty action that asks the parent to show the recommend tab and
        // refresh.
        adapter.setLoggedIn(UserUtil.isLoggedIn(getActivity()));
        adapter.setLoadFailed(false);
        adapter.setEmptyAction(new Runnable() {
            @Override
            public void run() {
                if (parentFragment != null) {
                    parentFragment.showRecommendTabAndRefresh();
                }
            }
        });
        adapter.setEmptyViewType(FeedAdapter.EmptyViewType.SUBSCRIBE);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollViewCallbacks(this);
        recyclerView.setTouchInterceptionViewGroup(mInterceptionLayout);
        setupRefreshLayout(refreshListener);
    }

    final void ensureAdapter() {
        // Only the first call builds and attaches the adapter, so every path can call this before
        // touching adapter.
        if (adapter == null) {
            adapter = new FeedAdapter(getActivity());
            adapter.setFeedType(0);
            adapter.setAuthorClickable(true);
            adapter.setOnLoadListener(loadListener);
            recyclerView.setAdapter(adapter);
        }
    }

    public void setParentFragment(MainTabFeedFragment parentFragment) {
        this.parentFragment = parentFragment;
    }


    final void refreshFromFirstPage() {
        // Clears the flag and the cursor before the request, so the request asks for since 0 and
        // its response replaces the list.
        refreshPending = false;
        lastSince = 0;
        loadFeeds(false);
        // The header is expanded only when this page is the one showing.
        if (getUserVisibleHint()) {
            expandHeader();
        }
    }

    private void loadFirstPage() {
        // Uses the same (0, false) pair that the callback passes to saveFeeds after a non-empty
        // first page.
        queryFeeds(0, false, new OnResultCallback<List<Feed>>() {
            @Override
            public void onResult(final List<Feed> feeds) {
                if (!Utility.isActivityFinished(getActivity())) {
                    // Adapter work is posted to the UI thread and skipped once the activity has
                    // finished.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ensureAdapter();
                            adapter.setFeeds(feeds);
                        }
                    });
                }
            }
        });
    }


    private void loadFeeds(boolean loadMore) {
        // Only a first-page load shows the refresh spinner; load-more leaves the list as it is.
        if (!loadMore) {
            startRefreshing();
        }
        String trackData = buildTrackData();
        // lastSince is sent as the cursor, so a caller wanting the first page must reset it to 0
        // first, as refreshFromFirstPage does.
        KKMHApp.getRestClient().getFolloweeFeeds(lastSince, trackData, createCallback(loadMore));
    }

    private Callback<FeedListResponse> createCallback(final boolean loadMore) {
        return new Callback<FeedListResponse>() {
            @Override
            public void success(FeedListResponse feedListResponse, Response response) {
                handleResponse(feedListResponse, response);
            }

            public void handleResponse(FeedListResponse feedListResponse, Response response) {
                if (!Utility.isActivityFinished(getActivity())) {

                    if (!loadMore) {
                        stopRefreshingDelayed();
                    }

                    // A response that showModelError reports as an error stops here and leaves the
                    // cursor and the list unchanged.
                    if (!RetrofitErrorUtil.showModelError(getActivity(), feedListResponse)) {
                        FeedSubscribeFragment.this.response = feedListResponse;

                        if (FeedSubscribeFragment.this.response != null) {
                            if (!loadMore) {
                                // update notice
                                if (parentFragment != null) {
                                    // Only a first-page load clears the parent's unread count.
                                    parentFragment.setUnreadCount(0);
                                }
                            }
                            // The next load-more continues from this cursor, and a since of 0
                            // stops further load-more.
                            lastSince = FeedSubscribeFragment.this.response.getSince();
                            List<Feed> feeds = FeedSubscribeFragment.this.response.getFeeds();
                            boolean isEmpty = Utility.isEmpty(feeds);

                            ensureAdapter();

                            adapter.setHasMore(lastSince <= 0);

                            // An empty first page shows the subscribe empty view, while an empty
                            // load-more leaves the list as it is.
                            if (!isEmpty) {
                                if (loadMore) {
                                    adapter.addFeeds(feeds);
                                } else {
                                    adapter.setFeeds(feeds);
                                }
                            } else {
                                if (!loadMore) {
                                    showLoginEmptyView();
                                }
                            }

                            if (!loadMore && !isEmpty) {
                                // Only non-empty first pages are passed to saveFeeds; load-more
                                // results never are.
                                saveFeeds(0, false, feeds);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!Utility.isActivityFinished(getActivity())) {
                    // A failed first load shows the failure empty view only if nothing is listed
                    // yet, so existing feeds stay on screen. A failed load-more only shows the
                    // error.
                    if (!loadMore) {
                        stopRefreshingDelayed();
                        if (adapter != null && adapter.isEmpty()) {
                            adapter.setLoggedIn(UserUtil.isLoggedIn(getActivity()));
                            adapter.setLoadFailed(true);
                            adapter.setEmptyViewType(FeedAdapter.EmptyViewType.SUBSCRIBE);
                        }
                    }
                    RetrofitErrorUtil.showRetrofitError(getActivity(), error);
                }
            }
        };
    }

    @Override
    public void bindFeed(Feed f) {
        // Skipped while no adapter exists.
        if (adapter != null) {
            adapter.updateFeed(f);
        }
    }

    @Override
    public void setCommentCount(long feedId, boolean reset) {
        if (adapter != null) {
            adapter.updateCommentCount(feedId, reset);
        }
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        // Signing in marks the list for a refresh on the next resume or visibility change.
        // Signing out switches the adapter to the logged-out empty state.
        if (loggedIn) {
            refreshPending = true;
            if (swipeRefreshLayout != null) {
                // Reverses the disable done by showLoggedOutEmptyView.
                swipeRefreshLayout.setEnabled(true);
            }
        }
        if (adapter != null) {
            adapter.setLoggedIn(loggedIn);
            if (!loggedIn) {
                // If the page is showing, its header is expanded before the empty view appears.
                if (getUserVisibleHint()) {
                    onPageHidden();
                }
                showLoggedOutEmptyView();
            }
        }
    }

    @Override
    public void setFollowState(long userId, boolean following) {
        // On a follow, only the refresh flag is raised. Otherwise this user's feeds are
        // dropped at once, and an emptied list falls back to the subscribe empty view.
        if (following) {
            refreshPending = true;
        } else {
            // Clearing the flag means that a follow followed by an unfollow before the next resume
            // causes no reload.
            refreshPending = false;
            if (adapter != null) {
                adapter.removeFeedsByUser(userId);
                if (adapter.isEmpty()) {
                    showLoginEmptyView();
                }
            }
        }
    }

    @Override
    public void onPageSelected() {
        // Locks the first-visibility load, so setUserVisibleHint does nothing until onCreateView
        // unlocks it again.
        scrollLocked = true;
    }

    @Override
    public CharSequence getTitle() {
        return UIUtil.getString(R.string.subscribe);
    }

    @Override
    public void onPageHidden() {
        expandHeader();
    }

    /**
     * 构建统计页面
     */
    private String buildTrackData() {
        StableStatusModel statusModel = (StableStatusModel) KKTrackAgent.getInstance()
                .getModel(EventType.StableStatus);
        ReadVCommunityModel readVCommunityModel = (ReadVCommunityModel) KKTrackAgent.getInstance()
                .getModel(EventType.ReadVCommunity);
        // The ReadVCommunity model is filled with fixed page fields plus values copied from the
        // stable-status model, including the tab label FeedRecommendFragment wrote.
        readVCommunityModel.TriggerPage = "VCommunityPage";
        readVCommunityModel.VCommunityTabName = "\u5173\u6ce8";
        readVCommunityModel.HomepageTabName = statusModel.tabFirstPage;
        readVCommunityModel.HomepageUpdateDate = statusModel.dayFirstPage;
        readVCommunityModel.FindTabName = statusModel.tabFind;
        readVCommunityModel.FromVCommunityTabName = statusModel.tabVCommunity;


        String viewerId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        // An empty user id falls back to Client.identity, which is also passed as the last
        // argument.
        String triggerId = TextUtils.isEmpty(viewerId) ? Client.identity : viewerId;

        String trackData = KKTrackAgent.getInstance().createServerTrackData(readVCommunityModel, triggerId, Client.identity);
        // The model is removed from the tracker right after it is turned into the request string.
        KKTrackAgent.getInstance().removeModel(EventType.ReadVCommunity);
        return trackData;
    }
}
