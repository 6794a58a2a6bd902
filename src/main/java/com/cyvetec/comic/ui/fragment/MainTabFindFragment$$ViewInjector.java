/*
 * Binds the Find tab's five views by id onto the target's fields: two label layouts, the search
 * TextView, the toolbar and the ViewPager. findRequiredView fails when an id is absent from the
 * layout, and castView converts each found view to its field's type.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class MainTabFindFragment$$ViewInjector<T extends MainTabFindFragment> implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		target.mFindLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.find_layout, "field 'mFindLayout'"), R.id.find_layout, "field 'mFindLayout'");
		target.mSearchLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.search_layout, "field 'mSearchLayout'"), R.id.search_layout, "field 'mSearchLayout'");
		target.mSearchView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.topic_search, "field 'mSearchView'"), R.id.topic_search, "field 'mSearchView'");
		target.mToolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'mToolbar'"), R.id.toolbar_actionbar, "field 'mToolbar'");
		target.mViewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.tab_find_viewpager, "field 'mViewPager'"), R.id.tab_find_viewpager, "field 'mViewPager'");
	}

	/**
	 * Nulls all five fields, dropping the target's references to views from the previous layout.
	 */
	@Override
	public void reset(T target) {
		target.mFindLayout = null;
		target.mSearchLayout = null;
		target.mSearchView = null;
		target.mToolbar = null;
		target.mViewPager = null;
	}
}
