/*
 * Runs the home tab's two-page ViewPager, with followed comics (ComicAttentionFragment) on page 0
 * and recommendations (RecommendManagerFragment) on page 1, plus two clickable labels and a search
 * entry above it. onCreate builds the page map, reusing any fragment already held under its
 * class-name tag by the activity's FragmentManager. onCreateView injects the views, wires the
 * adapter and listeners and gives the shared toolbar to both pages. Every page change, from a
 * swipe or a label click, goes through onPageSelected, which records currentTab, updates the
 * stable-status tracker and the label highlight, tells the new page it is selected and logs an
 * analytics event. onDestroy drops the map, after which refresh, attachToolbar and
 * notifyFragmentSelected do nothing.
 */
package com.cyvetec.comic.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MainTabCyvetecFragment extends BaseFragment{

    public static final String TAG = "KKMH " + MainTabCyvetecFragment.class.getSimpleName();
    @InjectView(R.id.tab_cyvetec_viewpager)
    ViewPager mViewPager;
    @InjectView(R.id.toolbar_actionbar)
    Toolbar mToolbar;
    @InjectView(R.id.main_topic_search)
    TextView mSearchView;
    @InjectView(R.id.feed_attention_layout)
    FrameLayout mAttentionFeedLayout;
    @InjectView(R.id.feed_attention_notice)
    View mAttentionNotice;
    @InjectView(R.id.feed_recommend_layout)
    FrameLayout mRecommendFeedLayout;
    private FragmentAdapter adapter;
    /**
     * Maps page index 0 or 1 to its page fragment. The adapter is given this same map object, so
     * its page count is the map's size: 2 while the fragment lives.
     */
    private Map<Integer, Fragment> fragments;
    /**
     * Written by setSelectedTab and read when the view is made. currentTab is the value that onResume, the page listener and
     * getCurrentFragment use.
     */
    private int selectedTab = -1;
    /**
     * -1 until onCreateView or setSelectedTab sets it, and set back to -1 in onDestroy.
     */
    int currentTab = -1;
    private int pendingTab = -1;
    public static MainTabCyvetecFragment newInstance() {
        return new MainTabCyvetecFragment();
    }
    @Override
    public Priority createPriority() {
        return Priority.HIGH;
    }
    /**
     * 切换tab页面时切换fragment
     */
    private class FragmentAdapter extends AbstractFragmentStatePagerAdapter {

        private Map<Integer, Fragment> pageFragments;
        public FragmentAdapter(FragmentManager fm, Map<Integer, Fragment> fragments) {
            super(fm);
            pageFragments = fragments;
        }

        /**
         * Returns the instance stored in onCreate, so the adapter never builds a page itself;
         * positions with no map key give null.
         */
        @Override
        public Fragment createFragment(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return null == pageFragments ? 0 : pageFragments.size();
        }
    }

    /**
     * findOrCreateFragment calls getActivity(), so the map can be built here only because the
     * fragment is already attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new HashMap<>();
        Fragment cartoon = findOrCreateFragment(0);
        fragments.put(0,cartoon);
        Fragment discoveryFragment = findOrCreateFragment(1);
        fragments.put(1,discoveryFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_cyvetec,container,false);
        ButterKnife.inject(this,view);
        // Uses the activity's FragmentManager, the same manager findOrCreateFragment searches by
        // tag.
        adapter = new FragmentAdapter(
                getActivity().getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // Registered before onResume calls setCurrentItem, so a page change made there also
        // reaches onPageSelected.
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mSearchView.setOnClickListener(clickListener);
        mAttentionFeedLayout.setOnClickListener(clickListener);
        mRecommendFeedLayout.setOnClickListener(clickListener);
        // Highlights the label that matches the page the view opens on.
        updateTabHighlight(selectedTab == -1 ? 1 : selectedTab);
        mToolbar.setTitle("");
        // Must come after injection, because it hands mToolbar to the pages.
        attachToolbar();
        // Reset on every view creation, so each new view opens on the selected page (recommend if
        // none was set), whatever was shown before.
        currentTab = selectedTab == -1 ? 1 : selectedTab;

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-applies currentTab with smooth scrolling on every resume, so a tab set through
        // setSelectedTab while the view exists takes effect on the next resume.
        mViewPager.setCurrentItem(currentTab, true);
    }

    /**
     * RecommendManagerFragment takes the toolbar through setHeaderView and ComicAttentionFragment
     * through setToolbar; other fragment types are skipped.
     */
    private void attachToolbar(){
        if (null != fragments){
            Collection<Fragment> allFragment = fragments.values();
            for(Fragment f: allFragment){
                if(f instanceof RecommendManagerFragment){
                    ((RecommendManagerFragment) f).setHeaderView(mToolbar);
                }else if(f instanceof ComicAttentionFragment){
                    ((ComicAttentionFragment)f).setToolbar(mToolbar);
                }
            }
        }
    }

    /** viewpager的切页监听 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // ViewPager calls this when its current item changes. Example: a tap on the attention
        // label while page 1 shows leads to setCurrentItem(0), then position 0 here: tabFirstPage
        // is updated, ComicAttentionFragment gets setupInterception, the attention label is
        // selected and "Home_follow_tag" is logged.
        @Override
        public void onPageSelected(int position) {
            //刷新被选中的fragment
            currentTab = position;
            // currentTab is updated before the notifications so that refresh
            // targets the new page.
            trackTabFirstPage(currentTab);
            notifyFragmentSelected(position);
            updateTabHighlight(position);
            trackTabEvent(position);
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /** tab点击事件 */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The label cases only move the pager, and highlighting and tracking follow from
            // onPageSelected. The search case logs "Home_search" and opens search through
            // CommonUtil with argument 0.
            switch (v.getId()) {

            case R.id.feed_recommend_layout:
                mViewPager.setCurrentItem(1, true);
                break;
            case R.id.feed_attention_layout:
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.main_topic_search:
                MobclickAgent.onEvent(getActivity(), "Home_search");
                CommonUtil.openSearch((Context) getActivity(),0);
                break;
            // Only the three views wired in onCreateView use this listener, so other ids are
            // ignored.
            default:
                break;
            }
        }
    };
    /**
     * Sets both fields: selectedTab is read by the next onCreateView and currentTab by the next
     * onResume. There is no range check, so any value goes on to setCurrentItem and fragments.get
     * unchanged.
     */
    public void setSelectedTab(int currentTab){
        this.selectedTab = this.currentTab = currentTab;
    }
    /**
     * Any count above zero shows the notice; zero or a negative count hides it with INVISIBLE,
     * which keeps its layout space. Example: 5 shows it and 0 hides it. Calls made before
     * injection or after reset pass the null checks and have no effect.
     */
    public void setUnreadCount(int cnt) {
        if (cnt > 0) {
            if (null != mAttentionNotice) {
                mAttentionNotice.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mAttentionNotice) {
                mAttentionNotice.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    private Fragment getCurrentFragment() {
        // Gives null once the map is gone or when currentTab is not a key, such as -1, and refresh
        // then does nothing.
        return fragments == null ? null : fragments.get(Integer.valueOf(currentTab));
    }

    private Fragment findOrCreateFragment(int index){
        String tag = getFragmentTag(index);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (null == fragment) {
            fragment = createFragment(index);
        }
        return fragment;
    }

    private String getFragmentTag(int index){
        // Indices other than 0 and 1 leave the tag null.
        String tag = null;
        switch (index){
            case 0:
                tag = ComicAttentionFragment.class.getSimpleName();
                break;
            case 1:
                tag = RecommendManagerFragment.class.getSimpleName();
                break;
        }
        return tag;
    }

    /**
     * Any index other than 1 yields a ComicAttentionFragment.
     */
    private Fragment createFragment(int index){
        AbstractHeaderScrollFragment fragment = null;
        switch (index){
            case 0:
                fragment = ComicAttentionFragment.newInstance();
                break;
            case 1:
                fragment = RecommendManagerFragment.newInstance();
                break;
            default:
                fragment = ComicAttentionFragment.newInstance();
                break;
        }
        return fragment;
    }
    /**
     * 刷新当前选中的页面
     */
    public void refresh(){
        // Dispatches refreshData to whichever of the two page types is current.
        Fragment fragment = getCurrentFragment();
        if (null != fragment){
            if(fragment instanceof RecommendManagerFragment){
                ((RecommendManagerFragment)fragment).refreshData();
            }else if (fragment instanceof ComicAttentionFragment){
                ((ComicAttentionFragment)fragment).refreshData();
            }
        }
    }
    
    /**
     * 通知被选中的页面
     */
    final void notifyFragmentSelected(int index) {
        // Only the page being selected gets setupInterception; the page being left is not
        // notified.
        if (null != fragments) {
            Fragment fragment = fragments.get(index);
            if (fragment instanceof RecommendManagerFragment) {
                ((RecommendManagerFragment) fragment).setupInterception();
            } else if (fragment instanceof ComicAttentionFragment) {
                ((ComicAttentionFragment) fragment).setupInterception();
            }
        }
    }
    /**
     * 根据页面的切换更改标签的选中状态
     */

    final void updateTabHighlight(int position) {
        // Positions other than 0 and 1 leave both labels as they are. There is no null check, so
        // this needs the injected views.
        if (position == 0) {
            mAttentionFeedLayout.setSelected(true);
            mRecommendFeedLayout.setSelected(false);
        } else if (position == 1) {
            mAttentionFeedLayout.setSelected(false);
            mRecommendFeedLayout.setSelected(true);
        }
    }
    
    /**
     * 切换“关注”，“推荐”标签时的友盟埋点
     * 
     * @param position 页面位置
     */

    final void trackTabEvent(int position) {
        // event stays null for positions other than 0 and 1, and the isEmpty check then skips the
        // Umeng call.
        String event = null;
        switch (position) {
        case 0:
            //关注
            event = "Home_follow_tag";
            break;
        case 1:
            //推荐
            event = "Home_recommend_tag";
            break;
        }
        if (!TextUtils.isEmpty(event)) {
            MobclickAgent.onEvent(getActivity(), event);
        }
    }
    
    public void trackTabFirstPage(int selectedTab) {
        //首页tab稳定状态埋点
        StableStatusModel model = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        switch (selectedTab) {
            case 0:
                model.tabFirstPage = "关注";
                break;
            case 1:
                model.tabFirstPage = "热门";
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        // With the map nulled, later calls to refresh, attachToolbar and notifyFragmentSelected
        // become no-ops, and currentTab at -1 makes getCurrentFragment return null.
        if(fragments != null) {
            fragments.clear();
            fragments = null;
        }
        currentTab = -1;
        pendingTab = -1;
        super.onDestroy();
    }

}
