/*
 * Connects AuthorAdapter's HeaderViewHolder to ButterKnife. inject stores the header_view view as
 * a plain View with no cast, and reset clears it.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class AuthorAdapter$HeaderViewHolder$$ViewInjector<T extends AuthorAdapter.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_view, "field 'headerView'");
    target.headerView = view;
  }

  @Override public void reset(T target) {
    target.headerView = null;
  }
}
