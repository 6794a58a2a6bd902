/*
 * Hosts a two-page ViewPager of followed topics and followed authors, and binds the pager to the
 * tab strip the host activity passes in through setTabLayout before the view is built. The page
 * fragments are created once in onCreate and handed to the adapter, which uses the child fragment
 * manager. isFirstTabSelected lets the host tell which page is showing, and it treats a view that
 * is not built yet as the first page.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.adapter.FragmentPagerAdapter;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.ui.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * "我的关注" in FavActivity: a pager of the followed lists driven by the toolbar tab strip the
 * activity hands over. The pages are the followed topics (FavTopicListFragment) and the followed
 * authors (FavAuthorListFragment).
 */
public class FavTopicAndAuthorFragment extends Fragment {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Order matters: index 0 is topics and index 1 is authors, which is what getPageTitle assumes.
     */
    private List<Fragment> pages;

    public static FavTopicAndAuthorFragment newInstance() {
        return new FavTopicAndAuthorFragment();
    }

    public void setTabLayout(SlidingTabLayout tabLayout) {
        this.mTabLayout = tabLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pages = new ArrayList<Fragment>(2);
        pages.add(FavTopicListFragment.newInstance());
        pages.add(FavAuthorListFragment.newInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_topic_author, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.fav_viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), pages) {
            @Override
            public CharSequence getPageTitle(int position) {
                return UIUtil.getString(position == 0 ? R.string.enter_topic : R.string.search_tab_author);
            }
        });
        // setTabLayout must run before onCreateView; a strip set after that is never bound to the
        // pager.
        if (mTabLayout != null) {
            mTabLayout.setViewPager(mViewPager);
        }
        return view;
    }

    public boolean isFirstTabSelected() {
        return mViewPager == null || mViewPager.getCurrentItem() == 0;
    }
}
