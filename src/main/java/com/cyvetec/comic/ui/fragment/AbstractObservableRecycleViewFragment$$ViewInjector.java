/*
 * Binds R.id.recyclerView in the inflated view to the target's mRecyclerView field when
 * ButterKnife.inject runs, and nulls the field again in reset.
 */
package com.cyvetec.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.R;

public class AbstractObservableRecycleViewFragment$$ViewInjector<T extends AbstractObservableRecycleViewFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name in its message if the layout lacks this
    // id.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
  }
}
