/*
 * Shows one author's feed in a pull-to-refresh list and pages through it with a server-supplied
 * since cursor plus a page counter. setAuthorId has to be called before onActivityCreated, because
 * that callback makes the first loadFeeds request. Each response flows through createFeedCallback
 * into showFeeds, which either replaces or appends the adapter's feeds or shows the empty view.
 * Four NotifyManager listeners are registered in onCreateView and unregistered in onDestroyView,
 * and they patch single feeds in the adapter without reloading. Deleting goes from the adapter's
 * delete listener to the REST client and removes the row only after a successful response.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.adapter.AuthorFeedListAdapter;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 作者个人主页动态
 */
public class AuthorFeedFragment extends AbstractObservableRecycleViewFragment implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;
    private ObservableRecyclerView recyclerView;
    TextView emptyView;
    private LinearLayoutManager layoutManager;
    AuthorFeedListAdapter adapter;
    /**
     * Paging cursor taken from the last response; a value of 0 or below stops loadListener from
     * asking for more pages, and it is also reset to 0 on refresh.
     */
    long since;
    //作者ID
    long authorId;
    /**
     * Most recent successful response, stored before showFeeds runs.
     */
    FeedListResponse feedListResponse;
    /**
     * The adapter calls this when the list needs another page; pageIndex is bumped first so
     * loadFeeds requests the next page, and a failed request decrements it again.
     */
    private AuthorFeedListAdapter.OnLoadListener loadListener = new AuthorFeedListAdapter.OnLoadListener() {
        @Override
        public void onLoadMore() {
            if (since > 0) {
                pageIndex++;
                loadFeeds(true);
            }
        }
    };

    /**
     * Keeps a single feed current: the first argument must be an Integer action and the second a
     * Feed, and for any action other than 3 the adapter replaces its copy of that feed.
     */
    private NotifyManager.NotifyListener feedUpdateListener = new NotifyManager.NotifyListener() {

        @Override
        public int getFilter() {
            return 1;
        }

        @Override
        public void onNotify(Object... args) {
            if (adapter == null || args == null || args.length < 2) {
                return;
            }

            Object arg0 = args[0];
            if (arg0 instanceof Integer) {
                int action = (Integer) arg0;
                if (action != 3) {
                    Object arg1 = args[1];
                    if (arg1 instanceof Feed) {
                        adapter.updateFeed((Feed) arg1);
                    }
                }
            }
        }
    };

    /**
     * Expects a Long as the first argument and passes it to updateCommentCount with true;
     * notifications that arrive before the adapter exists are ignored.
     */
    private NotifyManager.NotifyListener followListener = new NotifyManager.NotifyListener() {

        @Override
        public int getFilter() {
            return 2;
        }

        @Override
        public void onNotify(Object... args) {
            if (adapter == null || Utility.isEmptyArgs(args)) {
                return;
            }

            Object arg0 = args[0];
            if(arg0 instanceof Long){
                long authorId = (Long) arg0;
                adapter.updateCommentCount(authorId, true);
            }
        }
    };

    /**
     * The first argument selects the direction (Integer 1 gives true, anything else false) and the
     * second is a Long id. If the id is not a Long it stays -1 and is still passed to
     * updateFollowing.
     */
    private NotifyManager.NotifyListener likeListener = new NotifyManager.NotifyListener() {
        @Override
        public int getFilter() {
            return 4;
        }

        @Override
        public void onNotify(Object... args) {
            if (args == null || args.length < 2) {
                return;
            }

            // Defaults to false so that a non-Integer first argument counts as a removal.
            boolean toAdd = false;
            Object arg0 = args[0];
            if (arg0 instanceof Integer) {
                toAdd = ((Integer) arg0).intValue() == 1;
            }

            long id = -1;
            Object arg1 = args[1];
            if (arg1 instanceof Long) {
                id = ((Long) arg1).longValue();
            }

            if(adapter != null){
                adapter.updateFollowing(id, toAdd);
            }
        }
    };

    /**
     * Requires at least two arguments but reads only the first, a Long that is passed to
     * updateCommentCount with false.
     */
    private NotifyManager.NotifyListener removeListener = new NotifyManager.NotifyListener() {
        @Override
        public int getFilter() {
            return 6;
        }

        @Override
        public void onNotify(Object... args) {
            if(args == null || args.length < 2){
                return;
            }

            Object arg0 = args[0];
            if(arg0 instanceof Long){
                long madelid = (Long) arg0;
                adapter.updateCommentCount(madelid, false);
            }
        }
    };

    /**
     * first page to load is 1
     */
    int pageIndex = 1;

    public static AuthorFeedFragment newInstance() {
        return new AuthorFeedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // createAdapter has to run before the adapter setters below, because it is what assigns
        // the adapter field. The listener registrations here are matched one for one by the
        // unregistrations in onDestroyView.
        View view = inflater.inflate(R.layout.author_feed_fragment, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setScrollViewCallbacks(scrollCallbacks);
        emptyView = (TextView) view.findViewById(R.id.recycler_empty);
        setupViews();
        createAdapter();
        adapter.setShowTopLine(true);
        adapter.setOnDeleteListener(createDeleteListener());
        adapter.setOnLoadListener(loadListener);
        recyclerView.setAdapter(adapter);
        NotifyManager.getInstance().register(feedUpdateListener);
        NotifyManager.getInstance().register(followListener);
        NotifyManager.getInstance().register(likeListener);
        NotifyManager.getInstance().register(removeListener);
        return view;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        adapter = new AuthorFeedListAdapter(getActivity());
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is a replacing load (loadMore false), so showFeeds calls setFeeds or
        // shows the empty view.
        loadFeeds(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops notifications from reaching an adapter whose views are gone.
        NotifyManager.getInstance().unregister(feedUpdateListener);
        NotifyManager.getInstance().unregister(followListener);
        NotifyManager.getInstance().unregister(likeListener);
        NotifyManager.getInstance().unregister(removeListener);
    }

    /**
     * Pushes content below a header of the given height: the adapter gets the height, the refresh
     * spinner ends at that offset, and the empty view gets that top padding. The float is
     * truncated to int for the last two, so 120.7 becomes 120.
     */
    public void applyTopOffset(float mHeaderHeight) {
        if (adapter != null) {
            adapter.setHeaderHeight(mHeaderHeight);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressViewOffset(false, 0, (int) mHeaderHeight);
        }
        if (emptyView != null) {
            emptyView.setPadding(0, (int) mHeaderHeight, 0, 0);
        }
    }

    public boolean isNearTop() {
        // Returns false before the views exist, and true while the first visible item is at
        // position 0 or 1.
        return layoutManager != null && layoutManager.findFirstVisibleItemPosition() <= 1;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    private void setupViews() {
        swipeRefreshLayout.setColorSchemeColors(UIUtil.getColor(R.color.theme_primary));
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Does nothing when the view has not been created yet.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onRefresh() {
        // Clearing the cursor and page makes the reload start from the first page and replace the
        // current list instead of appending to it.
        since = 0;
        pageIndex = 1;
        loadFeeds(false);
    }

    public void loadFeeds(boolean loadMore) {
        // The author id is sent as a string, and loadMore is captured in the callback so the
        // response knows whether to append.
        KKMHApp.getRestClient().getAuthorFeeds(authorId + "", since, pageIndex, 3, "", createFeedCallback(loadMore));
    }


    final void showFeeds(List<Feed> feeds, boolean loadMore) {
        // Editing and the empty-view wording both depend on whether the signed-in user is this
        // author.
        boolean isCurrentAuthor = UserUtil.isCurrentUser(authorId);
        if (Utility.isEmpty(feeds)) {
            // An empty page during load-more leaves the existing list and views as they are, and
            // only an empty first load shows the empty view.
            if (!loadMore) {
                emptyView.setVisibility(View.VISIBLE);
                if (isCurrentAuthor){
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_feed_empty_author, 0, 0);
                    emptyView.setText(R.string.author_feed_empty);
                }else {
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_feed_empty_user, 0, 0);
                    emptyView.setText(R.string.user_feed_empty);
                }
            }
        } else {
            emptyView.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEditable(isCurrentAuthor);
                if(loadMore){
                    adapter.appendFeeds(feeds);
                }else{
                    adapter.setFeeds(feeds);
                }
            }

        }
    }

    private Callback<FeedListResponse> createFeedCallback(final boolean loadMore) {
        // Both paths return early once the activity is finishing, so no view is touched after that
        // point.
        return new Callback<FeedListResponse>() {

            @Override
            public void success(FeedListResponse feedListResponse, Response response) {
                handleFeedResponse(feedListResponse, response);
            }

            private void handleFeedResponse(FeedListResponse feedListResponse, Response response) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);
                // showModelError returning true means the body carried an error; the page counter
                // is rolled back, and the list is left untouched.
                if (RetrofitErrorUtil.showModelError(getActivity(), feedListResponse)) {
                    if (loadMore) {
                        pageIndex--;
                    }
                    return;
                }

                AuthorFeedFragment.this.feedListResponse = feedListResponse;
                if (feedListResponse != null) {
                    // A since of 0 or less also turns on the adapter's guide and stops further
                    // paging.
                    since = feedListResponse.getSince();
                    if (adapter != null) {
                        adapter.setShowGuide(since <= 0);
                    }
                    List<Feed> feeds = feedListResponse.getFeeds();
                    showFeeds(feeds, loadMore);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);
                //load more failure
                if (loadMore) {
                    pageIndex--;
                } else if (adapter != null && adapter.isFeedsEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_content_empty, 0, 0);
                    emptyView.setText(R.string.load_failure);
                }

                RetrofitErrorUtil.showRetrofitError(getActivity(), retrofitError);
            }
        };
    }

    private AuthorFeedListAdapter.OnDeleteListener createDeleteListener() {
        return new AuthorFeedListAdapter.OnDeleteListener() {
            // The feed is looked up by adapter position, and a missing adapter or feed cancels the
            // delete before any request is sent.
            @Override
            public void onDelete(final int position) {
                if (adapter == null) {
                    return;
                }

                Feed feed = adapter.getFeed(position);
                if (feed == null) {
                    return;
                }

                KKMHApp.getRestClient().deleteAuthorFeed(authorId + "", feed.getId(), new Callback<EmptyDataResponse>() {
                    @Override
                    public void success(EmptyDataResponse feedListResponse, Response response) {
                        handleDeleteResponse(feedListResponse, response);
                    }

                    private void handleDeleteResponse(EmptyDataResponse feedListResponse, Response response) {
                        if (Utility.isActivityFinished(getActivity())) {
                            return;
                        }

                        if (RetrofitErrorUtil.showModelError(getActivity(), feedListResponse)) {
                            return;
                        }

                        // Removes the row at the position captured when the delete started, and
                        // only after the server reports no model error.
                        adapter.removeFeed(position);

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (Utility.isActivityFinished(getActivity())) {
                            return;
                        }

                        // The row stays in the list, and the user sees both the delete-failed
                        // toast and the general network error.
                        UIUtil.showToast(getActivity(), R.string.delete_fail);
                        RetrofitErrorUtil.showRetrofitError(getActivity(), retrofitError);
                    }
                });
            }
        };
    }

    /**
     * Clears the author, cursor, page and shown feeds. A loadFeeds call after this requests author
     * 0 until setAuthorId is called again.
     */
    public void reset() {
        authorId = 0;
        since = 0;
        pageIndex = 1;
        if (adapter != null) {
            adapter.clearFeeds();
            adapter.notifyDataSetChanged();
        }
    }
}
