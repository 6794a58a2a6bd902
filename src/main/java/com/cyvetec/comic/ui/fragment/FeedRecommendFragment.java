/*
 * Hosts two feed lists, a hottest list at index 0 and a newest list at index 1, inside a ViewPager
 * with a sliding tab strip, and passes each call of its IFeedFragment interface on to them.
 * onCreate builds both children and hooks each to one shared header-scroll listener; onCreateView
 * then wires the pager, tab strip, toolbar and divider line to those same instances, so onCreate
 * must run first. Each page change records the chosen tab in the tracker's stable-status model,
 * sends an analytics event and calls onPageHidden on the child at the new position. onDestroy
 * clears and drops the child list.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.listener.IFeedFragment;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FeedRecommendFragment extends BaseFragment implements IFeedFragment {

    private static final String LOG_TAG = FeedRecommendFragment.class.getSimpleName();

    private ViewPager viewPager;
    private Toolbar toolbar;

    SlidingTabLayout tabLayout;
    /**
     * Index of the selected page: -1 before the view is built and again after onDestroy, 0 once
     * onCreateView runs. selectTab ignores -1.
     */
    int currentPosition = -1;

    /**
     * Child pages in pager order. onCreate fills index 0 and 1, and the pager adapter and every
     * forwarding method read this same list.
     */
    ArrayList<Fragment> fragments  = new ArrayList<Fragment>(2);

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Stored before refreshHottest(true), which picks its child by this field. With the
            // old value still in place it would act on the page that was just left.
            currentPosition = position;
            // selectTab below repeats this update with the same index, so the tracker ends with
            // the same value either way.
            updateTrackTab(position);

            {
                refreshHottest(true);
            }
            // Position 0 or 1 maps to an analytics event name; any other position sends nothing.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private AbstractHeaderScrollFragment.OnHeadViewScrollChangedListener headScrollListener = new AbstractHeaderScrollFragment.OnHeadViewScrollChangedListener() {

        @Override
        public void onHeaderScrollStateChanged(AbstractHeaderScrollFragment.HeaderScrollState state) {
            // While this fragment is being removed, header changes are not passed on to the
            // children.
            if (!isRemoving()) {
                for (int i = 0; i < fragments.size(); i++) {
                    // Every child receives the state, including the one that raised it, so both
                    // children see the same header state.
                    Fragment f = getFragmentAt(i);
                    if (f instanceof IFeedFragment) {
                        ((IFeedFragment)f).onHeaderScrollStateChanged(state);
                    }
                }
            }
        }
    };


    public static FeedRecommendFragment newInstance() {
        return new FeedRecommendFragment();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
    /**
     * Accepts any index. For idx 2, for example, both the tracker update and the switch fall to
     * default and no event is sent; -1 skips everything.
     */
    public void selectTab(int idx) {
        if (idx != -1) {
            updateTrackTab(idx);
            String v = null;
            switch (idx) {
                case 0:
                    v = "feed_hot_tag";
                    break;
                case 1:
                    v = "feed_new_tag";
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(v)) {
                MobclickAgent.onEvent(getActivity(), v);
            }
        }
    }

    /**
     * Writes a fixed label for tab 0 or 1 into the shared StableStatusModel field tabVCommunity,
     * and other indexes leave the old value. FeedSubscribeFragment.buildTrackData reads this field
     * back from the tracker into its tracking data.
     */
    private void updateTrackTab(int idx) {
        StableStatusModel statusModel = (StableStatusModel) KKTrackAgent.getInstance()
                .getModel(EventType.StableStatus);
        switch (idx) {
            case 0:
                statusModel.tabVCommunity = "\u70ed\u95e8";
                break;
            case 1:
                statusModel.tabVCommunity = "\u6700\u65b0";
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            // Explicit indexes fix the order that the pager, getFragmentAt and refreshHottest rely
            // on: hottest at 0, newest at 1.
            FeedHottestFragment f = FeedHottestFragment.newInstance();
            // Both children share headScrollListener, so a header change in either one reaches
            // both.
            f.setOnHeadViewScrollChangedListener(headScrollListener);
            fragments.add(0, f);
        }
        {
            FeedNewestFragment f = FeedNewestFragment.newInstance();
            f.setOnHeadViewScrollChangedListener(headScrollListener);
            fragments.add(1, f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.feed_recommend_fragment, container, false);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.feed_tab_layout);
        // Each tab gets half the screen width to match the two pages. A 1080-pixel screen gives
        // 540-pixel tabs.
        tabLayout.setTabWidthWidthPix(Utility.getScreenWidth(getActivity()) / 2);
        viewPager = (ViewPager) view.findViewById(R.id.top_viewpager);

        // The adapter receives the list itself, so the pages shown are exactly the children
        // created in onCreate.
        MainTabFeedFragment.FeedFragmentAdapter mPagerAdapter = new MainTabFeedFragment.FeedFragmentAdapter(getFragmentManager(), fragments);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 1 keeps the one neighbouring page alive, and with two pages both stay loaded.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager);

        currentPosition = 0; // Set default position
        tabLayout.setCurrentTab(currentPosition);
        // Posting defers the style refresh until the tab view's queued UI work runs, after the
        // current setup.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.updateTabStyles();
            }
        });

        View line = view.findViewById(R.id.tab_layout_line);

        // toolbar holds whatever setToolbar stored earlier. If setToolbar has not run yet, the
        // children receive null here.
        for (Fragment f : fragments) {
            if (f instanceof AbstractFeedFragment) {
                AbstractFeedFragment fragment = (AbstractFeedFragment) f;
                fragment.setToolbar(toolbar);
                fragment.setContentView(line);
            }
        }

        // Records tab 0 in the tracker to match the default selection set above.
        updateTrackTab(0); // set default for tab

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (LogUtil.DEBUG) {
                Log.d(LOG_TAG, "onHiddenChanged");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Returns to the -1 state and drops the children before the base teardown.
        currentPosition = -1;
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        super.onDestroy();
    }

    /**
     * Positions go through Utility.getListItem, and callers check the result with instanceof
     * before using it.
     */
    final Fragment getFragmentAt(int position) {
        return (Fragment) Utility.getListItem(fragments, position);
    }

    @Override
    public Priority createPriority() {
        return Priority.LOW;
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    /**
     * Does nothing before onCreateView has set tabLayout.
     */
    public void selectFirstTab() {
        if (tabLayout != null) {
            tabLayout.setCurrentTab(0);
        }
    }

    @Override
    public void refreshData() {
        // Passes the refresh to each child that implements IFeedFragment; this fragment holds no
        // list of its own.
        for (Fragment f : fragments) {
            if (f instanceof IFeedFragment) {
                ((IFeedFragment)f).refreshData();
            }
        }
    }

    @Override
    public void setCommentCount(long feedId, boolean reset) {
        for (Fragment f : fragments) {
            if (f instanceof IFeedFragment) {
                ((IFeedFragment)f).setCommentCount(feedId, reset);
            }
        }
    }

    @Override
    public void setFollowState(long userId, boolean following) {
        for (Fragment f : fragments) {
            if (f instanceof IFeedFragment) {
                ((IFeedFragment)f).setFollowState(userId, following);
            }
        }
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        for (Fragment f : fragments) {
            if (f instanceof IFeedFragment) {
                ((IFeedFragment)f).setLoggedIn(loggedIn);
            }
        }
    }

    @Override
    public void bindFeed(Feed f) {

    }

    /**
     * tab picks which child is skipped. A tab of 1 updates only the newest list at index 1, 2
     * updates only the hottest list at index 0, and any other value, such as 0, updates both.
     */
    public void notifyFeedToTab(int tab, Feed f) {
        if (tab != 1) {
            Fragment fragment = getFragmentAt(0);
            if (fragment instanceof IFeedFragment) {
                ((IFeedFragment)fragment).bindFeed(f);
            }
        }

        if (tab != 2) {
            Fragment fragment = getFragmentAt(1);
            if (fragment instanceof IFeedFragment) {
                ((IFeedFragment)fragment).bindFeed(f);
            }
        }
    }

    @Override
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onHeaderScrollStateChanged(AbstractHeaderScrollFragment.HeaderScrollState state) {

    }

    @Override
    public void onPageHidden() {
        // When this page is left, the hottest child is the one updated, whichever child is
        // current.
        refreshHottest(false);

    }

    /**
     * false goes straight to the hottest child at index 0 and expands its header. true walks the
     * list and calls onPageHidden only on the child at currentPosition, for example the newest
     * list after a swipe to position 1.
     */
    private void refreshHottest(boolean onPageSelect) {

        if (!onPageSelect) {
            Fragment f1 = getFragmentAt(0);
            if (f1 instanceof FeedHottestFragment) {
                ((FeedHottestFragment) f1).expandHeader();
                ((FeedHottestFragment) f1).onTabHidden();
            }
        } else {
            for(int i = 0; i < fragments.size(); i++) {
                if (i == currentPosition) {
                    Fragment f = fragments.get(i);
                    if (f instanceof IFeedFragment) {
                        ((IFeedFragment) f).onPageHidden();
                    }
                }
            }
        }
    }
}
