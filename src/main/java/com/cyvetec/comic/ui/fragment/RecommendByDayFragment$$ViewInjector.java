/*
 * Binds five views of the fragment's inflated layout to its fields and clears them again.
 * ButterKnife.inject calls inject with the root view, and the fragment depends on every one of
 * these ids being present in its layout.
 */
package com.cyvetec.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class RecommendByDayFragment$$ViewInjector<T extends RecommendByDayFragment> implements ButterKnife.Injector<T> {

  /**
   * Each view is first located with findRequiredView, which fails with the quoted field name if
   * the id is absent. It is then cast to the field's declared type, so a layout widget of the
   * wrong class also fails here rather than later.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecommendView'");
    target.mRecommendView = finder.castView(view, R.id.recyclerView, "field 'mRecommendView'");
    view = finder.findRequiredView(source, R.id.empty_fragment, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.empty_fragment, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.update_view, "field 'mUpdateView'");
    target.mUpdateView = finder.castView(view, R.id.update_view, "field 'mUpdateView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
  }

  /**
   * Sets every bound field back to null, so the fragment no longer holds references to views of a
   * destroyed layout.
   */
  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
    target.mRecommendView = null;
    target.mEmptyLayout = null;
    target.mUpdateView = null;
    target.mEmptyView = null;
  }
}
