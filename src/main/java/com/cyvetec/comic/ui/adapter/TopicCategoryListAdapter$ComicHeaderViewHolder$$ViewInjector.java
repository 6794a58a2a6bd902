/*
 * Binds the header holder's headerBG field to the recommend_guide_scroll view in the inflated
 * layout, and reset sets that field back to null.
 */
package com.cyvetec.comic.ui.adapter;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicCategoryListAdapter$ComicHeaderViewHolder$$ViewInjector<T extends TopicCategoryListAdapter.ComicHeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    target.headerBG = finder.findRequiredView(source, R.id.recommend_guide_scroll, "field 'headerBG'");
  }

  @Override public void reset(T target) {
    target.headerBG = null;
  }
}
