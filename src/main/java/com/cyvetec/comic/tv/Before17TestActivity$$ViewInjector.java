/*
 * Fills and clears Before17TestActivity's grid field: inject looks up the required grid_list view
 * in the source and casts it into mGridList, and reset sets mGridList back to null.
 */
package com.cyvetec.comic.tv;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

@SuppressWarnings("ConstantConditions")
public class Before17TestActivity$$ViewInjector<T extends Before17TestActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_list, "field 'mGridList'");
    target.mGridList = finder.castView(view, R.id.grid_list, "field 'mGridList'");
  }

  @Override public void reset(T target) {
    target.mGridList = null;
  }
}
