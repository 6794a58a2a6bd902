/*
 * Connects the five views of a comment-section header row to a FeedDetailAdapter.TitleViewHolder
 * and clears them in reset, through ButterKnife's Injector contract. title and emptyView are
 * type-checked as TextView with castView. driver, titleLayout and bottom are plain Views taken
 * straight from the required lookup.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class FeedDetailAdapter$TitleViewHolder$$ViewInjector<T extends FeedDetailAdapter.TitleViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_view_title, "field 'title'"), R.id.list_view_title, "field 'title'");
    target.driver = (View) finder.findRequiredView(source, R.id.driver, "field 'driver'");
    target.emptyView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.empty_text, "field 'emptyView'"), R.id.empty_text, "field 'emptyView'");
    target.titleLayout = (View) finder.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
    target.bottom = (View) finder.findRequiredView(source, R.id.bottom_line, "field 'bottom'");
  }

  /**
   * Nulls the same five fields that inject assigns, so the holder keeps no view references
   * afterwards.
   */
  @Override public void reset(T target) {
    target.title = null;
    target.driver = null;
    target.emptyView = null;
    target.titleLayout = null;
    target.bottom = null;
  }
}
