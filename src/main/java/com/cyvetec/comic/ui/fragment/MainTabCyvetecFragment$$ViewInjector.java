package com.cyvetec.comic.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

/**
 * Binds six views by id. findRequiredView fails when an id is missing from the layout.
 * mAttentionNotice needs no castView because it is typed as a plain View. reset clears all six
 * fields so the null checks in setUnreadCount hold.
 */
public class MainTabCyvetecFragment$$ViewInjector<T extends MainTabCyvetecFragment> implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		target.mAttentionFeedLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.feed_attention_layout, "field 'mAttentionFeedLayout'"), R.id.feed_attention_layout, "field 'mAttentionFeedLayout'");
		target.mRecommendFeedLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.feed_recommend_layout, "field 'mRecommendFeedLayout'"), R.id.feed_recommend_layout, "field 'mRecommendFeedLayout'");
		target.mAttentionNotice = (View) finder.findRequiredView(source, R.id.feed_attention_notice, "field 'mAttentionNotice'");
		target.mSearchView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.main_topic_search, "field 'mSearchView'"), R.id.main_topic_search, "field 'mSearchView'");
		target.mToolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'mToolbar'"), R.id.toolbar_actionbar, "field 'mToolbar'");
		target.mViewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.tab_cyvetec_viewpager, "field 'mViewPager'"), R.id.tab_cyvetec_viewpager, "field 'mViewPager'");
	}

	@Override
	public void reset(T target) {
		target.mAttentionFeedLayout = null;
		target.mRecommendFeedLayout = null;
		target.mAttentionNotice = null;
		target.mSearchView = null;
		target.mToolbar = null;
		target.mViewPager = null;
	}
}
