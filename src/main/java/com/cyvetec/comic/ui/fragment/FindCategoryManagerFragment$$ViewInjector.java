/*
 * Wires FindCategoryManagerFragment's four view fields to views found by id in the source, after
 * the parent injector has bound its own fields. reset clears the same four fields after the
 * parent's reset, and inject and reset follow the same order. Each lookup is done in two steps:
 * the view is found first, then it is cast to the field's type.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.SlidingTabLayout;

public class FindCategoryManagerFragment$$ViewInjector<T extends com.cyvetec.comic.ui.fragment.FindCategoryManagerFragment> extends com.cyvetec.comic.ui.fragment.AbstractHeaderScrollFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    // The string names the target field in the error ButterKnife raises when the id is missing
    // from the source or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.search_viewpager, "field 'mFindViewPager'");
    target.mFindViewPager = (ViewPager) finder.castView(view, R.id.search_viewpager, "field 'mFindViewPager'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = (SlidingTabLayout) finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.tab_layout_line, "field 'mTabLineLayout'");
    target.mTabLineLayout = (RelativeLayout) finder.castView(view, R.id.tab_layout_line, "field 'mTabLineLayout'");
  }

  /**
   * Clears every reference that inject set so the fragment does not hold views beyond their
   * lifetime; the parent's fields are cleared first.
   */
  @Override public void reset(T target) {
    super.reset(target);
    target.mSwipeRefreshLayout = null;
    target.mFindViewPager = null;
    target.mTabLayout = null;
    target.mTabLineLayout = null;
  }
}
