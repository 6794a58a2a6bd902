/*
 * Shows a pager of category tabs and builds one FindCategoryFragment per category from a
 * search-category response. onCreateView sets up the pager and tab strip over an empty map.
 * onActivityCreated binds any cached JSON response, then requests fresh categories if the fragment
 * is visible. A successful response rebuilds the map and adapter and is cached for the next
 * launch. selectedIndex holds a tag id rather than a position, and findPositionForTag and
 * getTagIdAt convert between the two; header scroll changes are passed on to every child.
 */
package com.cyvetec.comic.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.cache.JsonSD;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.SearchCategory;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadFindPageModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.OnTabSelectListener;
import com.cyvetec.library.ui.view.SlidingTabLayout;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the find page's category tabs, one {@link FindCategoryFragment} per category.
 */
public class FindCategoryManagerFragment extends AbstractHeaderScrollFragment {
    public static final String TAG = FindCategoryManagerFragment.class.getSimpleName();

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.search_viewpager)
    ViewPager mFindViewPager;
    @InjectView(R.id.tab_layout)
    SlidingTabLayout mTabLayout;
    @InjectView(R.id.tab_layout_line)
    RelativeLayout mTabLineLayout;

    /**
     * Maps pager position to child fragment. It is created anew in each onCreateView and cleared
     * and refilled by bindCategories, so it is null until the first view exists.
     */
    Map<Integer, Fragment> fragments;
    private FindCategoryAdapter adapter;
    private Context context;
    private View toolbarView;
    private OnHeadViewScrollChangedListener scrollListener;
    /**
     * Holds the tag id of the selected category, not a pager position; findPositionForTag turns it
     * back into a position.
     */
    int selectedIndex = 0;
    /**
     * True before onCreateView and again after onDestroyView. setUserVisibleHint and the delayed
     * spinner stop check it so they don't act on a view that isn't there.
     */
    boolean viewDestroyed = true;
    /**
     * Cleared only by a successful network load, so each time the fragment becomes visible before
     * then it fetches again.
     */
    boolean firstTimeLoad = true;

    public static FindCategoryManagerFragment newInstance() {
        return new FindCategoryManagerFragment();
    }

    /**
     * Can be called before the view exists, which viewDestroyed filters out. Before the first
     * successful load, becoming visible triggers a fetch; after it, the tab for selectedIndex is
     * only reselected, and updateTabSelection is posted to run later on the UI thread.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser || viewDestroyed) {
            return;
        }
        trackTagEvent(selectedIndex);
        if (firstTimeLoad) {
            loadCategories(0);
        } else {
            if (mTabLayout != null) {
                mTabLayout.setCurrentTab(findPositionForTag(selectedIndex));
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mTabLayout.updateTabSelection();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.context = getActivity();
        // A fresh, empty map for each view, so fragments from an earlier view are not reused;
        // bindCategories fills it.
        fragments = new HashMap<>();
        viewDestroyed = false;
            setupRefreshLayout(refreshListener);
        setupViewPager();
        // With a cached response the refresh layout is hidden at once, because onActivityCreated
        // will bind the cache. Without one, the empty tab strip stays invisible (still taking its
        // space) until a network load succeeds.
        if (hasCachedCategories()) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached data is bound first so tabs appear immediately; the request then replaces it. If
        // the fragment is not visible yet, setUserVisibleHint starts the request later.
        loadCachedCategories();
        if (getUserVisibleHint()) {
            loadCategories(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seatch_category;
    }

    @Override
    public View getToolbar() {
        return toolbarView;
    }

    /**
     * Finds the RecyclerView inside the selected child's view. Returns null when no children are
     * bound or the child has no view yet, and the cast requires that view to implement Scrollable.
     */
    @Override
    public Scrollable getScrollableView() {
        Scrollable scrollable = null;
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            View fragmentView = fragment.getView();
            if (fragmentView != null) {
                scrollable = (Scrollable) fragmentView.findViewById(R.id.recyclerView);
            }
        }
        return scrollable;
    }

    @Override
    public View getRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * getContentView returns the tab line layout, and resetTabLinePosition moves this view's
     * translation back to 0.
     */
    @Override
    public View getContentView() {
        return mTabLineLayout;
    }

    public void setHeaderView(Toolbar headerView) {
        this.toolbarView = headerView;
    }

    /**
     * Scrolls the selected child's list to position 0 or 1 according to the header state; does
     * nothing before the view exists.
     */
    @Override
    public void refreshData() {
        if (mFindViewPager == null) {
            return;
        }
        updateFragmentHeaderState(findPositionForTag(selectedIndex));
    }

    @Override
    public void onHeaderScrollChanged(final HeaderScrollState state) {
        super.onHeaderScrollChanged(state);
        if (scrollListener != null) {
            scrollListener.onHeaderScrollStateChanged(state);
        }
    }

    /**
     * Recreated on every bind. It passes the header state to every bound child, not only the
     * visible one, and does nothing once this fragment is being removed.
     */
    private void createScrollListener() {
        scrollListener = new OnHeadViewScrollChangedListener() {
            @Override
            public void onHeaderScrollStateChanged(HeaderScrollState state) {
                if (!isRemoving()) {
                    for (Fragment fragment : fragments.values()) {
                        if (fragment instanceof FindCategoryFragment) {
                            ((FindCategoryFragment) fragment).onHeaderScrollStateChanged(state);
                        }
                    }
                }
            }
        };
    }

    private Fragment getCurrentFragment() {
        return fragments != null ? fragments.get(findPositionForTag(selectedIndex)) : null;
    }

    /**
     * index is a pager position. The child scrolls to list position 0 when the header is expanded
     * and to 1 when it is collapsed.
     */
    private void updateFragmentHeaderState(int index) {
        if (fragments != null) {
            Fragment target = fragments.get(index);
            if (target instanceof FindCategoryFragment) {
                ((FindCategoryFragment) target).scrollToPosition(isHeaderExpanded() ? 0 : 1);
            }
        }
    }

    /**
     * A collapsed header is expanded. If it is already expanded, only the tab line's translation
     * is reset.
     */
    public void setupInterception() {
        if (!isHeaderExpanded()) {
            expandHeader();
        } else {
            resetTabLinePosition();
        }
    }

    private void resetTabLinePosition() {
        if (getContentView() != null) {
            ViewHelper.setTranslationY(getContentView(), 0);
        }
    }

    /**
     * Runs in onCreateView while fragments is still empty, so the first adapter has no pages;
     * refreshAdapter swaps in a new one once categories are bound. Offscreen limit 1 keeps one
     * neighbour page alive on each side.
     */
    private void setupViewPager() {
        adapter =
                new FindCategoryAdapter(getActivity().getSupportFragmentManager(), fragments);
        mFindViewPager.setAdapter(adapter);
        mFindViewPager.addOnPageChangeListener(pageChangeListener);
        mFindViewPager.setOffscreenPageLimit(1);
        mTabLayout.setViewPager(mFindViewPager);
        mTabLayout.setOnTabSelectListener(tabSelectListener);
        mTabLayout.setCurrentTab(findPositionForTag(selectedIndex));
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.updateTabSelection();
            }
        });
    }

    /**
     * Reloads the categories on pull-to-refresh.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadCategories(0);
        }
    };

    @Override
    public void startRefreshing() {
        super.startRefreshing();
    }

    /**
     * Stops the spinner one second later. The check skips the call if the view was destroyed or
     * the activity detached during that delay.
     */
    @Override
    public void stopRefreshingDelayed() {
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed || getActivity() == null) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Stores the tag id rather than the position so a rebind reselects the same category even
        // if its position changed. Example: with tags [0, 5, 9], selecting position 2 stores 9,
        // and findPositionForTag(9) later returns 2.
        @Override
        public void onPageSelected(int position) {
            selectedIndex = getTagIdAt(position);
            updateTabName(position);
            trackTagEvent(selectedIndex);
        }
    };

    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
        }

        // Tapping the current tab again scrolls its list the same way refreshData does.
        @Override
        public void onTabReselect(int position) {
            updateFragmentHeaderState(position);
        }
    };

    /**
     * Checks only that a non-empty string is stored, not that it parses; loadCachedCategories does
     * the parsing.
     */
    private boolean hasCachedCategories() {
        String cachedString  = JsonSD.getJson(JsonSD.CATEGORY.FIND_TAB_CATEGORY);
        return !TextUtils.isEmpty(cachedString);
    }

    private void loadCachedCategories() {
        String cachedString = JsonSD.getJson(JsonSD.CATEGORY.FIND_TAB_CATEGORY);
        if (!TextUtils.isEmpty(cachedString)) {
            SearchCategoryResponse cachedResponse = GsonUtil.fromJson(cachedString, SearchCategoryResponse.class);
            if (cachedResponse != null && cachedResponse.getSearchCategory() != null) {
                bindCategories(cachedResponse);
                refreshAdapter();
            }
        }
    }

    /**
     * A sinceId of -1 returns before any tracking or request. Otherwise the stable-status tab
     * state is copied into a ReadFindPage model and serialized as the request's track data. The
     * model is then removed from the agent after use.
     */
    final void loadCategories(final int sinceId) {
        if (sinceId == -1) {
            return;
        }

        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel
                (EventType.StableStatus);
        ReadFindPageModel readFindPage = (ReadFindPageModel) KKTrackAgent.getInstance().getModel(EventType
                .ReadFindPage);
        readFindPage.TriggerPage = stableStatusModel.lastVisiblePage;
        readFindPage.FromFindTabName = stableStatusModel.tabFind;
        readFindPage.FindCategoryTabName = stableStatusModel.tabFindCategoryName;
        readFindPage.HomepageTabName = stableStatusModel.tabFirstPage;
        readFindPage.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        readFindPage.FromFindCategoryTabName = stableStatusModel.tabFindCategoryName;
        readFindPage.VCommunityTabName = stableStatusModel.tabVCommunity;
        readFindPage.Category = "全部";

        // When there is no user id, the client identity is sent as the request id instead.
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        String reqId = TextUtils.isEmpty(userId) ? Client.identity : userId;
        String trackData = KKTrackAgent.getInstance().createServerTrackData(readFindPage, reqId,
                Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.ReadFindPage);
        startRefreshing();
        KKMHApp.getRestClient().getSearchCategories(0, sinceId, 20, trackData,
                new Callback() {
                    @Override
                    public void success(Object model, Response response) {
                        SearchCategoryResponse searchResponse = (SearchCategoryResponse) model;
                        // The result is ignored if the activity has finished.
                        if (Utility.isActivityFinished(getActivity()) || searchResponse == null) {
                            return;
                        }
                        // A model error stops the spinner but leaves firstTimeLoad true, so the
                        // next time the fragment becomes visible it tries again.
                        if (RetrofitErrorUtil.showModelError(getActivity(), searchResponse)) {
                            stopRefreshingDelayed();
                            return;
                        }
                        mTabLayout.setVisibility(View.VISIBLE);
                        stopRefreshingDelayed();
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        firstTimeLoad = false;
                        bindCategories(searchResponse);
                        refreshAdapter();
                        // Saved after binding, so the next launch's hasCachedCategories and
                        // loadCachedCategories read this response.
                        JsonSD.saveJson(JsonSD.CATEGORY.FIND_TAB_CATEGORY, searchResponse.toJSON());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (Utility.isActivityFinished(getActivity())) {
                            return;
                        }
                        stopRefreshingDelayed();
                        RetrofitErrorUtil.showRetrofitError(getActivity(), error);
                    }
                });
    }

    /**
     * Positions are assigned in response order starting at 0, matching pager positions. Only a
     * category with tag id 0 also receives the whole response object.
     */
    private void bindCategories(SearchCategoryResponse searchResponse) {
        if (searchResponse == null || searchResponse.getSearchCategory() == null || fragments == null) {
            return;
        }
        fragments.clear();
        int index = 0;
        for(SearchCategory category : searchResponse.getSearchCategory()) {
            FindCategoryFragment fragment = FindCategoryFragment.newInstance();
            if (category.getTag_id() == 0) {
                fragment.setCategoryResponse(searchResponse);
            }
            fragment.setParentFragment(this);
            fragment.setCategory(category);
            fragments.put(index, fragment);
            index++;
        }
        createScrollListener();
    }

    /**
     * Builds a new adapter because FindCategoryAdapter copies the map when it is constructed, so
     * the old adapter would keep showing the previous pages. It then reselects the tab for
     * selectedIndex.
     */
    public void refreshAdapter() {
        if (fragments != null && mFindViewPager != null) {
            mFindViewPager.removeAllViews();
            adapter = new FindCategoryAdapter(getActivity().getSupportFragmentManager(), fragments);
            mFindViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mTabLayout.setCurrentTab(findPositionForTag(selectedIndex));
            mTabLayout.notifyDataSetChanged();
            mTabLayout.post(new Runnable() {
                @Override
                public void run() {
                    mTabLayout.updateTabSelection();
                }
            });
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Scans positions 0 to size-1. It returns 0 when there is no map, when no tag matches, or when
     * it reaches a child with no category before a match. Example: with tags [0, 5, 9], tag 5
     * gives 1 and tag 7 gives 0.
     */
    private int findPositionForTag(int tagId) {
        if (fragments == null || fragments.size() == 0) {
            return  0;
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FindCategoryFragment) {
                SearchCategory category = ((FindCategoryFragment) fragment).getCategory();
                if (category == null) {
                    return 0;
                }
                if (category.getTag_id() == tagId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * The inverse of findPositionForTag. It returns 0 for an empty map or for a child that is not
     * a FindCategoryFragment.
     */
    final int getTagIdAt(int position) {
        int tagId = 0;
        if (fragments == null || fragments.size() == 0) {
            return tagId;
        }
        Fragment fragment = fragments.get(position);
        if (fragment instanceof FindCategoryFragment) {
            tagId = ((FindCategoryFragment) fragment).getCategory().getTag_id();
        }
        return tagId;
    }

    /**
     * Writes the title of the page into the shared stable-status model, which loadCategories later
     * reads as the category tab name.
     */
    final void updateTabName(int position) {
        if (fragments == null || position < 0 || position >= fragments.size()) {
            return;
        }
        StableStatusModel model = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        model.tabFindCategoryName = String.valueOf(getFragmentTitle(fragments.get(position)));
    }

    /**
     * Reports a category_tag analytics event with the tag id as a string.
     */
    final void trackTagEvent(int tagId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tagId", String.valueOf(tagId));
        MobclickAgent.onEvent(KKMHApp.getInstance(), "category_tag", map);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The flag is set before super, so pending delayed callbacks see that the view is gone.
        // The header fan-out and the page listener are then detached from the old view.
        viewDestroyed = true;
        scrollListener = null;
        mFindViewPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mFindViewPager != null) {
            mFindViewPager.removeAllViews();
            mFindViewPager = null;
        }
        mFindViewPager = null;
        super.onDestroy();
    }

    @Override
    public boolean isHeaderExpanded() {
        return super.isHeaderExpanded();
    }

    private CharSequence getFragmentTitle(Fragment fragment) {
        return fragment instanceof FindCategoryFragment ?
                ((FindCategoryFragment) fragment).getCategoryTitle(): "";
    }

    /**
     * Holds its own copy of the map, so changes made by bindCategories reach the pager only
     * through a new adapter. createFragment points each child back at this fragment, and
     * destroyItem resets a child before the base class removes it.
     */
    private class FindCategoryAdapter extends AbstractFragmentStatePagerAdapter {
        Map<Integer, Fragment> fragments = new HashMap<>();

        public FindCategoryAdapter(FragmentManager fm, Map<Integer, Fragment> fragmentMap) {
            super(fm);
            fragments.putAll(fragmentMap);
        }

        @Override
        public Fragment createFragment(int index) {
            Fragment fragment = fragments.get(index);
            if (fragment instanceof FindCategoryFragment) {
                ((FindCategoryFragment) fragment).setParentFragment(FindCategoryManagerFragment.this);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment instanceof FindCategoryFragment) {
                ((FindCategoryFragment) fragment).reset();
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getFragmentTitle(fragments.get(position));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
