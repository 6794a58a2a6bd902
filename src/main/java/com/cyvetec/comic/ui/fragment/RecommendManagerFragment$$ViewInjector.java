/*
 * Binds three views from the fragment's layout to its fields and clears them again. inject first
 * lets the parent injector bind the inherited views, then finds the pager, the tab strip and the
 * tab line container by id. ButterKnife's findRequiredView throws if a view is missing. reset
 * nulls those same fields after the parent resets its own.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.SlidingTabLayout;

public class RecommendManagerFragment$$ViewInjector<T extends RecommendManagerFragment> extends AbstractHeaderScrollFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    // Each view is looked up by id and cast to the field's declared type, so a layout with a
    // different view type under the same id fails here.
    view = finder.findRequiredView(source, R.id.feed_viewpager, "field 'mFeedViewPager'");
    target.mFeedViewPager = finder.castView(view, R.id.feed_viewpager, "field 'mFeedViewPager'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.tab_layout_line, "field 'mTabLineLayout'");
    target.mTabLineLayout = finder.castView(view, R.id.tab_layout_line, "field 'mTabLineLayout'");
  }

  @Override public void reset(T target) {
    // Parent fields are cleared first, then the three fields bound in inject, so no view reference
    // outlives the view hierarchy.
    super.reset(target);
    target.mFeedViewPager = null;
    target.mTabLayout = null;
    target.mTabLineLayout = null;
  }
}
