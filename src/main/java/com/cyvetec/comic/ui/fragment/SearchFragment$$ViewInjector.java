/*
 * Binds the search screen's history list, search bar, tab strip and pager from a layout into the
 * matching fields of a SearchFragment, and clears those fields again. Lookup uses the supplied
 * finder, so the source can be a view or another view holder.
 */
package com.cyvetec.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class SearchFragment$$ViewInjector<T extends SearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up as required, and the field description is passed so a missing id can
    // be reported by field name.
    view = finder.findRequiredView(source, R.id.history_view, "field 'mHistoryView'");
    target.mHistoryView = finder.castView(view, R.id.history_view, "field 'mHistoryView'");
    view = finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_view, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.toolbar_tab, "field 'mTab'");
    target.mTab = finder.castView(view, R.id.toolbar_tab, "field 'mTab'");
    view = finder.findRequiredView(source, R.id.view_pager_id, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager_id, "field 'mViewPager'");
  }

  /**
   * Nulls every bound field so the fragment drops its references to a destroyed view hierarchy.
   */
  @Override public void reset(T target) {
    target.mHistoryView = null;
    target.mSearchView = null;
    target.mTab = null;
    target.mViewPager = null;
  }
}
