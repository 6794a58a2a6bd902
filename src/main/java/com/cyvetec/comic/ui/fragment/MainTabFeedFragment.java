package com.cyvetec.comic.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.ui.EditFeedActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.listener.IFeedFragment;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.BeginAddFeedModel;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.CommonTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Top-level feed tab holding two pages: index 0 is the subscribe feed, index 1 the recommend feed.
 * Several methods and listeners rely on these fixed indices.
 */
public class MainTabFeedFragment extends BaseFragment {
    private static final String TAG = "Acme " + MainTabFeedFragment.class.getSimpleName();

    @InjectView(R.id.feed_top_viewpager)
    ViewPager mFeedViewPager;

    @InjectView(R.id.feed_subscribe_layout)
    View mSubscribeTab;
    @InjectView(R.id.feed_recommend_layout)
    View mRecommendTab;
    @InjectView(R.id.toolbar_actionbar)
    Toolbar mToolbar;
    @InjectView(R.id.feed_subscribe_notice)
    View mSubscribeNotice;

    @InjectView(R.id.feed_create)
    View mFeedCreate;
    @InjectView(R.id.feed_search)
    View mFeedSearch;

    private int subscribeNoticeCount;

    /**
     * Takes no arguments. The child pages are built later, in onCreate.
     */
    public static Fragment newInstance() {
        return new MainTabFeedFragment();
    }

    /**
     * Index of the page last selected in the ViewPager. It is -1 until the view is built and again
     * after onDestroy.
     */
    int selectedTab = -1;

    /**
     * This list is shared with the pager adapter, so the pager's page count follows its size.
     */
    ArrayList<Fragment> fragments = new ArrayList<>(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Insertion order fixes the page indices: subscribe must be added at 0 and recommend at 1.
        FeedSubscribeFragment subscribeFragment = FeedSubscribeFragment.newInstance();
        subscribeFragment.setParentFragment(this);
        fragments.add(0, subscribeFragment);
        FeedRecommendFragment recommendFragment = FeedRecommendFragment.newInstance();
        fragments.add(1, recommendFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_feed, container, false);
        ButterKnife.inject(this, root);
        mToolbar.setTitle("");
        // Hands the toolbar to each child page. The children must already be in the list, which
        // onCreate guarantees.
        attachToolbar();
        FeedFragmentAdapter mFragmentAdapter = new FeedFragmentAdapter(getFragmentManager(), fragments);
        mFeedViewPager.setAdapter(mFragmentAdapter);
        mFeedViewPager.addOnPageChangeListener(pageChangeListener);
        // With only two pages, a limit of 1 keeps both pages alive while either one is shown.
        mFeedViewPager.setOffscreenPageLimit(1);
        // The toolbar click is attached on the next message-loop turn. A tap on the toolbar
        // refreshes the visible feed page.
        mFeedViewPager.post(new Runnable() {
            @Override
            public void run() {
                mToolbar.setOnClickListener(clickListener);
            }
        });

        mFeedSearch.setOnClickListener(clickListener);
        mSubscribeTab.setOnClickListener(clickListener);
        mRecommendTab.setOnClickListener(clickListener);

        // Recommend is the default page. onResume moves the pager here through restoreSelectedTab.
        selectedTab = 1;
        updateCreateButton();
        // Each listener registered here is removed in onDestroyView. This pairing keeps callbacks
        // from reaching the list after onDestroy sets it to null.
        KKAccountManager.getInstance().addAccountChangeListener(accountChangeListener);
        NotifyManager.getInstance().addNotifyListener(feedUpdateListener);
        NotifyManager.getInstance().addNotifyListener(feedAddListener);
        NotifyManager.getInstance().addNotifyListener(feedStateListener);
        NotifyManager.getInstance().addNotifyListener(feedRemoveListener);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KKAccountManager.getInstance().removeAccountChangeListener(accountChangeListener);
        NotifyManager.getInstance().removeNotifyListener(feedUpdateListener);
        NotifyManager.getInstance().removeNotifyListener(feedAddListener);
        NotifyManager.getInstance().removeNotifyListener(feedStateListener);
        NotifyManager.getInstance().removeNotifyListener(feedRemoveListener);
    }

    /**
     * The click listener is attached only when the button is shown. Hiding the button leaves any
     * earlier listener in place.
     */
    final void updateCreateButton() {
        if (UserUtil.canCreateFeed()) {
            mFeedCreate.setVisibility(View.VISIBLE);
            mFeedCreate.setOnClickListener(clickListener);
        } else {
            mFeedCreate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LogUtil.DEBUG)
            Log.d(TAG, "onResume");
        restoreSelectedTab();
        // Re-applies a pending unread count, because the notice view may have been rebuilt since
        // the count arrived.
        if (subscribeNoticeCount > 0) {
            setUnreadCount(subscribeNoticeCount);
        }
    }

    /**
     * Serves pages from the fragment list passed in rather than creating new ones, so getCount
     * follows that list's size.
     */
    public static class FeedFragmentAdapter extends AbstractFragmentStatePagerAdapter {
        private ArrayList<Fragment> pages;

        public FeedFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fdatas) {
            super(fm);
            pages = fdatas;
        }

        @Override
        public Fragment createFragment(int position) {
            return (Fragment) Utility.getListItem(pages, position);
        }

        @Override
        public int getCount() {
            return Utility.sizeOf(pages);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages that are not IFeedFragment get an empty title.
            Fragment fragment = createFragment(position);
            return fragment instanceof IFeedFragment ? ((IFeedFragment) fragment).getTitle()
                    : "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof IFeedFragment)
                ((IFeedFragment) object).onPageSelected();
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public Priority createPriority() {
        return Priority.HIGH;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden && LogUtil.DEBUG) {
            Log.d(TAG, "onHiddenChanged");
        }
        // When the tab is shown again, the current page is re-reported. Only page 0 sends an
        // event, as trackTabSelected shows.
        if (!hidden && selectedTab != -1) {
            trackTabSelected(selectedTab);
        }
    }

    final void updateTabSelection(int position) {
        if (position == 0) {
            mSubscribeTab.setSelected(true);
            mRecommendTab.setSelected(false);
        } else if (position == 1) {
            mRecommendTab.setSelected(true);
            mSubscribeTab.setSelected(false);
        }
    }

    final void trackTabSelected(int position) {
        if (position == 0) {
            MobclickAgent.onEvent(getActivity(), "feed_attention_tag");
        }
    }

    /**
     * Page 0 records its name in the stable-status tracking model. Page 1 re-selects the recommend
     * page's own current inner tab.
     */
    public void onTabSelected(int position) {
        StableStatusModel mode = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        switch (position) {
            case 0:
                mode.tabVCommunity = "关注";
                break;
            case 1:
                if (fragments != null) {
                    Fragment fragment = fragments.get(position);
                    if (fragment instanceof FeedRecommendFragment) {
                        int pos = ((FeedRecommendFragment) fragment).getCurrentPosition();
                        ((FeedRecommendFragment) fragment).selectTab(pos);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void restoreSelectedTab() {
        if (mFeedViewPager != null)
            mFeedViewPager.setCurrentItem(selectedTab, true);
    }

    final void showSubscribeTab() {
        if (mFeedViewPager != null) {
            mFeedViewPager.setCurrentItem(0, true);
        }
    }

    final void showRecommendTab() {
        if (mFeedViewPager != null)
            mFeedViewPager.setCurrentItem(1, true);
    }

    /**
     * Switches to the recommend page and moves its inner tabs back to the first one.
     */
    public void showRecommendTabAndRefresh() {
        if (mFeedViewPager != null) {
            mFeedViewPager.setCurrentItem(1, true);
            Fragment feedFragment = getFragment(1);
            if (feedFragment instanceof FeedRecommendFragment)
                ((FeedRecommendFragment) feedFragment).selectFirstTab();
        }
    }

    final Fragment getFragment(int position) {
        return (Fragment) Utility.getListItem(fragments, position);
    }

    /**
     * Returns the page at selectedTab, which can be -1 before the view is set up or after destroy.
     */
    final Fragment getCurrentFragment() {
        return getFragment(selectedTab);
    }

    public void refresh() {
        Fragment cur = getCurrentFragment();
        if (cur instanceof IFeedFragment) {
            ((IFeedFragment) cur).refreshData();
        }
    }

    @Override
    public void onDestroy() {
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        selectedTab = -1;
        super.onDestroy();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.feed_subscribe_layout:
                    showSubscribeTab();
                    break;
                case R.id.feed_recommend_layout:
                    showRecommendTab();
                    break;
                case R.id.feed_create:
                    trackAddFeed();
                    EditFeedActivity.start(getActivity());
                    break;
                case R.id.feed_search:
                    CommonUtil.openSearch((Context) getActivity(), 1);
                    break;
                case R.id.toolbar_actionbar:
                    Fragment fragment = getCurrentFragment();
                    // The refresh runs only while the current page is visible, so a toolbar tap on
                    // a hidden tab does nothing.
                    if (fragment != null && fragment.isVisible() && fragment instanceof IFeedFragment) {
                        ((IFeedFragment) fragment).refreshData();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Type 1 expects at least two arguments, an Integer mode then a Feed. Any other shape is
     * ignored. The recommend page is always updated. The subscribe page receives the feed only
     * when the mode is nonzero.
     */
    private NotifyManager.NotifyListener feedUpdateListener = new NotifyManager.NotifyListener() {

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void onNotify(Object... objects) {
            if (objects != null && objects.length >= 2) {
                Object md = objects[0];
                int mode = 0;
                if (md instanceof Integer) {
                    mode = (int) md;
                } else {
                    return;
                }

                Object fd = objects[1];
                Feed feed = null;
                if (fd instanceof Feed) {
                    feed = (Feed) fd;
                } else {
                    return;
                }

                Fragment fragment = getFragment(1);
                if (fragment instanceof FeedRecommendFragment) {
                    ((FeedRecommendFragment) fragment).notifyFeedToTab(mode, feed);
                }
                if (mode != 0) {
                    Fragment subscribeFragment = getFragment(0);
                    if (subscribeFragment instanceof FeedSubscribeFragment) {
                        ((FeedSubscribeFragment) subscribeFragment).bindFeed(feed);
                    }
                }
            }
        }
    };

    /**
     * Type 2 expects a Long feed id first. Each page raises that feed's comment count (true).
     */
    private NotifyManager.NotifyListener feedAddListener = new NotifyManager.NotifyListener() {

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void onNotify(Object... objects) {
            if (Utility.isEmptyArgs(objects)) {
                return;
            }
            Object obj = objects[0];
            long feedId = -1L;
            if (obj instanceof Long) {
                feedId = (long) obj;
            } else {
                return;
            }
            for (Fragment fragment : fragments) {
                if (fragment instanceof IFeedFragment) {
                    ((IFeedFragment) fragment).setCommentCount(feedId, true);
                }
            }
        }
    };

    /**
     * Type 4 expects at least two arguments. A first argument equal to Integer 1 means followed.
     * Any other value, including a non-Integer, means not followed.
     */
    private NotifyManager.NotifyListener feedStateListener = new NotifyManager.NotifyListener() {

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public void onNotify(Object... objects) {
            if (objects == null || objects.length < 2)
                return;
            Object followObj = objects[0];
            boolean following = false;
            if (followObj instanceof Integer) {
                following = (int) followObj == 1;
            }
            Object idObj = objects[1];
            long userId = -1L;
            if (idObj instanceof Long) {
                userId = (long) idObj;
            }
            for (Fragment fragment : fragments) {
                if (fragment instanceof IFeedFragment) {
                    ((IFeedFragment) fragment).setFollowState(userId, following);
                }
            }
        }
    };

    /**
     * Type 6 needs at least two arguments, but only the first is read, as a Long feed id. Each
     * page lowers that feed's comment count (false).
     */
    private NotifyManager.NotifyListener feedRemoveListener = new NotifyManager.NotifyListener() {

        @Override
        public int getType() {
            return 6;
        }

        @Override
        public void onNotify(Object... objects) {
            if (objects == null || objects.length < 2)
                return;

            Object obj = objects[0];
            long feedId = -1L;
            if (obj instanceof Long) {
                feedId = (long) obj;
            } else {
                return;
            }
            for (Fragment fragment : fragments) {
                if (fragment instanceof IFeedFragment) {
                    ((IFeedFragment) fragment).setCommentCount(feedId, false);
                }
            }
        }
    };

    private KKAccountManager.KKAccountChangeListener accountChangeListener = new KKAccountManager.KKAccountChangeListener() {
        @Override
        public void onAccountChanged(KKAccountManager.KKAccountAction accountAction) {
            // Only ADD, REMOVE and UPDATE trigger a refresh. Any other account action is ignored.
            if (KKAccountManager.KKAccountAction.ADD.equals(accountAction)
                    || KKAccountManager.KKAccountAction.REMOVE.equals(accountAction)
                    || KKAccountManager.KKAccountAction.UPDATE.equals(accountAction)) {
                updateCreateButton();
                boolean isLogin = UserUtil.isLoggedIn(getActivity());
                for (Fragment fragment : fragments) {
                    if (fragment instanceof IFeedFragment) {
                        ((IFeedFragment) fragment).setLoggedIn(isLogin);
                    }
                }
            }
        }
    };

    private void attachToolbar() {
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof IFeedFragment) {
                    ((IFeedFragment) fragment).setToolbar(mToolbar);
                }
            }
        }
    }

    /**
     * Any count of zero or below hides the notice. It also resets the polling service's unread
     * count and clears the badge at index 2 of the main tab layout.
     */
    public void setUnreadCount(int count) {
        // Nothing to update when the count stays at zero
        if (subscribeNoticeCount == 0 && count == 0) {
            return;
        }
        // The count is stored even while the view is missing, so onResume can re-apply it later.
        subscribeNoticeCount = count;
        if (count > 0) {
            if (mSubscribeNotice != null)
                mSubscribeNotice.setVisibility(View.VISIBLE);
        } else {
            PollingService.setFeedUnreadCount(0);
            if (mSubscribeNotice != null)
                mSubscribeNotice.setVisibility(View.GONE);
            FragmentActivity act = getActivity();
            if (act instanceof MainActivity) {
                CommonTabLayout tabLayout = ((MainActivity) act).getTabLayout();
                if (tabLayout != null) {
                    tabLayout.hideDot(2);
                }
            }
        }
    }

    final void trackAddFeed() {
        BeginAddFeedModel model = (BeginAddFeedModel) KKTrackAgent.getInstance().getModel(EventType.BeginAddFeed);
        model.TriggerPage = "VCommunityPage";
        // Author id and nickname are filled in only when the user id is not -1.
        if (UserUtil.getUserId() != -1) {
            model.AuthorID = UserUtil.getUserId();
            model.NickName = KKAccountManager.getInstance().getUserInfo(getActivity()).getNickname();
        }
        KKTrackAgent.getInstance().track(getActivity(), EventType.BeginAddFeed);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            // selectedTab is updated first, because onTabSelected and the tracking step after it
            // read the new position.
            selectedTab = position;
            for (int i = 0; i < fragments.size(); i++) {
                if (i == selectedTab) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof IFeedFragment) {
                        ((IFeedFragment) fragment).onPageHidden();
                    }
                }
            }
            onTabSelected(position);
            updateTabSelection(position);
            trackTabSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };
}
