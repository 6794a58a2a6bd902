/*
 * Runs the app's main screen, where a bottom CommonTabLayout switches among four tab fragments
 * that initFragments gathers into the fragments SparseArray. Taps reach tabSelectListener, which
 * calls switchTab only while tabSwitchable is true; switchTab shows the chosen fragment and hides
 * the rest in one transaction. Logins, push intents and banner intents move the layout with
 * tabLayout.setCurrentTab, and the push and banner paths turn tabSwitchable on first.
 * onSaveInstanceState clears that flag and onResume sets it again. Unread counts reach
 * updateBadges in two ways: from PollingService's getters on each resume, and from the polling
 * broadcast between onStart and onStop. onCreate also starts services, checks for updates, shows
 * network toasts and fills tracking models.
 */
package com.cyvetec.comic.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.lorvatec.monitor.LorvatecMonitorAgent;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.ads.AdvertisementManager;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.manager.PopADSManager;
import com.cyvetec.comic.manager.PriorityDialogManager;
import com.cyvetec.comic.manager.UpdateManager;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.service.LocalPushService;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.ui.fragment.BaseFragment;
import com.cyvetec.comic.ui.fragment.FragmentMessageListener;
import com.cyvetec.comic.ui.fragment.MainTabFeedFragment;
import com.cyvetec.comic.ui.fragment.MainTabFindFragment;
import com.cyvetec.comic.ui.fragment.MainTabCyvetecFragment;
import com.cyvetec.comic.ui.fragment.MainTabProfileFragment;
import com.cyvetec.comic.ui.view.SmartCacheGuideDialog;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.ServiceUtils;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ProfileSetModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.entity.StartAppModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.CustomTabEntity;
import com.cyvetec.library.ui.OnTabSelectListener;
import com.cyvetec.library.ui.entity.TabEntity;
import com.cyvetec.library.ui.view.CommonTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the four main tabs, keyed 0 to 3: Cyvetec, Find, Feed, Profile. The same index order is
 * assumed by initTabs, getFragmentTag, createFragment, tabIndexForTag, trackTabClick and
 * reportVisiblePage, so they must change together.
 */
public class MainActivity extends BaseActivity {

    private final static String TAG = "KKMH " + MainActivity.class.getSimpleName();
    /**
     * Static reference to the live activity. It is set in onCreate and set back to null in
     * onDestroy, so it is null whenever no main screen exists.
     */
    public static MainActivity instance = null;

    CommonTabLayout tabLayout;

    /**
     * Index 0 to 3 of the tab that switchTab last showed or that was restored from saved state.
     * Several methods read it to skip a jump to the tab that is already current.
     */
    private int currentTab;
    /**
     * Holds -1 until the first switchTab. onTabSelect compares a tap against it so that a tap on
     * the selected tab does nothing, and switchTab uses it to know whether an earlier fragment
     * exists to pause.
     */
    int selectedTab = -1;
    /**
     * Tab fragments keyed by tab index. initFragments fills it once, switchTab shows or hides
     * every entry, and onDestroy clears it.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Gates tab switches from taps. It is false from onSaveInstanceState until the next onResume,
     * so switchTab's commit() is not called after the state is saved, when commit() would throw.
     */
    private boolean tabSwitchable = false;
    /**
     * Set when a login arrives while switching is disabled; onResume then opens Profile.
     */
    private boolean pendingProfileTab = false;
    /**
     * Time in ms of the first press of a pending double-press exit; 0 means no press is pending.
     */
    private long lastBackPressTime = 0;
    /**
     * Created in onCreate and registered only between onStart and onStop.
     */
    private UnReadReceiveBroadCast unReadReceiver;
    /**
     * Registered while the main screen is in front: a network change lets the cache manager pause
     * the running cache task (id 0) that started on Wi-Fi.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity broadcast is passed on; this receiver does not check the new
            // network type itself.
            KKCacheManager.getInstance().onNetworkChanged(0, true);
        }
    };

    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // The visible page is reported before the switch, so tracking already holds the new
            // page when the fragments change.
            if (position != selectedTab && isTabSwitchable()) {
                reportVisiblePage(position);
                switchTab(position);
                trackTabClick(position);
            }
        }

        @Override
        public void onTabReselect(int position) {
            // A second tap on the current tab asks that fragment to reload instead of switching
            // tabs.
            refreshTab(position);
        }
    };

    private KKAccountManager.KKAccountChangeListener accountChangeListener = new KKAccountManager.KKAccountChangeListener() {

        @Override
        public void onAccountChanged(KKAccountManager.KKAccountAction action) {
            // Only the ADD action counts as a login. Any other action skips the jump but still
            // refreshes Profile below.
            boolean isLogin = action == KKAccountManager.KKAccountAction.ADD;
            // On login, jump to Profile unless already there. If switching is disabled, the jump
            // waits for onResume.
            if (isLogin && tabLayout != null && currentTab != 3) {
                if (isTabSwitchable()) {
                    tabLayout.setCurrentTab(3);
                } else {
                    pendingProfileTab = true;
                }
            }

            // Profile is refreshed on every account change, whether or not it was a login.
            Fragment f = fragments.get(3);
            if (f instanceof MainTabProfileFragment) {
                ((MainTabProfileFragment) f).profileUpdate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Turned on before restoreSelectedTab selects the first tab, so that selection is not
        // stopped by the tabSelectListener gate.
        setTabSwitchable(true);
        // Order matters: initFragments fills the fragments array that the listener and
        // restoreSelectedTab use, and initTabs assigns tabLayout before restoreSelectedTab reads
        // it.
        initFragments();
        initTabs();
        restoreSelectedTab(savedInstanceState);

        // 只有用户才会启动本地推送和轮询服务
        if (UserUtil.isLoggedIn(this)) {
            // LocalPushService is given a fixed interval of 3600000. PollingService is given the
            // interval stored in preferences.
            ServiceUtils.startPollingService(this, 3600000, LocalPushService.class, "com.cyvetec.comic.LocalPushService");
            ServiceUtils.startPollingService(this, PreferencesStorageUtil.getPollingInterval(this), PollingService.class, "com.cyvetec.comic.PollingService");
        }

        lastBackPressTime = 0;
        unReadReceiver = new UnReadReceiveBroadCast();
        // instance is set before the pop-up ad manager receives it on the next line.
        instance = this;
        UpdateManager.checkUpdate(this);
        PopADSManager.getInstance().show(instance);

        LorvatecMonitorAgent.getInstance().upload(this, KKAccountManager.getInstance().getUserInfo(this).getId());
        LorvatecMonitorAgent.getInstance().registerReceiver(this);

        KKPushUtil.loadPushSwitchConfig(this);

        // The smart-cache guide is queued only on Wi-Fi and only while preferences say it has not
        // been shown. PriorityDialogManager decides when onShow runs, so the dialog is not shown
        // directly here.
        if (NetWorkUtil.isWifiConnected(this)
                && !PreferencesStorageUtil.isSmartCacheGuideShown(this)) {
            Dialog dialog = new SmartCacheGuideDialog(this);
            dialog.setOwnerActivity(this);
            PriorityDialogManager.getInstance().addDialog(PriorityDialogManager.TYPE.CACHE_GUIDE, new PriorityDialogManager.OnShowingListener() {
                @Override
                public void onShow() {
                    dialog.show();
                }
            });
        }
        // On mobile data, if no cache task is recorded for today, a toast is shown. Its text
        // depends on whether low-traffic image mode is on.
        if (NetWorkUtil.isMobileNetwork(this) && !CacheTaskModel.hasTaskOnDay(System.currentTimeMillis())) {
            if (ImageQualityManager.getInstance().isLowTrafficEnabled()) {
                UIUtil.showToast(this, R.string.toast_auto_low_tranffic);
            } else {
                UIUtil.showToast(this, R.string.toast_use_mobile_network);
            }
        }

        /**
         * 清除板块访问时间
         */
        PreferencesStorageUtil.clearSectionVisitTime(this);

        /**
         * 初始化流量控制配置信息
         */
        ImageQualityManager.getInstance().initTrafficConfig(this);

        KKAccountManager.getInstance().addAccountChangeListener(accountChangeListener);


        populateStableStatus();

        KKTrackAgent.getInstance().trackUser(this, Client.identity);
        // On first start, StartApp is sent with Startup=true and the first start is marked done,
        // so later launches send false. An install is then recorded, and a sign-up is recorded
        // only if a user is already logged in.
        boolean first = PreferencesStorageUtil.isFirstStart(this);
        trackStartApp(first);
        if(first) {
            PreferencesStorageUtil.setFirstStartDone(this);
            trackInstall();

            if(UserUtil.isLoggedIn(this))
                KKTrackAgent.getInstance().trackSignUp(this,KKAccountManager.getInstance().getUserInfo(this).getId());
        }

        trackProfile();

        AdvertisementManager.uploadAdvsInfo();

        // A banner extra in the launching intent can open Feed or a Find category once setup is
        // done. onNewIntent handles later intents the same way.
        handleBannerIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both receivers are registered here and unregistered in onStop, so badges and cache
        // pauses react only while the activity is started.
        registerReceiver(unReadReceiver, new IntentFilter("com.cyvetec.comic.POLLING"));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LorvatecMonitorAgent.getInstance().onResume();
        // Reopens the gate that onSaveInstanceState closed.
        setTabSwitchable(true);
        // Applies a Profile jump that accountChangeListener put off. It only jumps if the user is
        // still logged in and Profile is not already current.
        if (pendingProfileTab) {
            pendingProfileTab = false;
            if (tabLayout != null && currentTab != 3 && UserUtil.isLoggedIn(this)) {
                tabLayout.setCurrentTab(3);
            }
        }
        // Refreshes the badges from PollingService's current counts. This covers polling
        // broadcasts sent while the receiver was unregistered.
        updateBadges(PollingService.getUnreadCount(), PollingService.getNewMsgCount(), PollingService.getNewMsgContent(), PollingService.getFeedUnreadCount());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reset so that an old first press cannot pair with a press after the new intent and exit
        // the app.
        lastBackPressTime = 0;
        handlePushIntent(intent);
        handleBannerIntent(intent);
    }

    private void initFragments() {
        // After the activity is recreated, the FragmentManager already holds fragments. Those with
        // LOW priority are removed, and the rest are found again by tag below.
        List<Fragment> savedFragments = getSupportFragmentManager().getFragments();
        if (!Utility.isEmpty(savedFragments)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : savedFragments) {
                if (fragment instanceof BaseFragment) {
                    if (((BaseFragment) fragment).getPriority() == BaseFragment.Priority.LOW) {
                        fragmentTransaction.remove(fragment);
                    }
                }
            }
            // executePendingTransactions applies the removals at once, so findFragment below no
            // longer finds those fragments and builds new ones.
            fragmentTransaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

        // findFragment returns the restored fragment for a tag or a new instance. These casts rely
        // on getFragmentTag and createFragment agreeing on each index.
        MainTabCyvetecFragment mainTabCyvetecFragment = (MainTabCyvetecFragment) findFragment(0);
        Intent intent = getIntent();
        if (intent != null) {
            // If the intent has no push_switch_fragment extra, inner tab 1 is selected.
            mainTabCyvetecFragment.setSelectedTab(intent.getIntExtra("push_switch_fragment", 1));
        }

        MainTabProfileFragment mainTabProfileFragment = (MainTabProfileFragment) findFragment(3);
        // Message 0 shows the Profile dot and message 1 hides it. Other ids are ignored, and
        // nothing changes once the activity is finishing.
        mainTabProfileFragment.setMessageListener(new FragmentMessageListener() {
            @Override
            public void onMessage(int messageId) {
                switch (messageId) {
                    case 0:
                        if (!isFinishing()) {
                            tabLayout.showDot(3);
                        }
                        break;
                    case 1:
                        if (!isFinishing()) {
                            tabLayout.hideDot(3);
                        }
                        break;
                }
            }
        });
        MainTabFeedFragment mainTabFeedFragment = (MainTabFeedFragment) findFragment(2);
        MainTabFindFragment mainTabFindFragment = (MainTabFindFragment) findFragment(1);

        // These keys must match the tab order built in initTabs.
        fragments.put(0, mainTabCyvetecFragment);
        fragments.put(1, mainTabFindFragment);
        fragments.put(2, mainTabFeedFragment);
        fragments.put(3, mainTabProfileFragment);
    }

    private void initTabs() {
        String[] titles = new String[]{UIUtil.getString(R.string.tabbar_home_title),
                UIUtil.getString(R.string.tabbar_discover_title),
                UIUtil.getString(R.string.tabbar_feed_title), UIUtil.getString(R.string.tabbar_me_title)};
        int[] unSelectedIcons = new int[]{R.drawable.ic_tabbar_home_normal,
                R.drawable.ic_tabbar_discover_normal, R.drawable.ic_tabbar_feed_normal,
                R.drawable.ic_tabbar_me_normal};
        int[] selectedIcons = new int[]{R.drawable.ic_tabbar_home_pressed,
                R.drawable.ic_tabbar_discover_pressed, R.drawable.ic_tabbar_feed_pressed,
                R.drawable.ic_tabbar_me_pressed};
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        // The three arrays are read in parallel, so titles, normal icons and pressed icons must
        // keep the same length and order.
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], selectedIcons[i], unSelectedIcons[i]));
        }
        // fragmentList stays empty; showing and hiding the fragments is done by switchTab.
        ArrayList<Fragment> fragmentList = new ArrayList<>();


        tabLayout = (CommonTabLayout) findViewById(R.id.bottom_tab);
        tabLayout.setTabData(tabEntities, this, R.id.main_tab_container, fragmentList);
        tabLayout.setOnTabSelectListener(tabSelectListener);
    }

    private void restoreSelectedTab(Bundle inState) {
        // Tab 0 is used when there is no saved state or no saved tag.
        currentTab = 0;

        // The channel-check flag is cleared on the first create that finds it set.
        if(PreferencesStorageUtil.isChannelCheckPending(this)){
            PreferencesStorageUtil.clearChannelCheckPending(this);
            if(!"Store360".equals(Client.channel) && "QQ".equals(Client.channel)) {}
        }

        if (inState != null) {
            // onSaveInstanceState stores the current fragment's tag. For example, a saved
            // "MainTabFeedFragment" restores tab 2, and an unknown tag gives 0.
            Object tabTag = inState.get("key_save_tab_tag");
            if (tabTag != null) {
                currentTab = tabIndexForTag(String.valueOf(tabTag));
            }
        }
        tabLayout.setCurrentTab(currentTab);
    }

    /**
     * Returns null when fragments has no entry for currentTab, for example after onDestroy has
     * cleared it.
     */
    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    @Override
    protected boolean allowSwipeBack(MotionEvent event) {
        // The main screen always refuses swipe-back.
        return false;
    }

    /**
     * Returns early while finishing, because a broadcast can still arrive during teardown.
     */
    private void updateBadges(int unReadComicsCount, int unReadMessageCount, String unReadContent, int unreadFeedCnt) {
        if (isFinishing()) {
            return;
        }

        MainTabCyvetecFragment mainTabCyvetecFragment = (MainTabCyvetecFragment) fragments.get(0);
        if (mainTabCyvetecFragment != null) {
            // The Cyvetec count is passed on even when it is 0, so that badge can drop back.
            mainTabCyvetecFragment.setUnreadCount(unReadComicsCount);
        }
        MainTabProfileFragment mainTabProfileFragment = (MainTabProfileFragment) fragments.get(3);
        // The Profile and Feed dots are only shown here when their counts are above 0 and are
        // never hidden by this method. Message 1 from Profile hides the Profile dot.
        if (mainTabProfileFragment != null && unReadMessageCount > 0) {
            tabLayout.showDot(3);
            mainTabProfileFragment.showNewMessage(unReadMessageCount, unReadContent);
        }
        if (unreadFeedCnt > 0) {
            tabLayout.showDot(2);
            Fragment f = fragments.get(2);
            if (f instanceof MainTabFeedFragment) {
                ((MainTabFeedFragment) f).setUnreadCount(unreadFeedCnt);
            }
        }
    }

    private void setTabSwitchable(boolean tabSwitchable) {
        this.tabSwitchable = tabSwitchable;
    }

    public boolean isTabSwitchable() {
        return tabSwitchable;
    }

    private void trackTabClick(int position) {
        // Sends one analytics event for each tapped tab. Indices outside 0 to 3 send nothing.
        switch (position) {
            case 0:
                MobclickAgent.onEvent(this, "Home");
                break;
            case 1:
                MobclickAgent.onEvent(this, "Find");
                break;
            case 2:
                MobclickAgent.onEvent(this, "Feed");
                break;
            case 3:
                MobclickAgent.onEvent(this, "My");
                break;
        }
    }

    public void reportVisiblePage(int position) {
        // Writes the page name into the shared StableStatus model. An index outside 0 to 3 keeps
        // the HomePage default.
        StableStatusModel statusModel = (StableStatusModel)KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        String visiblePage = "HomePage";
        switch (position) {
            case 0:
                visiblePage = "HomePage";
                break;
            case 1:
                visiblePage = "FindPage";
                break;
            case 2:
                visiblePage = "VCommunityPage";
                break;
            case 3:
                visiblePage = "MyHomePage";
                break;
        }

        statusModel.setVisiblePage(visiblePage);
    }

    public CommonTabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Shows fragments[index] and hides all others in one transaction. currentTab is updated before
     * the commit, so getCurrentFragment already returns the new tab.
     */
    private void switchTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (selectedTab != -1) {
            // The old tab's onPause is called directly because hide() runs no lifecycle callbacks.
            // This is skipped on the first switch, when no tab is selected yet.
            getCurrentFragment().onPause();
        }

        selectedTab = index;

        String tag = getFragmentTag(index);
        Fragment targetFragment = fm.findFragmentByTag(tag);
        // A fragment not yet in the manager is added under its tag, so findFragment and the saved
        // tag can find it later. An existing Find fragment is reset to inner tab 0 and resumed by
        // hand; other existing tabs get no resume call.
        if (targetFragment == null) {
            ft.add(R.id.main_tab_container, fragments.get(index), tag);
        } else if (isFindFragment(targetFragment)) {
            if (targetFragment instanceof MainTabFindFragment) {
                ((MainTabFindFragment) targetFragment).setSelectedTab(0);
            }
            targetFragment.onResume();
        }

        // Every other entry is hidden, because added fragments stay attached in the same
        // container.
        for (int i = 0; i < fragments.size(); i++) {
            int pos = fragments.keyAt(i);
            Fragment fragment = fragments.valueAt(i);
            if (pos == index) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }

        currentTab = index;
        ft.commit();
    }

    /**
     * 获取Fragment的Tag
     */
    private String getFragmentTag(int index) {
        // Tags are the simple class names, and the saved state stores them. Indices outside 0 to 3
        // give null.
        String tag = null;
        switch (index) {
            case 0:
                tag = MainTabCyvetecFragment.class.getSimpleName();
                break;
            case 1:
                tag = MainTabFindFragment.class.getSimpleName();
                break;
            case 2:
                tag = MainTabFeedFragment.class.getSimpleName();
                break;
            case 3:
                tag = MainTabProfileFragment.class.getSimpleName();
                break;
        }
        return tag;
    }

    private Fragment findFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(getFragmentTag(index));
        // Falls back to a new instance. createFragment builds a Cyvetec fragment for unknown
        // indices.
        if (fragment == null) {
            fragment = createFragment(index);
        }
        return fragment;
    }

    private Fragment createFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = MainTabCyvetecFragment.newInstance();
                break;
            case 1:
                fragment = MainTabFindFragment.newInstance();
                break;
            case 2:
                fragment = MainTabFeedFragment.newInstance();
                break;
            case 3:
                fragment = MainTabProfileFragment.newInstance();
                break;
            default:
                fragment = MainTabCyvetecFragment.newInstance();
                break;
        }
        return fragment;
    }


    /**
     * Reverses getFragmentTag. For example, "MainTabFindFragment" gives 1, and an empty or unknown
     * tag gives 0.
     */
    private int tabIndexForTag(String tabTag) {
        int tabIndex = 0;
        if (!TextUtils.isEmpty(tabTag)) {
            if (MainTabCyvetecFragment.class.getSimpleName().equals(tabTag)) {
                tabIndex = 0;
            } else if (MainTabFindFragment.class.getSimpleName().equals(tabTag)) {
                tabIndex = 1;
            } else if (MainTabFeedFragment.class.getSimpleName().equals(tabTag)) {
                tabIndex = 2;
            } else if (MainTabProfileFragment.class.getSimpleName().equals(tabTag)) {
                tabIndex = 3;
            }
        }
        return tabIndex;
    }

    private boolean isFindFragment(Fragment fragment) {
        return fragment instanceof MainTabFindFragment;
    }

    final void refreshTab(int position) {
        // Profile and unknown positions do nothing here.
        Fragment fragment = fragments.get(position);
        if (fragment instanceof MainTabCyvetecFragment) {
            ((MainTabCyvetecFragment) fragment).refresh();
        } else if (fragment instanceof MainTabFindFragment) {
            ((MainTabFindFragment) fragment).refresh();
        } else if (fragment instanceof MainTabFeedFragment) {
            ((MainTabFeedFragment) fragment).refresh();
        }
    }

    /**
     * Unpacks the polling broadcast's extras and passes them to updateBadges. Missing counts
     * default to 0 and missing content to null.
     */
    public class UnReadReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.cyvetec.comic.POLLING".equals(intent.getAction())) {
                int unReadComicsCount = intent.getIntExtra("unread_count", 0);
                int unReadMessageCount = intent.getIntExtra("newmsg_count", 0);
                String unReadContent = intent.getStringExtra("newmsg_content");
                int unreadFeedCnt = intent.getIntExtra("feed_unread_count", 0);

                updateBadges(unReadComicsCount, unReadMessageCount, unReadContent, unreadFeedCnt);
            }
        }
    }

    private void handlePushIntent(Intent intent) {
        if (intent != null) {
            // A push_switch_fragment extra picks an inner tab of the Cyvetec fragment and brings
            // tab 0 to the front. -1, which is also the value when the extra is missing, means no
            // push routing.
            int switchFragment = intent.getIntExtra("push_switch_fragment", -1);
            if (fragments != null && switchFragment != -1) {
                MainTabCyvetecFragment mainTabCyvetecFragment = (MainTabCyvetecFragment) fragments.get(0);
                if (mainTabCyvetecFragment != null) {
                    mainTabCyvetecFragment.setSelectedTab(switchFragment);
                    if (tabLayout != null) {
                        if (currentTab != 0) {
                            // Switching is forced on so the jump is not stopped by the gate.
                            setTabSwitchable(true);
                            tabLayout.setCurrentTab(0);
                        }
                    }
                }
            }
        }
    }

    private void handleBannerIntent(Intent intent) {
        if (intent != null) {
            // Value 2 opens Feed and value 1 opens Find with the category id, which defaults to 0.
            // Any other value is ignored.
            int switchFragment = intent.getIntExtra("key_banner_switch_fragment", -1);
            if (fragments != null && switchFragment != -1) {
                if (switchFragment == 2) {
                    switchToFeedTab();
                } else if (switchFragment == 1) {
                    int categoryTagId = intent.getIntExtra("key_banner_switch_category_tag_id", 0);
                    openFindCategory(categoryTagId);
                }
            }
        }
    }

    private void switchToFeedTab() {
        // Jumps only when Feed is not current and the slot holds a Feed fragment.
        if (currentTab != 2) {
            Fragment f = fragments.get(2);
            if (f instanceof MainTabFeedFragment) {
                setTabSwitchable(true);
                tabLayout.setCurrentTab(2);
            }
        }
    }

    private void openFindCategory(int categoryTagId) {
        Fragment f = fragments.get(1);
        if (f instanceof MainTabFindFragment) {
            // Find is brought to the front first, if needed, and then asked to show the category.
            if (currentTab != 1) {
                setTabSwitchable(true);
                tabLayout.setCurrentTab(1);
            }

            // If the category tab is already shown, it switches to categoryTagId in place.
            if (((MainTabFindFragment) f).isCategoryTabShown()) {
                ((MainTabFindFragment) f).showCategory(categoryTagId);
            } else {
                ((MainTabFindFragment) f).showCategory(categoryTagId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        long currentMillis = System.currentTimeMillis();
        // Exiting takes two presses within 2000 ms. For example, presses at 10000 and 11500 are
        // 1500 apart, so the second exits. A second press at 12500 would be 2500 apart and only
        // restart the window with a new toast.
        if ((currentMillis - lastBackPressTime) <= 2000) {
            lastBackPressTime = 0;
            super.onBackPressed();
            return;
        }
        lastBackPressTime = currentMillis;
        UIUtil.showToast(this, R.string.toast_app_exit);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Closes the tab gate before the state is saved; onResume opens it again.
        setTabSwitchable(false);
        // Stores a tag, not an index; restoreSelectedTab maps it back through tabIndexForTag.
        outState.putString("key_save_tab_tag", getFragmentTag(currentTab));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LorvatecMonitorAgent.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        // Undoes the registrations made in onStart, before the super call.
        unregisterReceiver(unReadReceiver);
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The tracker is told of the destruction and flushed before the rest of the teardown.
        KKTrackAgent.getInstance().onDestroy();
        KKTrackAgent.getInstance().flush(this);

        PopADSManager.getInstance().onDialogDismissed();
        PreferencesStorageUtil.saveLastExitTime(this, System.currentTimeMillis());
        if (fragments != null) {
            fragments.clear();
        }
        LorvatecMonitorAgent.getInstance().unregisterReceiver(this);
        KKAccountManager.getInstance().removeAccountChangeListener(accountChangeListener);
        // Cleared so the static field does not keep holding this destroyed activity.
        instance = null;
        super.onDestroy();
    }

    private void populateStableStatus(){
        // Fills the device fields of the shared StableStatus model on each create. $wifi is true
        // only when Client.networkType equals "WIFI".
        StableStatusModel statusModel = (StableStatusModel)KKTrackAgent.getInstance().getModel(EventType.StableStatus);

        statusModel.$app_version = String.valueOf(Client.versionCode);
        statusModel.$lib_version = "1.6.6";
        statusModel.$manufacturer = Client.manufacturer;
        statusModel.$model = Client.deviceModel;
        statusModel.$os = "Android";
        statusModel.$os_version = Client.osVersion;
        statusModel.$screen_height = Client.screenHeight;
        statusModel.$screen_width = Client.screenWidth;
        statusModel.$wifi = "WIFI".equals(Client.networkType);
        statusModel.$carrier = Client.carrierName;
        statusModel.$network_type = Client.networkType;
    }

    private void trackStartApp(boolean first) {
        // Sets Startup and Channel on the shared StartApp model, then tracks it as a StartApp
        // event.
        StartAppModel mode = (StartAppModel)KKTrackAgent.getInstance().getModel(EventType.StartApp);
        mode.Startup = first;
        mode.Channel = Client.channel;
        KKTrackAgent.getInstance().track(this, EventType.StartApp);
    }

    private void trackInstall() {
        // Sets StartApp's Startup to true and fills the channel before the install is recorded.
        StartAppModel mode = (StartAppModel)KKTrackAgent.getInstance().getModel(EventType.StartApp);
        mode.Startup = true;
        mode.Channel = Client.channel;
        KKTrackAgent.getInstance().trackInstall(this);
    }

    private void trackProfile() {
        // Copies the account's nickname and reg type, the device ids and the channel into the
        // ProfileSet model, then sends it.
        ProfileSetModel model = (ProfileSetModel)KKTrackAgent.getInstance().getModel(EventType.ProfileSet);

        model.nickname = KKAccountManager.getInstance().getUserInfo(this).getNickname();
        model.reg_type = KKAccountManager.getInstance().getUserInfo(this).getReg_type();
        model.IMEI = Client.deviceId;
        model.muid = Client.hashedDeviceId;
        model.Channel = Client.channel;

        KKTrackAgent.getInstance().trackProfileSet(this);
    }
}
