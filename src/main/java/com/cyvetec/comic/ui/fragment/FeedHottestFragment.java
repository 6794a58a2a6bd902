/*
 * Loads a paged list of feeds into FeedAdapter, inside the scrolling-header and pull-to-refresh
 * setup that AbstractFeedFragment provides. requestFeeds and getFeedType are the two hooks a
 * subclass overrides to fetch a different list; paging by the lastSince cursor, refresh, load more
 * and error display are shared. A refresh resets the cursor to 0 and replaces the adapter's list,
 * while load more appends the next page and runs only while the cursor is positive. The host
 * forwards feed, comment-count, login and follow changes through the overridden update methods,
 * and each of them does nothing before the adapter exists.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.adapter.FeedAdapter;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * "热门" page of the recommended feeds: the hottest feeds, newest page first, with pull to
 * refresh and load more. FeedNewestFragment reuses it for the "最新" page.
 */
public class FeedHottestFragment extends AbstractFeedFragment {

    FeedAdapter adapter;
    /**
     * Cursor of the next page; 0 loads the first page, a value of 0 or less in a response ends
     * paging.
     */
    long lastSince;
    /**
     * Limits the automatic load to the first onActivityCreated, so a later onActivityCreated on
     * the same instance keeps the list it already has.
     */
    private boolean firstLoad = true;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    private FeedAdapter.OnLoadListener loadListener = new FeedAdapter.OnLoadListener() {
        @Override
        public void onLoadMore() {
            // A cursor of 0 or less means the previous page was the last one, so the adapter's
            // request is ignored.
            if (lastSince > 0) {
                loadFeeds(true);
            }
        }
    };

    public static FeedHottestFragment newInstance() {
        return new FeedHottestFragment();
    }

    /**
     * FeedAdapter feed type: 1 hot, 2 new.
     */
    protected int getFeedType() {
        return 1;
    }

    protected void requestFeeds(long since, Callback<FeedListResponse> callback) {
        KKMHApp.getRestClient().getHotFeeds(since, "", callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (ObservableRecyclerView) v.findViewById(R.id.recyclerView);
        // Cleared whenever the view is rebuilt; onPageSelected sets it again.
        scrollLocked = false;

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollViewCallbacks(this);
        recyclerView.setTouchInterceptionViewGroup(mInterceptionLayout);
        setupRefreshLayout(refreshListener);

        adapter = new FeedAdapter(getActivity());
        adapter.setFeedType(getFeedType());
        adapter.setAuthorClickable(true);
        adapter.setLoggedIn(UserUtil.isLoggedIn(getActivity()));
        adapter.setOnLoadListener(loadListener);
        adapter.setEmptyViewType(FeedAdapter.EmptyViewType.FEED);
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (firstLoad) {
            firstLoad = false;
            loadFeeds(false);
        }
    }

    @Override
    public void refreshData() {
        lastSince = 0;
        loadFeeds(false);
    }

    private void loadFeeds(final boolean loadMore) {
        if (!loadMore) {
            lastSince = 0;
            startRefreshing();
        }
        requestFeeds(lastSince, new Callback<FeedListResponse>() {
            @Override
            public void success(FeedListResponse feedListResponse, Response response) {
                // Replies that arrive after the activity has finished, or before onCreateView has
                // made the adapter, are dropped.
                if (Utility.isActivityFinished(getActivity()) || adapter == null) {
                    return;
                }
                if (!loadMore) {
                    // The spinner stops before the reply body is checked, so it also stops for a
                    // null or error reply.
                    stopRefreshingDelayed();
                }
                if (feedListResponse == null || RetrofitErrorUtil.showModelError(getActivity(), feedListResponse)) {
                    return;
                }
                // Stored before the list is updated, so the next onLoadMore asks for the page
                // after this one. For example, since 0 loads the first page, and a reply carrying
                // since 120 makes the next load ask for 120.
                lastSince = feedListResponse.getSince();
                List<Feed> feeds = feedListResponse.getFeeds();
                adapter.setHasMore(lastSince <= 0);
                adapter.setLoadFailed(false);
                // Load more appends only non-empty pages, while a refresh always replaces the list
                // with whatever came back.
                if (loadMore) {
                    if (!Utility.isEmpty(feeds)) {
                        adapter.addFeeds(feeds);
                    }
                } else {
                    adapter.setFeeds(feeds);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }
                if (!loadMore) {
                    stopRefreshingDelayed();
                    // A failed refresh marks the adapter as failed only when it holds no feeds, so
                    // a list already on screen stays there; a failed load more only shows the
                    // error message.
                    if (adapter != null && adapter.isEmpty()) {
                        adapter.setLoadFailed(true);
                        adapter.setEmptyViewType(FeedAdapter.EmptyViewType.FEED);
                    }
                }
                RetrofitErrorUtil.showRetrofitError(getActivity(), error);
            }
        });
    }

    /**
     * The page was left: the next visit starts with the header shown.
     */
    public void onTabHidden() {
        scrolledToTop = false;
    }

    @Override
    public void bindFeed(Feed feed) {
        if (adapter != null) {
            adapter.updateFeed(feed);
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
        // Called on sign-in and sign-out: followed authors' buttons are hidden only when signed in.
        if (adapter != null) {
            adapter.setLoggedIn(loggedIn);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setFollowState(long userId, boolean following) {
        // Follow changed (notification type 4): every feed of that user shows the new state.
        if (adapter != null) {
            adapter.updateFollowing(userId, following, true);
        }
    }

    @Override
    public void onPageSelected() {
        // Locks header scrolling for the newly selected page; onCreateView unlocks it when the
        // view is rebuilt.
        scrollLocked = true;
    }

    @Override
    public CharSequence getTitle() {
        return UIUtil.getString(R.string.feed_hottest);
    }

    @Override
    public void onPageHidden() {
        // Leaving the page brings the shared header back fully expanded.
        expandHeader();
    }
}
