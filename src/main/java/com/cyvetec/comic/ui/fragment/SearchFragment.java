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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.SearchActivity;
import com.cyvetec.comic.ui.adapter.SearchHistoryAdapter;
import com.cyvetec.comic.ui.adapter.SmartFragmentStatePagerAdapter;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.ui.OnTabSelectListener;
import com.cyvetec.library.ui.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two search result tabs in a pager, plus a search history list shown before a search runs.
 */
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
    private List<Fragment> tabFragments;
    private int selectedTab = 0;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab order matters: index 0 is topics and index 1 is authors. getTabTitle,
        // isFirstTabSelected and search all depend on this order.
        tabFragments = new ArrayList<>(2);

        SearchTopicFragment topicFragment = SearchTopicFragment.newInstance();
        tabFragments.add(topicFragment);

        SearchAuthorFragment authorFragment = SearchAuthorFragment.newInstance();
        tabFragments.add(authorFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.inject(this, view);

        // The adapter counts pages from the outer tabFragments field, so it shows zero pages once
        // onDestroy has cleared it.
        pagerAdapter = new SearchFragmentAdapter(getChildFragmentManager(), tabFragments);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);
        initTabs();

        initHistoryView();
        // This must come after initHistoryView, because refreshHistory uses historyAdapter when
        // the history list is not empty.
        refreshHistory(true);

        return view;
    }

    private void initTabs() {
        mTab.setViewPager(mViewPager);
        mTab.setOnTabSelectListener(tabSelectListener);
        // selectedTab takes effect only here. Calling setSelectedTab after the view exists does
        // not move the tab.
        mTab.setCurrentTab(selectedTab);
        // Queued on the tab view so refreshTabs runs later, after the pager binding above has
        // finished.
        mTab.post(new SearchFragment$1(this));
    }

    private void initHistoryView() {
        mHistoryView.setHasFixedSize(true);
        mHistoryView.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyAdapter = new SearchHistoryAdapter(getActivity(), new SearchFragment$2(this));
        mHistoryView.setAdapter(historyAdapter);
    }

    public void setSelectedTab(int tab) {
        this.selectedTab = tab;
    }

    public void setSearchHistory(List<String> history) {
        // The list is stored without copying and is shown on the next refreshHistory(true). A null
        // list hides the history.
        this.searchHistory = history;
    }

    public void refreshHistory(boolean show) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SearchActivity) {
            // The search view is shown only while the activity holds a non-empty keyword.
            boolean visible = !TextUtils.isEmpty(((SearchActivity) activity).getSearchKeyword());
            setSearchViewVisible(visible);
        }
        if (show) {
            // A null or empty history hides the list instead of showing an empty adapter.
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
        // INVISIBLE rather than GONE, so the view keeps its layout space.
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
        // Once this is null, search becomes a no-op and the adapter reports zero pages.
        if (tabFragments != null) {
            tabFragments.clear();
            tabFragments = null;
        }
    }

    public boolean isFirstTabSelected() {
        // Returns true while there is no view.
        return mViewPager == null || mViewPager.getCurrentItem() == 0;
    }

    public void search(String keyword) {
        if (tabFragments != null) {
            refreshHistory(false);
            // The pager's current page index picks the fragment from tabFragments.
            Fragment currentFragment = tabFragments.get(mViewPager.getCurrentItem());
            if (currentFragment instanceof SearchTopicFragment) {
                ((SearchTopicFragment) currentFragment).loadTopics(0, keyword);
            } else if (currentFragment instanceof SearchAuthorFragment) {
                ((SearchAuthorFragment) currentFragment).searchAuthors(0, keyword);
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new SearchFragment$3(this);

    private String getTabTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = UIUtil.getString2(R.string.search_tab_topic);
                break;
            // Every position other than 0 gets the author title.
            default:
                title = UIUtil.getString2(R.string.search_tab_author);
                break;
        }
        return title;
    }

    private OnTabSelectListener tabSelectListener = new SearchFragment$4(this);

    private class SearchFragmentAdapter extends SmartFragmentStatePagerAdapter {

        List<Fragment> fragments;

        public SearchFragmentAdapter(FragmentManager supportFragmentManager, List<Fragment> list) {
            super(supportFragmentManager);
            this.fragments = list;
        }

        @Override
        public int getCount() {
            return tabFragments == null ? 0 : tabFragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            Fragment cannotVisitFragment = null;
            // Returns null for an index out of range or after onDestroy.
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
}
