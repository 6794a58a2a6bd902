/*
 * Runs the Find tab's two-page ViewPager, with FindTopicFragment on page 0 and
 * FindCategoryManagerFragment on page 1, below two labels and a search entry. onCreate fills the
 * page map, reusing fragments found under their class-name tags in the activity's FragmentManager,
 * and links page 0 back to this fragment. onCreateView injects the views, wires the adapter and
 * listeners, hands both pages the toolbar and marks the view as existing. A single field,
 * selectedTab, is both the requested page and the shown page: setSelectedTab writes it, onResume
 * moves the pager to it, and onPageSelected rewrites it while updating trackers, highlight and the
 * page's interception. viewDestroyed reports whether the view currently exists.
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

/**
 * 主页发现tab
 */

public class MainTabFindFragment extends BaseFragment{

    public static final String TAG = "KKMH " + MainTabFindFragment.class.getSimpleName();

    @InjectView(R.id.tab_find_viewpager)
    ViewPager mViewPager;
    @InjectView(R.id.toolbar_actionbar)
    Toolbar mToolbar;
    @InjectView(R.id.topic_search)
    TextView mSearchView;
    @InjectView(R.id.find_layout)
    FrameLayout mFindLayout;
    @InjectView(R.id.search_layout)
    FrameLayout mSearchLayout;
    private FragmentAdapter adapter;
    /**
     * Maps page index 0 or 1 to its fragment and is shared with the adapter, whose page count is
     * this map's size.
     */
    private Map<Integer, Fragment> fragments;
    //current selected label
    int selectedTab = -1;
    private int pendingTab = -1;

    /**
     * Starts true because no view exists until onCreateView.
     */
    private boolean viewDestroyed = true;

    public static MainTabFindFragment newInstance() {
        return new MainTabFindFragment();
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

        @Override
        public Fragment createFragment(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return null == pageFragments ? 0 : pageFragments.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new HashMap<>();
        Fragment discoveryFragment = findOrCreateFragment(0);
        // Only page 0 gets the parent link, and it is set on reused instances too, so a page found
        // by tag also points at this fragment.
        if(discoveryFragment instanceof FindTopicFragment){
            ((FindTopicFragment)discoveryFragment).setParentFragment(this);
        }
        fragments.put(0,discoveryFragment);

        Fragment cartoon = findOrCreateFragment(1);
        fragments.put(1,cartoon);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_find,container,false);
        ButterKnife.inject(this,view);
        // Set before the views are wired; onDestroyView sets it back.
        viewDestroyed = false;
        initViews();
        attachToolbar();
        // Defaults to page 0 when nothing was set; onResume then moves the pager there.
        if (selectedTab == -1) {
            selectedTab = 0;
        }
        // Always records the page-0 label here; onPageSelected overwrites it when the pager moves
        // to another page.
        trackTabFind(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies selectedTab with smooth scrolling on every resume, so a value from
        // setSelectedTab applies at the next resume.
        if (mViewPager != null){
            mViewPager.setCurrentItem(selectedTab,true);
        }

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

    /**
     * Indices other than 0 and 1 leave the tag null.
     */
    private String getFragmentTag(int index){
        String tag = null;
        switch (index){
            case 0:
                tag = FindTopicFragment.class.getSimpleName();
                break;
            case 1:
                tag = FindCategoryManagerFragment.class.getSimpleName();
                break;
        }
        return tag;
    }

    /**
     * Any index other than 1 yields a FindTopicFragment.
     */
    private Fragment createFragment(int index){
        AbstractHeaderScrollFragment fragment = null;
        switch (index){
            case 0:
                fragment = FindTopicFragment.newInstance();
                break;
            case 1:
                fragment = FindCategoryManagerFragment.newInstance();
                break;
            default:
                fragment = FindTopicFragment.newInstance();
                break;
        }
        return fragment;
    }
    /**
     * Gives null once the map is gone or when selectedTab is not a key, such as -1.
     */
    private Fragment getCurrentFragment() {
        return fragments == null ? null : fragments.get(selectedTab);
    }
    /**
     * The find label starts highlighted whatever selectedTab is, until onPageSelected calls
     * updateTabHighlight. The listener is added before onResume's setCurrentItem, so a page change
     * made there is handled.
     */
    private void initViews(){
        adapter = new FragmentAdapter(getActivity().getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mSearchView.setOnClickListener(clickListener);
        mFindLayout.setOnClickListener(clickListener);
        mFindLayout.setSelected(true);
        mSearchLayout.setOnClickListener(clickListener);
        mFindLayout.setSelected(true);
        mToolbar.setTitle("");
    }

    /**
     * FindTopicFragment takes the toolbar through setToolbar and FindCategoryManagerFragment
     * through setHeaderView; it must run after injection so that mToolbar is set.
     */
    private void attachToolbar(){
        if (null != fragments){
            Collection<Fragment> allFragment = fragments.values();
            for(Fragment f: allFragment){
                if(f instanceof FindTopicFragment){
                    ((FindTopicFragment)f).setToolbar(mToolbar);
                }else if(f instanceof FindCategoryManagerFragment){
                    ((FindCategoryManagerFragment) f).setHeaderView(mToolbar);
                }
            }
        }
    }
    /** viewpager的切页监听 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        
        // Example: a tap on the search label while page 0 shows leads to setCurrentItem(1), then
        // position 1 here: selectedTab becomes 1, tabFind is set, FindCategoryManagerFragment gets
        // setupInterception, the second label is selected and "find_topic_classification_tag" is
        // logged.
        @Override
        public void onPageSelected(int position) {
            //刷新被选中的fragment
            selectedTab = position;  
            // selectedTab is updated before the notifications so that refresh
            // already sees the new page.
            trackTabFind(position);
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
            // The label cases only move the pager, and onPageSelected does the rest. The search
            // case logs "Find_search" and opens search with argument 0.
            switch (v.getId()) {
            case R.id.find_layout:
                mViewPager.setCurrentItem(0,true);
                break;
            case R.id.search_layout:
                mViewPager.setCurrentItem(1,true);
                break;
            case R.id.topic_search:
                MobclickAgent.onEvent(getActivity(),"Find_search");
                CommonUtil.openSearch((Context) getActivity(),0);
                break;
            default:
                break;
            }
        }
    };
    /**
     * 刷新当前选中的页面
     */
    public void refresh(){
        // Calls refreshData on the current page; nothing happens when there is none.
        Fragment fragment = getCurrentFragment();
        if (null != fragment){
            if(fragment instanceof FindTopicFragment){
                 ((FindTopicFragment)fragment).refreshData();
            }else if (fragment instanceof FindCategoryManagerFragment){
                ((FindCategoryManagerFragment)fragment).refreshData();
            }
        }
    }
    /**
     * True while the category page (page 1) is the selected one.
     */
    public boolean isCategoryTabShown() {
        return selectedTab == 1;
    }
    /**
     * Takes effect at the next onResume, and getCurrentFragment and isCategoryTabShown read it at
     * once; there is no range check.
     */
    public void setSelectedTab(int currentTab){
        this.selectedTab = currentTab;
    }

    
    /**
     * 通知被选中的页面
     */
    final void notifyFragmentSelected(int index) {
        // Only the page being selected gets setupInterception.
        if (null != fragments) {
            Fragment fragment = fragments.get(index);
            if (fragment instanceof FindTopicFragment) {
                ((FindTopicFragment) fragment).setupInterception();
            } else if (fragment instanceof FindCategoryManagerFragment) {
                ((FindCategoryManagerFragment) fragment).setupInterception();
            }
        }
    }
    /**
     * 根据页面的切换更改标签的选中状态
     */

    final void updateTabHighlight(int position) {
        // Positions other than 0 and 1 leave both labels as they are.
        if (position == 0) {
            mFindLayout.setSelected(true);
            mSearchLayout.setSelected(false);
        } else if (position == 1) {
            mFindLayout.setSelected(false);
            mSearchLayout.setSelected(true);
        }
    }
    
    /**
     * 切换“发现”，“分类”标签时的友盟埋点
     * 
     * @param position 页面位置
     */

    final void trackTabEvent(int position) {
        // event stays null for positions other than 0 and 1, so no Umeng event is sent.
        String event = null;
        switch (position) {
        
        case 0:
            //发现
            event = "find_hot_tag";
            break;
        case 1:
            //分类
            event = "find_topic_classification_tag";
            break;
        }
        if (!TextUtils.isEmpty(event)) {
            MobclickAgent.onEvent(getActivity(), event);
        }
    }
    
    public void trackTabFind(int selectedTab) {
        //发现tab稳定状态埋点
        StableStatusModel model = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        switch (selectedTab) {
            case 0:
                model.tabFind = "推荐";
                break;
            case 1:
                model.tabFind = "分类";
                break;
        }
    }
    
    /**
     * Sets the sub-index before switching pages, so the category page already holds it when
     * onPageSelected notifies it. Needs the map and the injected pager, so it is meant for calls
     * between onCreateView and onDestroyView.
     */
    public void showCategory(int subIndex){
        Fragment fragment = fragments.get(1);
        if(fragment instanceof FindCategoryManagerFragment){
            ((FindCategoryManagerFragment)fragment).setSelectedIndex(subIndex);
        }
        mViewPager.setCurrentItem(1);
    }
    
    /**
     * 判断当前view是否已销毁
     */
    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Flagged before super so that isViewDestroyed reports true from here on.
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Nulls the map, so refresh, attachToolbar and notifyFragmentSelected become no-ops;
        // selectedTab returns to -1 and the next onCreateView defaults it to 0.
        if(fragments != null) {
            fragments.clear();
            fragments = null;
        }
        selectedTab = -1;
        pendingTab = -1;
        super.onDestroy();
    }

}
