/*
 * Shows author search results for the keyword held by the hosting SearchActivity, pages them into
 * a RecyclerView and lets the user follow an author. onCreateView binds the views, configures
 * pull-to-refresh and the adapter, and registers for follow-change notifications. Searches start
 * when the fragment becomes visible, when the user pulls to refresh or when the adapter asks for
 * another page, and all of them go through searchAuthors. The viewDestroyed flag is false only
 * between onCreateView and onDestroyView, and it gates searches and network callbacks so they do
 * nothing once the views are gone. Each search and each follow also fills tracking models from the
 * shared KKTrackAgent and reports them.
 */
package com.cyvetec.comic.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.API.AuthorListResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.SearchActivity;
import com.cyvetec.comic.ui.adapter.SearchAuthorsAdapter;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.FavAuthorModel;
import com.cyvetec.library.tracker.entity.SearchModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.lang.reflect.Field;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchAuthorFragment extends Fragment {

    @InjectView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @InjectView(R.id.swipe_refresh_layout)
    MultiSwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.empty_layout)
    RelativeLayout mEmptyLayout;
    /**
     * Declared as a TextView, but showEmptyState uses it only to show a picture, through
     * setBackgroundDrawable.
     */
    @InjectView(R.id.empty_img)
    TextView mEmptyImage;
    @InjectView(R.id.empty_text)
    TextView mEmptyText;

    /**
     * Starts true, so any search requested before the first onCreateView returns at once. It
     * becomes false at the end of onCreateView and true again in onDestroyView.
     */
    boolean viewDestroyed = true;

    SearchAuthorsAdapter adapter;

    public static SearchAuthorFragment newInstance() {
        return new SearchAuthorFragment();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public SearchAuthorFragment() {

    }

    /**
     * Created in onCreateView, so it stays null until the first view exists. setUserVisibleHint
     * checks for that.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // ButterKnife.inject must run before any line below, because every @InjectView field stays
        // null until then.
        View view = inflater.inflate(R.layout.fragment_search_topic, container, false);
        ButterKnife.inject(this, view);
        mSwipeRefreshLayout.setSwipeableChildren(R.id.recyclerView,R.id.empty_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        // Overrides SwipeRefreshLayout's private touch slop field through reflection. If the field
        // is missing or inaccessible, the stack trace is printed and the default slop remains.
        try {
            Field mTouchSlop = SwipeRefreshLayout.class.getDeclaredField("mTouchSlop");
            mTouchSlop.setAccessible(true);
            mTouchSlop.set(mSwipeRefreshLayout,150);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        mEmptyLayout.setVisibility(View.GONE);

        handler = new Handler();

        setupRecyclerView();
        // Registered once per view lifetime and paired with the unregister in onDestroyView, so
        // repeated view creation never leaves two registrations.
        NotifyManager.getInstance().registerListener(notifyListener);
        // Cleared last, so a visibility callback or adapter request cannot start a search until
        // the views, handler and adapter are all set up.
        viewDestroyed = false;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint can arrive before the view exists or after it is destroyed, so it is
        // ignored unless viewDestroyed is false.
        if (!viewDestroyed && isVisibleToUser) {
            if (handler != null) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SearchActivity) {
                    final String query = ((SearchActivity) activity).getSearchKeyword();
                    if (!TextUtils.isEmpty(query)) {
                        // The search runs 300 ms later and always from page 0. It is skipped if a
                        // refresh is already showing, so a pull-to-refresh or a running search is
                        // not duplicated.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mSwipeRefreshLayout.isRefreshing()) {
                                    searchAuthors(0, query);
                                }
                            }
                        }, 300);
                    }
                }
            }
        }
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reports back through three listeners: a follow click goes to
        // subscribeAuthor, a request for more rows goes to searchAuthors with the page it asks
        // for, and an item click reports a Search event and records the keyword in the history.
        adapter = new SearchAuthorsAdapter(getActivity(), new SearchAuthorsAdapter.AuthorAttentionListener() {
            @Override
            public void onAttentionClick(User user) {
                SearchAuthorFragment.this.subscribeAuthor(user);
            }
        }, new SearchAuthorsAdapter.DataLoadListener() {
            @Override
            public void onDataLoad(int page) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SearchActivity) {
                    String query = ((SearchActivity) activity).getSearchKeyword();
                    if (!TextUtils.isEmpty(query)) {
                        searchAuthors(page, query);
                    }
                }
            }
        }, new SearchAuthorsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int page) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SearchActivity) {
                    String query = ((SearchActivity) activity).getSearchKeyword();
                    if (!TextUtils.isEmpty(query)) {
                        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance()
                                .getModel(EventType.StableStatus);

                        SearchModel searchModel = (SearchModel) KKTrackAgent.getInstance().getModel(EventType.Search);
                        // Copies the current tab and page state from the shared StableStatus model
                        // into the Search model before it is tracked.
                        searchModel.TriggerPage = stableStatusModel.lastVisiblePage;
                        searchModel.SearchKeyword = query;
                        searchModel.SearchTabName = "作者";
                        searchModel.VCommunityTabName = stableStatusModel.tabVCommunity;
                        searchModel.HomepageTabName = stableStatusModel.tabFirstPage;
                        searchModel.HomepageUpdateDate = stableStatusModel.dayFirstPage;
                        searchModel.FindTabName = stableStatusModel.tabFind;
                        searchModel.ResultExist = true;
                        searchModel.UseResult = true;
                        searchModel.UseRecommendation = true;
                        // Records the int that the adapter passes to onItemClick as the order
                        // number of the chosen result.
                        searchModel.SearchOrderNumber = page;

                        KKTrackAgent.getInstance().track(getActivity(), EventType.Search);

                        // The keyword is added to the activity's list and saved as a
                        // SearchHistoryModel only if the list is non-null and does not already
                        // contain it, so repeated clicks on results for the same keyword store it
                        // once.
                        List<String> historyList = ((SearchActivity) activity).getSearchHistory();
                        if (historyList != null) {
                            if (!historyList.contains(query)) {
                                historyList.add(query);
                                SearchHistoryModel historyModel = new SearchHistoryModel();
                                historyModel.setSearchContent(query);
                                SearchHistoryModel.save(historyModel);
                            }
                        }
                    }
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing for a null user or a non-positive id, or when UserUtil.isLoginRequired returns
     * true. Otherwise it sends a follow request with the tracking payload from
     * buildFavAuthorTrackData.
     */
    public void subscribeAuthor(User user) {
        if (user != null) {
            final long authorId = user.getId();
            if (authorId > 0 && !UserUtil.isLoginRequired(this.getActivity())) {
                KKMHApp.getRestClient().followUser(1, UserUtil.getUserId(this.getActivity()), String.valueOf(authorId),
                        buildFavAuthorTrackData(user), new Callback<EmptyDataResponse>() {
                            @Override
                            public void success(EmptyDataResponse result, Response response) {
                                handleSubscribeResult(result, response);
                            }

                            void handleSubscribeResult(EmptyDataResponse result, Response response) {
                                // showModelError returning true means it has already shown an
                                // error for the response, so no success toast is shown and the
                                // adapter is not updated.
                                if (RetrofitErrorUtil.showModelError(SearchAuthorFragment.this.getActivity(), result)) {
                                    return;
                                }
                                SearchAuthorFragment.this.showToast(UIUtil.getString(R.string.subscribe_success));
                                if (adapter != null) {
                                    // Marks the author as followed in the adapter once the server
                                    // has accepted the request.
                                    adapter.setAuthorFollowed(authorId);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                SearchAuthorFragment.this.showToast(UIUtil.getString(R.string.subscribe_failure));
                                RetrofitErrorUtil.showRetrofitError(SearchAuthorFragment.this.getActivity(),
                                        error);
                            }
                        });
            }
        }
    }

    private void showToast(String msg) {
        UIUtil.showToast(getActivity(), msg);
    }

    /**
     * Page 0 starts a new search that replaces the list, and a higher page appends to it; each
     * request asks for 20 authors. The request is dropped entirely while viewDestroyed is true.
     */
    public void searchAuthors(final int page, final String query) {
        if (viewDestroyed) {
            return;
        }

        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance()
                .getModel(EventType.StableStatus);

        // Kept final because the callback below fills in ResultExist and the other flags, then
        // tracks the event once the outcome is known.
        final SearchModel searchModel = (SearchModel) KKTrackAgent.getInstance().getModel(EventType.Search);
        searchModel.TriggerPage = stableStatusModel.lastVisiblePage;
        searchModel.SearchKeyword = query;
        searchModel.SearchTabName = "作者";
        searchModel.VCommunityTabName = stableStatusModel.tabVCommunity;
        searchModel.HomepageTabName = stableStatusModel.tabFirstPage;
        searchModel.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        searchModel.FindTabName = stableStatusModel.tabFind;

        // The list is shown and the empty layout hidden before the request, so a previous empty
        // state does not linger while the spinner runs.
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(true);

        KKMHApp.getRestClient().searchUsers(query, page,
                20, new Callback<AuthorListResponse>() {
                    @Override
                    public void success(AuthorListResponse result, Response response) {
                        handleSearchResult(result, response);
                    }

                    // The success callback may arrive after the view is destroyed; the check
                    // returns before any view is touched.
                    void handleSearchResult(AuthorListResponse result, Response response) {
                        if (viewDestroyed) {
                            return;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A null body or user list counts as an error, but only page 0 shows the
                        // error state. A later page failing this way leaves the rows already
                        // loaded in place. These early returns skip tracking.
                        if (result == null || result.getUsers() == null) {
                            if (page == 0) {
                                showEmptyState(true);
                            }
                            return;
                        }
                        if (RetrofitErrorUtil.showModelError(SearchAuthorFragment.this.getActivity(), result)) {
                            if (page == 0) {
                                showEmptyState(true);
                            }
                            return;
                        }
                        // On page 0 an empty list is a valid "no result", not an error. For
                        // example, zero users sets ResultExist to false, shows the
                        // search_no_result image with the no_result text, and is still tracked
                        // below.
                        if (page == 0) {
                            if (result.getUsers().size() > 0) {
                                searchModel.ResultExist = true;
                                adapter.showSearchResults(result.getUsers());
                            } else {
                                searchModel.ResultExist = false;
                                showEmptyState(false);
                            }
                        } else if (result.getUsers().size() > 0) {
                            adapter.appendAuthors(result.getUsers());
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        KKTrackAgent.getInstance().track(getActivity(), EventType.Search);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure, only page 0 switches to the error state. All three result
                        // flags are cleared and the event is tracked, so failures are reported as
                        // well as successes.
                        if (viewDestroyed) {
                            return;
                        }
                        if (page == 0) {
                            showEmptyState(true);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        RetrofitErrorUtil.showRetrofitError(SearchAuthorFragment.this.getActivity(),
                                error);

                        searchModel.ResultExist = false;
                        searchModel.UseResult = false;
                        searchModel.UseRecommendation = false;
                        KKTrackAgent.getInstance().track(getActivity(), EventType.Search);
                    }
                });
    }

    /**
     * 显示搜索空状态
     */
    private void showEmptyState(boolean isError) {
        // Clears the adapter first, so stale rows cannot reappear when the list is shown again.
        // isError selects the image and text: true gives ic_content_empty with search_failed, and
        // false gives search_no_result with no_result.
        adapter.clearAuthors();
        mRecyclerView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        Drawable drawable = isError ? UIUtil.getDrawable(R.drawable.ic_content_empty)
                : UIUtil.getDrawable(R.drawable.search_no_result);
        mEmptyImage.setBackgroundDrawable(drawable);
        String notice = isError ? UIUtil.getString(R.string.search_failed)
                : UIUtil.getString(R.string.no_result);
        mEmptyText.setText(notice);
    }

    /**
     * Pull-to-refresh always reloads from page 0. With an empty keyword it only stops the spinner,
     * since there is nothing to search.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            FragmentActivity activity = getActivity();
            if (activity instanceof SearchActivity) {
                String query = ((SearchActivity) activity).getSearchKeyword();
                if (TextUtils.isEmpty(query)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    searchAuthors(0, query);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is set before unregistering, so any search callback still in flight returns
        // early rather than touching the destroyed views.
        viewDestroyed = true;
        NotifyManager.getInstance().unregisterListener(notifyListener);
    }

    private NotifyManager.NotifyListener notifyListener = new NotifyManager.NotifyListener() {
        @Override
        public void notify(Object obj, int flag, Object modelToRefresh) {

            // Follow changed (type 4): obj is Integer 1 (followed) or 0, modelToRefresh the Long
            // user id; any other flag is ignored.
            switch (flag) {
                case 4:
                    // Integer.valueOf(1).equals(obj) is false for null or any value other than
                    // Integer 1, so those cases set the author as not followed.
                    adapter.setAuthorFollowState((Long) modelToRefresh, Integer.valueOf(1).equals(obj));
                    break;
            }
        }
    };

    /**
     * 构建关注作者的埋点数据
     */
    private String buildFavAuthorTrackData(User user) {
        // Fills the shared FavAuthor model from the StableStatus model and the user, then turns it
        // into a server tracking string. The user fields are skipped for a null user.
        StableStatusModel statusModel = (StableStatusModel) KKTrackAgent.getInstance()
                .getModel(EventType.StableStatus);
        FavAuthorModel favAuthorModel = (FavAuthorModel) KKTrackAgent.getInstance()
                .getModel(EventType.FavAuthor);
        favAuthorModel.TriggerPage = "SearchPage";
        favAuthorModel.VCommunityTabName = statusModel.tabVCommunity;
        if (user != null) {
            favAuthorModel.AuthorID = user.getId();
            favAuthorModel.NickName = user.getNickname();
            favAuthorModel.AuthorFansNumber = user.getFollowers();
        }
        // Uses Client.identity as the user id when the account id is empty, so the payload always
        // carries an id value.
        String userId = KKAccountManager.getInstance().getUserInfo(
                KKMHApp.getInstance()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String trackData = KKTrackAgent.getInstance().createServerTrackData(favAuthorModel,
                userId, Client.identity);
        // The model is removed only after it has been serialized, so the next follow starts from a
        // fresh FavAuthor model without fields left over from this one.
        KKTrackAgent.getInstance().removeModel(EventType.FavAuthor);
        return trackData;
    }
}
