/*
 * Hosts the search screen: a pager with a topic tab and an author tab, a tab strip bound to that
 * pager, and a list of past searches shown above the results. The tab fragments are created once
 * per fragment instance in onCreate, while views are bound and wired in onCreateView and unbound
 * in onDestroyView. The activity pushes its history and selected tab in through setters, then
 * refreshHistory decides what is visible. A search call hides the history and hands the keyword to
 * whichever tab page is current. Small static listener classes hold a back reference to the
 * fragment instead of capturing it implicitly.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvetec.comic.R;
import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.ui.SearchActivity;
import com.cyvetec.comic.ui.adapter.SearchHistoryAdapter;
import com.cyvetec.comic.ui.adapter.SmartFragmentStatePagerAdapter;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.ui.OnTabSelectListener;
import com.cyvetec.library.ui.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class SearchFragment extends Fragment {

    @InjectView(R.id.history_view)
    RecyclerView mHistoryView;
    @InjectView(R.id.search_view)
    RelativeLayout mSearchView;

    @InjectView(R.id.toolbar_tab)
    SlidingTabLayout mTab;
    @InjectView(R.id.view_pager_id)
    ViewPager mViewPager;

    private SearchFragmentAdapter pagerAdapter;
    private SearchHistoryAdapter historyAdapter;
    private List<String> searchHistory = new ArrayList<>();
    /**
     * Index order matters: position 0 is the topic page and position 1 the author page, matching
     * getTabTitle and the type checks in search.
     */
    private List<Fragment> tabFragments;
    /**
     * Read only by initTabs, so a value set later takes effect the next time the view is created.
     */
    private int selectedTab = 0;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView so the same page fragments survive view
        // recreation.
        tabFragments = new ArrayList<>(2);

        SearchTopicFragment topicFragment = SearchTopicFragment.newInstance();
        tabFragments.add(topicFragment);

        SearchAuthorFragment authorFragment = SearchAuthorFragment.newInstance();
        tabFragments.add(authorFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Must run before any bound field is touched below.
        ButterKnife.inject(this, view);

        pagerAdapter = new SearchFragmentAdapter(getChildFragmentManager(), tabFragments);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);
        initTabs();

        initHistoryView();
        // Shows the history list at once if the activity has already supplied non-empty history.
        refreshHistory(true);

        return view;
    }

    private void initTabs() {
        // The pager is attached first so the strip can read its page count and titles before the
        // current tab is set.
        mTab.setViewPager(mViewPager);
        mTab.setOnTabSelectListener(tabSelectListener);
        mTab.setCurrentTab(selectedTab);
        // Queued on the view's message queue, so the tab redraw runs after the current layout pass
        // rather than during it.
        mTab.post(new TabRefresher(this));
    }

    private void initHistoryView() {
        mHistoryView.setHasFixedSize(true);
        mHistoryView.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyAdapter = new SearchHistoryAdapter(getActivity(), new HistoryListener(this));
        mHistoryView.setAdapter(historyAdapter);
    }

    public void setSelectedTab(int tab) {
        this.selectedTab = tab;
    }

    /**
     * Replaces the reference only; the list is shown on the next refreshHistory(true).
     */
    public void setSearchHistory(List<String> history) {
        this.searchHistory = history;
    }

    /**
     * The search bar visibility follows the activity's keyword. With show true and a history of
     * two keywords the list becomes visible and is loaded; with show true and a null or empty
     * history, or with show false, the list is hidden.
     */
    public void refreshHistory(boolean show) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SearchActivity) {
            boolean visible = !TextUtils.isEmpty(((SearchActivity) activity).getSearchKeyword());
            setSearchViewVisible(visible);
        }
        if (show) {
            if (searchHistory == null || searchHistory.size() == 0) {
                mHistoryView.setVisibility(View.GONE);
            } else {
                mHistoryView.setVisibility(View.VISIBLE);
                historyAdapter.setHistory(searchHistory);
            }
        } else {
            mHistoryView.setVisibility(View.GONE);
        }
    }

    public void setSearchViewVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        mSearchView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabFragments != null) {
            // After this the pager adapter reports zero pages and search does nothing.
            tabFragments.clear();
            tabFragments = null;
        }
    }

    public boolean isFirstTabSelected() {
        // Also true once views are reset, so callers treat a missing pager as the first tab.
        return mViewPager == null || mViewPager.getCurrentItem() == 0;
    }

    public void search(String keyword) {
        if (tabFragments != null) {
            refreshHistory(false);
            // The pager's current index picks the page; each page's search starts from offset 0.
            Fragment currentFragment = tabFragments.get(mViewPager.getCurrentItem());
            if (currentFragment instanceof SearchTopicFragment) {
                ((SearchTopicFragment) currentFragment).loadTopics(0, keyword);
            } else if (currentFragment instanceof SearchAuthorFragment) {
                ((SearchAuthorFragment) currentFragment).searchAuthors(0, keyword);
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new EmptyPageChangeListener(this);

    private String getTabTitle(int position) {
        String title;
        // Any position other than 0 gets the author title.
        switch (position) {
            case 0:
                title = UIUtil.getString(R.string.search_tab_topic);
                break;
            default:
                title = UIUtil.getString(R.string.search_tab_author);
                break;
        }
        return title;
    }

    private OnTabSelectListener tabSelectListener = new EmptyTabSelectListener(this);

    private class SearchFragmentAdapter extends SmartFragmentStatePagerAdapter {

        List<Fragment> fragments;

        public SearchFragmentAdapter(FragmentManager supportFragmentManager, List<Fragment> list) {
            super(supportFragmentManager);
            this.fragments = list;
        }

        @Override
        public int getCount() {
            // Reads the outer fragment's list, so clearing it in onDestroy empties the pager.
            return tabFragments == null ? 0 : tabFragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            Fragment cannotVisitFragment = null;
            // An index outside the list yields null instead of throwing.
            if (tabFragments != null && i >= 0 && i < tabFragments.size()) {
                cannotVisitFragment = tabFragments.get(i);
            }
            return cannotVisitFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }


    }

/**
 * Reads mTab at run time, so it relies on the view still being bound when the posted task runs.
 */
static class TabRefresher implements Runnable {
    final SearchFragment fragment;

    TabRefresher(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.mTab.refreshTabs();
    }
}

/**
 * Search history rows: a deleted row or a cleared list is written back to the stored history, a
 * picked row is searched again through the activity.
 */
static class HistoryListener implements SearchHistoryAdapter.SearchHistoryChangeListener {
    final SearchFragment fragment;

    HistoryListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHistoryChanged() {
        FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof SearchActivity)) {
            return;
        }
        // The adapter edits the activity's list in place, so that list is what remains.
        List<String> history = ((SearchActivity) activity).getSearchHistory();
        // Stored history is wiped and rewritten in list order, one record per keyword.
        SearchHistoryModel.clear();
        if (history != null) {
            for (String keyword : history) {
                SearchHistoryModel model = new SearchHistoryModel();
                model.setSearchContent(keyword);
                SearchHistoryModel.save(model);
            }
        }
        // Redraws the list from the fragment's history reference and hides it when that is empty.
        fragment.refreshHistory(true);
    }

    @Override
    public void onHistoryItemSelected(String item) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof SearchActivity) {
            ((SearchActivity) activity).search(item);
        }
    }
}

/**
 * All three callbacks do nothing; it is registered only so the pager has a listener.
 */
static class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
    final SearchFragment fragment;

    EmptyPageChangeListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}

/**
 * Tab selection and reselection are ignored; paging is driven by the strip's own pager link.
 */
static class EmptyTabSelectListener implements OnTabSelectListener {
    final SearchFragment fragment;

    EmptyTabSelectListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelect(int i) {
    }

    @Override
    public void onTabReselect(int i) {
    }
}
}
