/*
 * Shows seven day pages of recommendations in a ViewPager with a sliding tab strip, today on the
 * last page. onCreateView picks the default page, builds the pager and then the header scroll
 * listener, in that order. Only the today and yesterday fragments are built up front. The adapter
 * creates the rest on demand in the same map it shares with the fragment. Day fragments report a
 * chosen date and day changes back through a global listener, and header scroll changes are passed
 * down to every day fragment. As the upload tracker, the fragment lets only the visible page
 * report each list position once.
 */
package com.cyvetec.comic.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.cyvetec.comic.R;
import com.cyvetec.comic.data.DataUploadTracker;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.OnTabSelectListener;
import com.cyvetec.library.ui.view.SlidingTabLayout;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the DataUploadTracker for its day fragments: shouldUpload and markUploaded work on
 * ContentValues that carry "page" and "position" integers.
 */
public class RecommendManagerFragment extends AbstractHeaderScrollFragment implements DataUploadTracker<ContentValues> {
    public static final String TAG = "KKMH " + RecommendManagerFragment.class.getSimpleName();
    public static RecommendManagerFragment newInstance() {
        return new RecommendManagerFragment();
    }

    @InjectView(R.id.feed_viewpager)
    ViewPager mFeedViewPager;
    @InjectView(R.id.tab_layout)
    SlidingTabLayout mTabLayout;
    @InjectView(R.id.tab_layout_line)
    RelativeLayout mTabLineLayout;

    private View toolbarView;

    /**
     * Index of the tab shown first: 6 is today and 5 is yesterday, as getDayTitle maps them.
     */
    private int defaultPage = 6;

    /**
     * Keys 0 to 6 are always present; a null value means that page's fragment is not built yet.
     * The adapter holds this same map, so fragments it creates also appear here.
     */
    Map<Integer, Fragment> dayFragments;
    private RecommendAdapter adapter;

    private OnHeadViewScrollChangedListener headScrollListener;

    Context context;

    /**
     * Zero means no day fragment has reported a date yet, so titles and timestamps fall back to
     * the current time.
     */
    long globalDate = 0;
    /**
     * Maps a page index to the list positions already uploaded from that page.
     */
    private Map<Integer, ArrayList<Integer>> uploadedPositions = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();

        // Must run before setupViewPager, which selects the tab at defaultPage.
        computeDefaultPage();
        setupViewPager();
        initScrollListener();

        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_cyvetec_day;
    }

    @Override
    public View getToolbar() {
        return toolbarView;
    }

    @Override
    public Scrollable getScrollableView() {
        // Goes through adapter.createFragment, so asking for the scrollable view can build the
        // current page's fragment if it does not exist.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            View view = fragment.getView();
            // Returns null while the fragment has no view. Otherwise the view with id recyclerView
            // is cast to Scrollable.
            return view != null ? (Scrollable) view.findViewById(R.id.recyclerView) : null;
        } else {
            return null;
        }
    }

    @Override
    public View getRefreshLayout() {
        return null;
    }

    @Override
    public View getContentView() {
        return mTabLineLayout;
    }

    private void initScrollListener() {
        headScrollListener = new OnHeadViewScrollChangedListener() {
            @Override
            public void onHeaderScrollStateChanged(HeaderScrollState scrollState) {
                // Skipped while the fragment is being removed. Each day fragment gets the current
                // page so it can tell whether it is the one on screen.
                if(!isRemoving()) {
                    for (Fragment fragment : dayFragments.values()) {
                        if (fragment instanceof RecommendByDayFragment) {
                            ((RecommendByDayFragment) fragment).onHeaderScrollStateChanged(getCurrentPage(), scrollState);
                        }
                    }
                }
            }
        };
    }

    // Until 6 o'clock the page of the previous day is shown first
    private int computeDefaultPage() {
        int hour = DateUtil.getHourOfDay(System.currentTimeMillis());
        // Because hour 6 still counts, a start at 06:30 opens yesterday (page 5), while a start at
        // 07:00 opens today (page 6).
        if (hour <= 6) {
            defaultPage = 5;
        } else {
            defaultPage = 6;
        }
        return defaultPage;
    }

    private void setupViewPager() {
        dayFragments = new HashMap<>();

        // Only pages 5 and 6 get fragments now. The others are stored as null so the map still
        // holds seven keys and getCount returns 7.
        for (int i = 0; i < 7; i++) {
            RecommendByDayFragment fragment = null;
            if (isDayEnabled(i)) {
                fragment = RecommendByDayFragment.newInstance();
                fragment.setDayIndex(i);
                fragment.setChangeListener(globalChangeListener);
                fragment.setUploadTracker(this);
                fragment.setParentFragment(this);
            }
            dayFragments.put(i, fragment);
        }

        // The adapter uses the activity's fragment manager, not a child manager.
        adapter = new RecommendAdapter(getActivity().getSupportFragmentManager(), dayFragments);
        mFeedViewPager.setAdapter(adapter);
        mFeedViewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps two pages on each side of the current one alive.
        mFeedViewPager.setOffscreenPageLimit(2);

        mTabLayout.setViewPager(mFeedViewPager);
        mTabLayout.setOnTabSelectListener(tabSelectListener);
        mTabLayout.setCurrentTab(defaultPage);
        // Posted so the tab strip scrolls to the selected tab only after it has been laid out.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.scrollToCurrentTab();
            }
        });
    }


    public void setHeaderView(Toolbar h) {
        toolbarView = h;
    }

    @Override
    public void refreshData() {
        if(mFeedViewPager != null) {
            // Refreshing just scrolls the current day's list, and only once the view exists.
            updateDayFragment(getCurrentPage());
        }
    }

    @Override
    public void onHeaderScrollChanged(HeaderScrollState scrollState) {
        super.onHeaderScrollChanged(scrollState);
        if(headScrollListener != null) {
            headScrollListener.onHeaderScrollStateChanged(scrollState);
        }
    }

    private boolean isDayEnabled(int i) {
        return i == 6 || i == 5;
    }

    final int getCurrentPage() {
       // Falls back to defaultPage once the pager is gone.
       return mFeedViewPager == null ? defaultPage : mFeedViewPager.getCurrentItem();
    }

    public void setupInterception() {
        // A collapsed header is expanded. Otherwise the content view's vertical translation is set
        // back to 0.
        if (!isHeaderExpanded()) {
            expandHeader();
        } else {
            resetHeaderTranslation();
        }
    }

    private void resetHeaderTranslation() {
        if (getContentView() != null) {
            ViewHelper.setTranslationY(getContentView(), 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("每日推荐");
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("每日推荐");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        headScrollListener = null;
        // The page listener and every day fragment's change listener are detached, so they stop
        // calling into this fragment after its views are torn down.
        mFeedViewPager.removeOnPageChangeListener(pageChangeListener);

        for (Fragment fragment : dayFragments.values()) {
            if (fragment != null && fragment instanceof RecommendByDayFragment) {
                ((RecommendByDayFragment) fragment).clearChangeListener();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (dayFragments != null) {
            // The map and pager are dropped only here, after onDestroyView, so the lifecycle
            // callbacks before it can still iterate them.
            dayFragments.clear();
            dayFragments = null;
        }
        if (mFeedViewPager != null) {
            mFeedViewPager.removeAllViews();
            mFeedViewPager = null;
        }
        mFeedViewPager = null;
        super.onDestroy();
    }

    private Fragment getCurrentFragment() {
        return mFeedViewPager == null ? null : adapter.createFragment(getCurrentPage());
    }

    /**
     * Stores how many days back the page is: position 6 gives 0, 5 gives 1 and 0 gives 6.
     */
    public void setDayFirstPage(int day_first_page) {
        ((StableStatusModel)KKTrackAgent.getInstance().getModel(EventType.StableStatus)).dayFirstPage = 6 - day_first_page;
    }

    @Override
    public boolean isHeaderExpanded() {
        return super.isHeaderExpanded();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each page change records the days-back value and logs an analytics event named by
            // getTrackEventName.
            setDayFirstPage(position);
            MobclickAgent.onEvent(context, getTrackEventName(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private RecommendByDayFragment.OnGlobalChangeListener globalChangeListener = new RecommendByDayFragment.OnGlobalChangeListener() {
        @Override
        public void onTimeChanged(long dateInMillis) {
            // The date is kept for fragments the adapter creates later and pushed to the existing
            // ones. A zero date is stored but not pushed.
            globalDate = dateInMillis;
            for (Fragment fragment : dayFragments.values()) {
                if (fragment != null && dateInMillis != 0) {
                    ((RecommendByDayFragment) fragment).setTimestamp(dateInMillis);
                }
            }
        }

        @Override
        public void onDayChanged(int index) {
            // Tab titles are redrawn, since older titles depend on globalDate. Every built
            // fragment whose day index differs from the reported one is then marked selected.
            mTabLayout.notifyDataSetChanged();
            for (Fragment fragment : dayFragments.values()) {
                if (fragment != null && index != ((RecommendByDayFragment) fragment).getDayIndex()) {
                    ((RecommendByDayFragment) fragment).setSelected(true);
                }
            }
        }
    };

    final void updateDayFragment(int currentPage) {
        if (dayFragments != null) {
            Fragment fragment = dayFragments.get(currentPage);
            if (fragment instanceof RecommendByDayFragment) {
                // Scrolls to position 0 when the header is expanded and to 1 when it is collapsed.
                int scrollTo = isHeaderExpanded() ? 0 : 1;
                ((RecommendByDayFragment) fragment).scrollToPosition(scrollTo);
            }
        }
    }

    /**
     * Position 6 gives "cartoon_list_today" and 5 gives "cartoon_list_yesterday". Others count
     * back from yesterday, e.g. position 2 gives "cartoon_list_3".
     */
    final String getTrackEventName(int position) {
        String event;
        switch (position) {
            case 5:
                event = "cartoon_list_yesterday";
                break;
            case 6:
                event = "cartoon_list_today";
                break;
            default:
                event = "cartoon_list_" + (5 - position);
                break;
        }
        return event;
    }

    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {

        }

        @Override
        public void onTabReselect(int position) {
            // Tapping the tab that is already selected scrolls that day's list like refreshData.
            updateDayFragment(position);
        }
    };


    @Override
    public void markUploaded(ContentValues data) {
        // The contains check keeps each position once per page: marking page 6 position 3 twice
        // stores it a single time.
        int page = data.getAsInteger("page");
        int postion = data.getAsInteger("position");
        ArrayList<Integer> positions = uploadedPositions.get(page);
        if (positions == null) {
            positions = new ArrayList<>();
            uploadedPositions.put(page, positions);
        }
        if (!positions.contains(postion)) {
            positions.add(postion);
        }
    }

    @Override
    public boolean shouldUpload(ContentValues data) {
        int page = data.getAsInteger("page");
        // Only the page currently shown may upload, whatever its history. For that page, a
        // position is uploaded unless it was already marked.
        if (page != mFeedViewPager.getCurrentItem()) {
            return false;
        }
        int postion = data.getAsInteger("position");
        ArrayList<Integer> positions = uploadedPositions.get(page);
        return positions == null || !positions.contains(postion);
    }

    private class RecommendAdapter extends AbstractFragmentStatePagerAdapter {
        Map<Integer, Fragment> pagesByDay;

        public RecommendAdapter(FragmentManager fragmentManager, Map<Integer, Fragment> pagesByDay) {
            super(fragmentManager);

            this.pagesByDay = pagesByDay;
        }

        /**
         * Resets the day fragment's state before the state pager adapter removes it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (LogUtil.DEBUG) {
                Log.i(TAG,"fragment item " + position + " destoried");
            }
            Fragment fragment = (Fragment) object;
            if (fragment instanceof RecommendByDayFragment) {
                ((RecommendByDayFragment) fragment).resetState();
            }

            super.destroyItem(container,position,object);
        }

        @Override
        public Fragment createFragment(int i) {
            // Fills the shared map lazily, so dayFragments also gains the new fragment.
            if (pagesByDay.get(i) == null) {
                RecommendByDayFragment fragment = RecommendByDayFragment.newInstance();
                pagesByDay.put(i,fragment);
            }

            Fragment fragment = pagesByDay.get(i);
            // Index, listeners, tracker and parent are set again on every call, so prebuilt and
            // newly built fragments are wired the same way. A timestamp is set only once a date is
            // known.
            if(fragment instanceof RecommendByDayFragment) {
                ((RecommendByDayFragment) fragment).setDayIndex(i);
                ((RecommendByDayFragment) fragment).setChangeListener(globalChangeListener);
                ((RecommendByDayFragment) fragment).setUploadTracker(RecommendManagerFragment.this);
                if(globalDate != 0) {
                    ((RecommendByDayFragment) fragment).setTimestamp(globalDate);
                }
                ((RecommendByDayFragment) fragment).setParentFragment(RecommendManagerFragment.this);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getDayTitle(position);
        }

        @Override
        public int getCount() {
            // Always 7, since setupViewPager put every key, including the null ones.
            return pagesByDay.size();
        }
    }

    // Page 6 is today, page 5 yesterday, older pages are titled by their date
    private String getDayTitle(int i) {
        String title = "";
        switch (6-i) {
            case 0:
                return context.getResources().getString(R.string.recommend_today);

            case 1:
                return context.getResources().getString(R.string.recommend_yesterday);
            default:
                // Counts back whole days from the reference time. The largest offset, 6 days, is
                // 518,400,000 ms, which still fits in an int. Page 4 subtracts 2 days and shows
                // that weekday's short name.
                title = DateUtil.getWeekdayShortByMillis((globalDate == 0 ? System.currentTimeMillis() : globalDate) - (6 - i) * 24 * 60 * 60 * 1000);
                return title;
        }
    }

}
