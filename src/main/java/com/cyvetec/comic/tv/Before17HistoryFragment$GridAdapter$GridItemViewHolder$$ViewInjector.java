/*
 * Binds the four view fields of the history grid's card holder. inject looks up cover, title,
 * content and info_container as required views in the source and casts each into mCover, mTitle,
 * mContent and mContainer. reset nulls all four.
 */
package com.cyvetec.comic.tv;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

@SuppressWarnings("ConstantConditions")
public class Before17HistoryFragment$GridAdapter$GridItemViewHolder$$ViewInjector<T extends Before17HistoryFragment.GridAdapter.GridItemViewHolder> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView receives the field description so it can name the field in its error when a
   * view is missing; castView converts the view to the field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover, "field 'mCover'");
    target.mCover = finder.castView(view, R.id.cover, "field 'mCover'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.info_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.info_container, "field 'mContainer'");
  }

  @Override public void reset(T target) {
    target.mCover = null;
    target.mTitle = null;
    target.mContent = null;
    target.mContainer = null;
  }
}
