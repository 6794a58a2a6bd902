/*
 * Shows one search category's topics in a paged list hosted by a parent fragment, which configures
 * it through setCategory, setParentFragment and setCategoryResponse before the view exists.
 * onCreateView binds the views, registers the account and notify listeners and builds the adapter.
 * onActivityCreated then fills the list from a preset response, the on-disk cache or the network.
 * loadTopics fetches pages of 20 by a since cursor: page zero replaces the list and rewrites the
 * cache, and later pages append. Async callbacks and posted runnables check the released flag so
 * that no view is touched after reset(), which also unregisters the listeners and forces a reload
 * on the next visible hint.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.cache.JsonSD;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.SearchCategory;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.adapter.TopicCategoryListAdapter;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.FavTopicModel;
import com.cyvetec.library.tracker.entity.ReadFindPageModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindCategoryFragment extends BaseFragment {

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.recyclerView)
    ObservableRecyclerView mRecommendView;
    /**
     * Host fragment. When it is a FindCategoryManagerFragment or AbstractHeaderScrollFragment, its
     * header state steers scrolling and the spinner position. It must be set before onCreateView
     * for touch interception to be wired.
     */
    Fragment parentFragment;
    TopicCategoryListAdapter adapter;
    /**
     * Must be set before onCreateView, because initRecommendView reads its title with no null
     * check; its tag id selects both the request and the cache file.
     */
    SearchCategory category;
    /**
     * Cursor for the next page, copied from each successful response. The value -1 makes
     * loadTopics return at once, so a server since of -1 ends load-more.
     */
    int since;
    /**
     * Starts true, so visibility changes before the view exists are ignored; cleared in
     * onCreateView and set again by reset().
     */
    boolean released = true;
    /**
     * Stays true until a page passes the model error check, so each visible hint retries page one
     * after failures.
     */
    boolean needsReload = true;
    /**
     * Response supplied before the view exists; onActivityCreated reuses it only for tag id 0, and
     * reset() drops it.
     */
    private SearchCategoryResponse categoryResponse;
    /**
     * Records that this fragment itself scrolled to item 1 when the header went UP, so that only
     * this case is undone on DOWN.
     */
    private boolean headerHidden = false;

    public static FindCategoryFragment newInstance() {
        return new FindCategoryFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a visible fragment with a live view reacts. Without a successful load it fetches
        // page one. Otherwise, after 300 ms, it asks the parent to expand its header if the parent
        // is still collapsed and the first visible item is 0. The runnable re-checks released because reset() may run
        // during the delay.
        if (isVisibleToUser && !released) {
            if (needsReload) {
                loadTopics(0);
            } else if (parentFragment instanceof FindCategoryManagerFragment) {
                mRecommendView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && !((FindCategoryManagerFragment) parentFragment).isHeaderExpanded
                                () && ((LinearLayoutManager) mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                            ((FindCategoryManagerFragment) parentFragment).expandHeader();
                        }
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears released and restarts since and headerHidden, so a view recreated after reset()
     * starts again from page one. The listeners registered here are removed only in reset().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_category, container, false);
        ButterKnife.inject(this, view);
        released = false;
        headerHidden = false;
        since = 0;
        KKAccountManager.getInstance().addAccountChangeListener(accountListener);
        NotifyManager.getInstance().registerListener(notifyListener);
        initSwipeRefresh();
        initRecommendView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preset response is used only when it has a topic list and the tag id is 0. Otherwise
        // the cache is shown first, and page one is fetched now only if the fragment is already
        // visible; if not, the fetch waits for setUserVisibleHint.
        if (categoryResponse != null && categoryResponse.getTopics() != null && category.getTag_id()
                == 0) {
            since = categoryResponse.getSince();
            adapter.replaceTopics(categoryResponse.getTopics());
        } else {
            loadCachedTopics();
            if (getUserVisibleHint()) {
                loadTopics(0);
            }
        }
    }

    private void initSwipeRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        // Enlarge the refresh gesture's touch slop through reflection
        try {
            Field field = SwipeRefreshLayout.class.getDeclaredField("mTouchSlop");
            field.setAccessible(true);
            field.set(mSwipeRefreshLayout, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecommendView() {
        // Load-more asks for the page after the stored since cursor; attention clicks with a null
        // topic are dropped.
        adapter = new TopicCategoryListAdapter(getActivity(), new TopicCategoryListAdapter
                .TopicRefreshListener() {
            @Override
            public void onLoadMore() {
                loadTopics(since);
            }
        }, new TopicCategoryListAdapter.TopicAttentionListener() {
            @Override
            public void onAttentionClick(Topic topic) {
                if (topic != null) {
                    followTopic(topic);
                }
            }
        });
        adapter.setCategoryName(category.getTitle());
        mRecommendView.setHasFixedSize(true);
        // Other methods cast this manager to LinearLayoutManager, so swapping in another type
        // would break them.
        mRecommendView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecommendView.setAdapter(adapter);
        if (parentFragment != null) {
            ViewGroup parentView = (ViewGroup) parentFragment.getView();
            if (parentView != null) {
                // Touches are intercepted through the parent's intercept_container, and scroll
                // events go to the parent if it implements ObservableScrollViewCallbacks; both
                // need the parent's view to exist already.
                mRecommendView.setTouchInterceptionViewGroup((ViewGroup) parentView.findViewById(R.id
                        .intercept_container));
                if (parentFragment instanceof ObservableScrollViewCallbacks) {
                    mRecommendView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
                }
            }
        }
    }

    private void showRefreshing() {
        // Posted to the view's queue, and checked again when it runs, because the fragment may be
        // released or detached by then.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!released && getActivity() != null) {
                    if (parentFragment instanceof AbstractHeaderScrollFragment) {
                        // The spinner's end offset is twice the header height. When the header is
                        // expanded, the start offset is one tab-list height above the top;
                        // otherwise it is 0. A 200 px header gives an end offset of 400 px.
                        int height = ((AbstractHeaderScrollFragment) parentFragment).getHeaderHeight();
                        if (((AbstractHeaderScrollFragment) parentFragment).isHeaderExpanded()) {
                            mSwipeRefreshLayout.setProgressViewOffset(false, -getActivity().getResources().getDimensionPixelSize
                                    (R.dimen.tab_cyvetec_day_list_height), height * 2);
                        } else {
                            mSwipeRefreshLayout.setProgressViewOffset(false, 0, height * 2);
                        }
                    }
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

    final void hideRefreshing() {
        // The spinner stays one more second; if reset() happens first, it is left untouched.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    /**
     * Cached topics replace the list even when the list is empty. scrollVerticallyToPosition(1) is
     * called only while the parent header is collapsed.
     */
    private void loadCachedTopics() {
        if (category != null) {
            String jsonRank = null;
            String cacheKey = getCacheKey(category.getTag_id());
            // An empty cache path or an empty cache file leaves the adapter as it is.
            if (!TextUtils.isEmpty(cacheKey)) {
                jsonRank = JsonSD.read(cacheKey);
            }
            if (!TextUtils.isEmpty(jsonRank)) {
                SearchCategoryResponse categoryResponse = GsonUtil.fromJson(jsonRank, SearchCategoryResponse.class);
                if (categoryResponse != null && categoryResponse.getTopics() != null) {
                    adapter.replaceTopics(categoryResponse.getTopics());
                    if (parentFragment instanceof FindCategoryManagerFragment) {
                        if (!((FindCategoryManagerFragment) parentFragment).isHeaderExpanded()) {
                            mRecommendView.scrollVerticallyToPosition(1);
                        }
                    }
                }
            }
        }
    }

    private String getCacheKey(int category_id) {
        // Each category has its own cache file: tag id 7 maps to the path for "FIND_CATEGORY_7".
        return JsonSD.getCachePath("FIND_CATEGORY_" + String.valueOf(category_id));
    }

    final void loadTopics(final int sinceValue) {
        // Returns silently for the end-of-list cursor -1, after reset(), and while detached.
        if (sinceValue == -1 || released || getActivity() == null) {
            return;
        }
        // The shared stable-status snapshot is copied into the read-page tracking model. The model
        // is serialized with the user id, or with Client.identity when the user id is empty, and
        // sent with the request. It is then removed from the agent.
        StableStatusModel stableStatus = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadFindPageModel readFindPage = (ReadFindPageModel) KKTrackAgent.getInstance().getModel(EventType.ReadFindPage);
        readFindPage.TriggerPage = stableStatus.lastVisiblePage;
        readFindPage.FromFindTabName = stableStatus.tabFind;
        readFindPage.FindCategoryTabName = stableStatus.tabFindCategoryName;
        readFindPage.HomepageTabName = stableStatus.tabFirstPage;
        readFindPage.HomepageUpdateDate = stableStatus.dayFirstPage;
        readFindPage.FromFindCategoryTabName = stableStatus.tabFindCategoryName;
        readFindPage.VCommunityTabName = stableStatus.tabVCommunity;
        readFindPage.Category = getCategoryTitle();
        String currentUserId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        currentUserId = TextUtils.isEmpty(currentUserId) ? Client.identity : currentUserId;
        String jsonString = KKTrackAgent.getInstance().createServerTrackData(readFindPage, currentUserId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.ReadFindPage);
        // Only a first-page load shows the spinner; load-more does not.
        if (sinceValue == 0) {
            showRefreshing();
        }
        // Requests 20 topics for this category, starting at sinceValue. The callback captures
        // sinceValue to tell a first page from a later one.
        KKMHApp.getRestClient().getCategoryTopics(category.getTag_id(), sinceValue, 20, jsonString, new Callback<SearchCategoryResponse>() {
            @Override
            public void success(SearchCategoryResponse model, Response response) {
                handleSuccess(model, response);
            }

            void handleSuccess(SearchCategoryResponse model, Response response) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }
                // The spinner is hidden before the null and error checks, so a first page that is
                // null or carries an error still stops the spinner.
                if (sinceValue == 0) {
                    hideRefreshing();
                }
                if (model == null) {
                    return;
                }
                if (RetrofitErrorUtil.showModelError(getActivity(), model)) {
                    return;
                }
                // Only a response that passed the error check clears needsReload and advances the
                // cursor.
                needsReload = false;
                since = model.getSince();
                if (sinceValue == 0) {
                    // A non-empty first page replaces the list and overwrites the cache. An empty
                    // one shows the empty state and keeps the old cache file.
                    if (model.getTopics() != null && model.getTopics().size() != 0) {
                        adapter.replaceTopics(model.getTopics());
                        String cacheKey = getCacheKey(category.getTag_id());
                        if (!TextUtils.isEmpty(cacheKey)) {
                            JsonSD.write(cacheKey, model.toJSON());
                        }
                        if (parentFragment instanceof FindCategoryManagerFragment) {
                            // With the parent header collapsed and item 0 first visible, the list
                            // jumps to item 1. After 300 ms the header is expanded if it is still
                            // collapsed and item 0 is again first visible.
                            if (!((FindCategoryManagerFragment) parentFragment).isHeaderExpanded() && ((LinearLayoutManager) mRecommendView.getLayoutManager
                                    ()).findFirstVisibleItemPosition() == 0) {
                                mRecommendView.scrollVerticallyToPosition(1);
                                mRecommendView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!released && !((FindCategoryManagerFragment) parentFragment).isHeaderExpanded
                                                () && ((LinearLayoutManager) mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                                            ((FindCategoryManagerFragment) parentFragment).expandHeader();
                                        }
                                    }
                                }, 300);
                            }
                        }
                    } else {
                        adapter.showEmptyState();
                    }
                } else {
                    // Later pages append. A null topic list adds nothing, but the cursor has
                    // already moved.
                    if (model.getTopics() != null) {
                        adapter.appendTopics(model.getTopics(), false);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }
                // Every failure hides the spinner, including load-more failures, which never
                // showed it.
                hideRefreshing();
                RetrofitErrorUtil.showRetrofitError(getActivity(), error);
            }
        });
    }

    private void followTopic(final Topic topic) {
        // Follows only a topic with a positive id while the fragment is bound, and only if the
        // login check passes.
        if (topic != null && topic.getId() > 0 && !released && !UserUtil.isLoginRequired(getActivity())) {
            MobclickAgent.onEvent(getActivity(), "Topic List_follow");
            KKMHApp.getRestClient().favouriteTopic(topic.getId(), buildFollowTrackData(topic), new Callback<EmptyDataResponse>() {
                @Override
                public void success(EmptyDataResponse model, Response response) {
                    handleSuccess(model, response);
                }

                void handleSuccess(EmptyDataResponse model, Response response) {
                    if (Utility.isActivityFinished(getActivity())) {
                        return;
                    }
                    if (RetrofitErrorUtil.showModelError(getActivity(), model)) {
                        return;
                    }
                    UIUtil.showToast(getActivity(), UIUtil.getString(R.string
                            .subscribe_success));
                    // On success the topic is marked as followed in the adapter by its id; on
                    // failure only messages are shown.
                    if (adapter != null) {
                        adapter.markFavourite(topic.getId());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (Utility.isActivityFinished(getActivity())) {
                        return;
                    }
                    UIUtil.showToast(getActivity(), UIUtil.getString(R.string
                            .subscribe_failure));
                    RetrofitErrorUtil.showRetrofitError(getActivity(), error);
                }
            });
        }
    }

    private KKAccountManager.KKAccountChangeListener accountListener = new KKAccountManager.KKAccountChangeListener() {
        @Override
        public void onAccountChanged(final KKAccountManager.KKAccountAction action) {
            // Only ADD and REMOVE reload page one; other account actions are ignored.
            if (KKAccountManager.KKAccountAction.ADD.equals(action) || KKAccountManager
                    .KKAccountAction.REMOVE.equals(action)) {
                loadTopics(0);
            }
        }
    };

    private NotifyManager.NotifyListener notifyListener = new NotifyManager.NotifyListener() {
        @Override
        public int getNotifyType() {
            return 5;
        }

        @Override
        public void onNotify(Object... msgContent) {
            // The payload needs at least two items: an Integer flag, where 1 means favourite, and
            // a Long topic id. Other types fall back to false and -1, so (1, 42L) marks topic 42
            // as favourite, while (1, 42) updates id -1.
            if (msgContent == null || msgContent.length < 2) {
                return;
            }

            boolean isFavourite = false;
            long topicId;
            if (msgContent[0] instanceof Integer) {
                isFavourite = ((Integer) msgContent[0]) == 1;
            }

            topicId = msgContent[1] instanceof Long ? ((Long) msgContent[1]) : -1;

            if (adapter != null) {
                adapter.updateFavourite(topicId, isFavourite);
            }
        }
    };

    private boolean isRecyclerAtTop() {
        // Returns false after release or before the view is bound; otherwise returns true when
        // item 0 is the first visible row.
        return !released && mRecommendView != null && ((LinearLayoutManager) mRecommendView
                .getLayoutManager()).findFirstVisibleItemPosition() == 0;
    }

    /**
     * UP with the first visible item at 0 sets headerHidden and scrolls to 1. DOWN scrolls to 0
     * only when this fragment set headerHidden itself.
     */
    public void onHeaderScrollStateChanged(AbstractHeaderScrollFragment.HeaderScrollState state) {
        if (!released) {
            if (state == AbstractHeaderScrollFragment.HeaderScrollState.UP) {
                if (isRecyclerAtTop()) {
                    headerHidden = true;
                    mRecommendView.scrollVerticallyToPosition(1);
                }
            } else if (state == AbstractHeaderScrollFragment.HeaderScrollState.DOWN && headerHidden) {
                headerHidden = false;
                mRecommendView.scrollVerticallyToPosition(0);
            }
        }
    }

    /**
     * Pull-to-refresh always reloads page one.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout
            .OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadTopics(0);
        }
    };

    /**
     * Releases the fragment without destroying it. released stops pending runnables and loads,
     * needsReload makes the next visible hint fetch page one, and dropping categoryResponse stops
     * onActivityCreated from reusing it. The listeners are removed here and not in onDestroyView.
     */
    public void reset() {
        released = true;
        needsReload = true;
        headerHidden = false;
        since = 0;
        KKAccountManager.getInstance().removeAccountChangeListener(accountListener);
        NotifyManager.getInstance().unregisterListener(notifyListener);
        categoryResponse = null;
        if (adapter != null) {
            adapter.clearTopics();
        }
        if (mRecommendView != null) {
            mRecommendView.removeAllViews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Priority createPriority() {
        return Priority.LOW;
    }

    public void setParentFragment(Fragment fragment) {
        this.parentFragment = fragment;
    }

    public void setCategory(SearchCategory category) {
        this.category = category;
    }

    public SearchCategory getCategory() {
        return category;
    }

    /**
     * Smooth-scrolls; calls made after reset() or before the view exists are ignored.
     */
    public void scrollToPosition(int position) {
        if (!released && mRecommendView != null) {
            mRecommendView.smoothScrollToPosition(position);
        }
    }

    public void setCategoryResponse(SearchCategoryResponse categoryResponse) {
        this.categoryResponse = categoryResponse;
    }

    /**
     * Returns the literal text "null" when no category is set; loadTopics puts this string into
     * the tracking Category field.
     */
    public String getCategoryTitle() {
        return category == null ? "null" : category.getTitle();
    }

    private String buildFollowTrackData(Topic topic) {
        // Uses the same pattern as the read-page tracking in loadTopics, with TriggerPage fixed to
        // "CategoryPage". The author fields are filled only when the topic has a user.
        StableStatusModel stableStatus = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        FavTopicModel favTopic = (FavTopicModel) KKTrackAgent.getInstance().getModel(EventType.FavTopic);

        favTopic.TriggerPage = "CategoryPage";
        favTopic.FindTabName = stableStatus.tabFind;
        favTopic.FindCategoryTabName = stableStatus.tabFindCategoryName;

        if (topic != null) {
            favTopic.TopicID = topic.getId();
            favTopic.TopicName = topic.getTitle();
            if (topic.getUser() != null) {
                favTopic.AuthorID = topic.getUser().getId();
                favTopic.NickName = topic.getUser().getNickname();
            }
            favTopic.LikeNumber = topic.getLikes_count();
            favTopic.CommentNumber = topic.getComments_count();
        }

        String currentUserId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        currentUserId = TextUtils.isEmpty(currentUserId) ? Client.identity : currentUserId;
        String jsonString = KKTrackAgent.getInstance().createServerTrackData(favTopic, currentUserId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.FavTopic);

        return jsonString;
    }
}
