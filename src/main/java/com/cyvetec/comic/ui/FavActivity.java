/*
 * Favorites screen that shows one of two fragments in content_main, chosen by the "fav_tab" intent
 * extra. The comic list mode keeps the centered title. The topic-and-author mode hides the title,
 * shows the sliding tab and hands that tab to its fragment. Swipe-back follows the tab state in
 * the second mode. Umeng analytics sessions follow resume and pause.
 */
package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.fragment.FavComicListFragment;
import com.cyvetec.comic.ui.fragment.FavTopicAndAuthorFragment;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.ui.view.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

public class FavActivity extends BaseActivity {
    @InjectView(R.id.toolbar_center_title)
    TextView mTitle;
    @InjectView(R.id.toolbar_tab)
    SlidingTabLayout mTab;

    private FavComicListFragment comicListFragment;
    private FavTopicAndAuthorFragment topicAndAuthorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cyvetec.comic.R.layout.activity_more);
        ButterKnife.inject(this);

        // The nav icon is looked up directly rather than injected, and tapping it closes the
        // screen.
        findViewById(R.id.nav_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setupContent();
    }

    private void setupContent() {
        // A missing extra falls back to 1001, the comic list. Any other value opens the
        // topic-and-author view.
        int tab = getIntent().getIntExtra("fav_tab", 1001);

        if (tab == 1001) {//我關注的漫画
            mTitle.setText(UIUtil.getString(R.string.my_fav_comic));
            comicListFragment = FavComicListFragment.newInstance();
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.content_main, comicListFragment);
            mFragmentTransaction.commit();
        } else {//我關注的专题和作者
            mTitle.setVisibility(View.GONE);
            mTab.setVisibility(View.VISIBLE);
            topicAndAuthorFragment = FavTopicAndAuthorFragment.newInstance();
            // The fragment is given the toolbar's tab view before it is committed, so it can drive
            // the tabs itself.
            topicAndAuthorFragment.setTabLayout(mTab);
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.content_main, topicAndAuthorFragment);
            mFragmentTransaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected boolean allowSwipeBack(MotionEvent ev) {
        // In comic list mode, topicAndAuthorFragment is null, so swipe-back is always allowed.
        // Otherwise it is allowed only on the first tab.
        return topicAndAuthorFragment == null || topicAndAuthorFragment.isFirstTabSelected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
