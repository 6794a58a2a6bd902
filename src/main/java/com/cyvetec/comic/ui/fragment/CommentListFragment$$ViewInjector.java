/*
 * Binds the comment list fragment's swipe-refresh layout and recycler view from the inflated view
 * through ButterKnife, and sets both fields back to null on reset.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class CommentListFragment$$ViewInjector<T extends com.cyvetec.comic.ui.fragment.CommentListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with a message naming the field when the layout has no view with that
    // ID, so the layout and the field IDs must stay in sync.
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'"), R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'"), R.id.recyclerView, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
