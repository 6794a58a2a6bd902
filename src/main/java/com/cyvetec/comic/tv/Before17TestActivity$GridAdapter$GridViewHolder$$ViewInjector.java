/*
 * Binds the three view fields of Before17TestActivity's grid view holder. inject looks up cover,
 * title and content as required views in the source and casts each into mCover, mTitle and
 * mContent. reset sets all three back to null, dropping the holder's references to those views.
 */
package com.cyvetec.comic.tv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

@SuppressWarnings("ConstantConditions")
public class Before17TestActivity$GridAdapter$GridViewHolder$$ViewInjector<T extends Before17TestActivity.GridAdapter.GridViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover, "field 'mCover'");
    target.mCover = finder.castView(view, R.id.cover, "field 'mCover'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
  }

  @Override public void reset(T target) {
    target.mCover = null;
    target.mTitle = null;
    target.mContent = null;
  }
}
