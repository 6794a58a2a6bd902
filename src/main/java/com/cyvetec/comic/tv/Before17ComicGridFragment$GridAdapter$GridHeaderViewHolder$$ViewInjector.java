/*
 * Binds the header title text view into a grid header holder from the view with id header_title,
 * and clears it again on reset.
 */
package com.cyvetec.comic.tv;

import android.view.View;

import butterknife.ButterKnife;

public class Before17ComicGridFragment$GridAdapter$GridHeaderViewHolder$$ViewInjector<T extends com.cyvetec.comic.tv.Before17ComicGridFragment.GridAdapter.GridHeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.mTitle = finder.castView((View) finder.findRequiredView(source, R.id.header_title, "field 'mTitle'"), R.id.header_title, "field 'mTitle'");
  }

  @Override public void reset(T target) {
    target.mTitle = null;
  }
}
