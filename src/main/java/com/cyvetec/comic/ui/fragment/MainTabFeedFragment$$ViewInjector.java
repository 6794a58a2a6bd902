/*
 * Fills a MainTabFeedFragment's view fields with views found by id in a given source, then clears
 * them again. inject looks up seven required views through the ButterKnife Finder and casts the
 * toolbar and view pager to their field types. reset nulls those same seven fields.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class MainTabFeedFragment$$ViewInjector<T extends com.cyvetec.comic.ui.fragment.MainTabFeedFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // castView converts the found View to the field's declared type, with the id and field
    // description passed along to name the field in any error.
    target.mToolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'mToolbar'"), R.id.toolbar_actionbar, "field 'mToolbar'");
    // The description string names this field if no view with this id is found.
    target.mFeedCreate = (View) finder.findRequiredView(source, R.id.feed_create, "field 'mFeedCreate'");
    target.mFeedSearch = (View) finder.findRequiredView(source, R.id.feed_search, "field 'mFeedSearch'");
    target.mFeedViewPager = finder.castView((View) finder.findRequiredView(source, R.id.feed_top_viewpager, "field 'mFeedViewPager'"), R.id.feed_top_viewpager, "field 'mFeedViewPager'");
    target.mSubscribeTab = (View) finder.findRequiredView(source, R.id.feed_subscribe_layout, "field 'mSubscribeTab'");
    target.mRecommendTab = (View) finder.findRequiredView(source, R.id.feed_recommend_layout, "field 'mRecommendTab'");
    target.mSubscribeNotice = (View) finder.findRequiredView(source, R.id.feed_subscribe_notice, "field 'mSubscribeNotice'");
  }

  /**
   * Setting each field to null drops the fragment's references to the views bound in inject.
   */
  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mFeedCreate = null;
    target.mFeedSearch = null;
    target.mFeedViewPager = null;
    target.mSubscribeTab = null;
    target.mRecommendTab = null;
    target.mSubscribeNotice = null;
  }
}
