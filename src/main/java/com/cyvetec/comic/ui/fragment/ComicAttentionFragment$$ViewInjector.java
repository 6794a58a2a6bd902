/*
 * Binds the fragment's swipe-refresh layout, recycler view and line view from the inflated layout,
 * after the superclass has bound its own views. It also clears those three fields again on reset.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.R;

public class ComicAttentionFragment$$ViewInjector<T extends ComicAttentionFragment> extends AbstractHeaderScrollFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails if the id is missing from the layout, and its message names the
    // field. mLine needs no cast because its field is a plain View.
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.line, "field 'mLine'");
    target.mLine = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLine = null;
  }
}
