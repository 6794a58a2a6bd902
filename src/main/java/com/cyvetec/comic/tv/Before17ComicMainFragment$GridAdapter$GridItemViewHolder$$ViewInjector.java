/*
 * Binds a grid card holder's four view fields to views found in a source by id, and clears them
 * again. inject looks up each required view through the finder, which fails if the id is missing,
 * and casts it to the field's type; reset sets every field back to null.
 */
package com.cyvetec.comic.tv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class Before17ComicMainFragment$GridAdapter$GridItemViewHolder$$ViewInjector<T extends Before17ComicMainFragment.GridAdapter.GridItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover, "field 'mCover'");
    target.mCover = finder.castView(view, R.id.cover, "field 'mCover'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.card_foreground, "field 'mForeground'");
    target.mForeground = finder.castView(view, R.id.card_foreground, "field 'mForeground'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    // The container field is typed as a plain View, so the found view is assigned with no cast.
    target.mContainer = view;
  }

  @Override public void reset(T target) {
    target.mCover = null;
    target.mTitle = null;
    target.mForeground = null;
    target.mContainer = null;
  }
}
