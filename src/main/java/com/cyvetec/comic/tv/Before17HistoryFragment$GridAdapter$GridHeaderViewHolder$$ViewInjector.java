/*
 * Fills and clears the header view holder's title field: inject looks up the required header_title
 * view in the source and casts it into mTitle, and reset sets mTitle back to null so the holder no
 * longer references that view.
 */
package com.cyvetec.comic.tv;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

@SuppressWarnings("ConstantConditions")
public class Before17HistoryFragment$GridAdapter$GridHeaderViewHolder$$ViewInjector<T extends Before17HistoryFragment.GridAdapter.GridHeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.header_title, "field 'mTitle'");
  }

  @Override public void reset(T target) {
    target.mTitle = null;
  }
}
