/*
 * Binds the five view fields of SearchTopicFragment to views in an inflated layout and clears them
 * again. inject looks up each view by resource id in the given source, casts it to the field's
 * type and stores it on the target. reset nulls the same five fields, so the fragment no longer
 * holds those views.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;

public class SearchTopicFragment$$ViewInjector<T extends SearchTopicFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup and cast passes a field description, so a missing view or a view of the wrong type
   * can be reported by the field's name.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (MultiSwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
    target.mEmptyLayout = (RelativeLayout) finder.castView(view, R.id.empty_layout, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.empty_img, "field 'mEmptyImage'");
    target.mEmptyImage = (TextView) finder.castView(view, R.id.empty_img, "field 'mEmptyImage'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
    target.mEmptyText = (TextView) finder.castView(view, R.id.empty_text, "field 'mEmptyText'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mEmptyLayout = null;
    target.mEmptyImage = null;
    target.mEmptyText = null;
  }
}
