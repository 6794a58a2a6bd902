/*
 * Binds the four views of a grid card holder: the cover image, title, content text and info
 * container, each looked up by id. Every lookup is required, so a layout lacking any of these ids
 * fails during inject rather than leaving a field null. reset sets all four fields back to null so
 * the holder no longer points at the old views.
 */
package com.cyvetec.comic.tv;

import android.view.View;

import butterknife.ButterKnife;

public class Before17ComicGridFragment$GridAdapter$GridItemViewHolder$$ViewInjector<T extends com.cyvetec.comic.tv.Before17ComicGridFragment.GridAdapter.GridItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.mCover = finder.castView((View) finder.findRequiredView(source, R.id.cover, "field 'mCover'"), R.id.cover, "field 'mCover'");
    target.mTitle = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
    target.mContent = finder.castView((View) finder.findRequiredView(source, R.id.content, "field 'mContent'"), R.id.content, "field 'mContent'");
    target.mContainer = finder.castView((View) finder.findRequiredView(source, R.id.info_container, "field 'mContainer'"), R.id.info_container, "field 'mContainer'");
  }

  @Override public void reset(T target) {
    target.mCover = null;
    target.mTitle = null;
    target.mContent = null;
    target.mContainer = null;
  }
}
