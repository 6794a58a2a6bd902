/*
 * Shows a three-page introduction and then opens the main screen; LaunchActivity routes here on
 * first start. onCreate sets the layout, binds the views, makes the window fullscreen and builds
 * the pager. Binding has to come first because the pager setup uses the bound views. Each page is
 * inflated from one item layout and gets a background and an icon chosen by its index. Only the
 * last page's background opens MainActivity when tapped.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {
    @InjectView(R.id.splash)
    ImageView mSplashView;
    @InjectView(R.id.guide)
    RelativeLayout mGuideView;
    @InjectView(R.id.viewpager)
    ViewPager mViewPager;
    /**
     * Holds the three inflated pages; the adapter keeps this same list, so pages are looked up by
     * index from it in both classes.
     */
    private List<View> guideViews;
    private GuideViewPageAdapter pagerAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Must run after setContentView so the ids can be found, and before initViewPager, which
        // uses the bound fields.
        ButterKnife.inject(this);
        setupWindowFlags();
        initViewPager();
    }

    // Icon fills the screen width and keeps the 1424x690 aspect ratio
    private RelativeLayout.LayoutParams getIconLayoutParams() {
        int screenWidth = Utility.getScreenWidth(this);
        // For a 1080-pixel-wide screen, 1080 / 1424 * 690 ≈ 523.3, which the cast truncates to 523
        // pixels high.
        int iconHeight   = (int) (screenWidth / 1424f * 690);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(screenWidth, iconHeight);

        return params;
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initViewPager() {
        // The layout holds both the splash image and the guide container, so this screen hides one
        // and shows the other.
        mSplashView.setVisibility(View.GONE);
        mGuideView.setVisibility(View.VISIBLE);

        guideViews = new ArrayList<View>();

        LayoutInflater mLi = LayoutInflater.from(this);

        // The count 3 must match the cases in getBackgroundRes and getIconRes, which return 0 for
        // any other index.
        for (int i = 0; i < 3; i++) {
            View view = mLi.inflate(R.layout.view_guide_item, null);
            ImageView bgView = (ImageView)view.findViewById(R.id.guide_item_bg);
            bgView.setBackgroundDrawable(getResources().getDrawable(getBackgroundRes(i)));

            ImageView iconView = (ImageView)view.findViewById(R.id.guide_item_icon);
            iconView.setLayoutParams(getIconLayoutParams());
            iconView.setBackgroundDrawable(getResources().getDrawable(getIconRes(i)));
            // Only the last page's background listens for taps, so the user has to swipe through
            // every page before leaving.
            if (i == 2){
                bgView.setOnClickListener(this);
            }
            guideViews.add(view);
        }

        pagerAdapter = new GuideViewPageAdapter(guideViews);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
    }

    private int getBackgroundRes(int position) {
        int resId = 0;
        switch (position) {
            case 0:
                resId = R.drawable.bg_guide1_background;
                break;
            case 1:
                resId = R.drawable.bg_guide2_background;
                break;
            case 2:
                resId = R.drawable.bg_guide3_background;
                break;
        }
        return resId;
    }

    private int getIconRes(int position) {
        int resId = 0;
        switch (position) {
            case 0:
                resId = R.drawable.bg_guide1_icon;
                break;
            case 1:
                resId = R.drawable.bg_guide2_icon;
                break;
            case 2:
                resId = R.drawable.bg_guide3_icon;
                break;
        }
        return resId;
    }

    /**
     * Left empty so the back key does nothing and the guide can only be left from its last page.
     */
    public void onBackPressed() {
    }

    public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private class GuideViewPageAdapter extends PagerAdapter {
        private List<View> pageViews;

        GuideViewPageAdapter(List<View> pageViews) {
            super();
            this.pageViews = pageViews;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the page key, which is what isViewFromObject
            // compares against.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity test works because instantiateItem returns the page view itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            // Looks the page up by position in the shared list instead of using the object
            // argument; both refer to the view that instantiateItem returned for that position.
            container.removeView(pageViews.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        // guide_item_bg is the only id given this listener, and only on the third page.
        switch(v.getId()){
            case R.id.guide_item_bg:
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                // Replaces the default transition with a fade; it is called right after
                // startActivity so that it applies to this switch.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing removes the guide from the back stack, so back from the main screen
                // does not return here.
                finish();
                break;
        }

    }

    private void setupWindowFlags() {
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the window extend beyond the screen decorations so the page images can cover the
        // whole display.
        win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
