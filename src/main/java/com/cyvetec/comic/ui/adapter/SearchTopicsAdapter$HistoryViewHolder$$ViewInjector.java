/*
 * Binds a search-history row's text view and delete icon onto a
 * SearchTopicsAdapter.HistoryViewHolder by looking up each id in the source view and casting it to
 * the field's type, and reset clears both fields again.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class SearchTopicsAdapter$HistoryViewHolder$$ViewInjector<T extends SearchTopicsAdapter.HistoryViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_history_item_tv, "field 'mHistoryItemTv'");
    target.mHistoryItemTv = finder.castView(view, R.id.search_history_item_tv, "field 'mHistoryItemTv'");
    view = finder.findRequiredView(source, R.id.search_history_item_del, "field 'mHistoryDelTv'");
    target.mHistoryDelTv = finder.castView(view, R.id.search_history_item_del, "field 'mHistoryDelTv'");
  }

  /**
   * Nulling both fields means the holder no longer refers to the views it was bound to.
   */
  @Override public void reset(T target) {
    target.mHistoryItemTv = null;
    target.mHistoryDelTv = null;
  }
}
