/*
 * Fills the four view fields of a FavUserViewHolder. inject looks up each required view by ID in
 * source, casts it to the field's type and stores it on target. The quoted field name goes into
 * the error if a view is missing. reset sets the same four fields back to null.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class FavAuthorListAdapter$FavUserViewHolder$$ViewInjector<T extends FavAuthorListAdapter.FavUserViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detail_comic_avatar, "field 'authorAvatar'");
    target.authorAvatar = finder.castView(view, R.id.detail_comic_avatar, "field 'authorAvatar'");
    view = finder.findRequiredView(source, R.id.user_v_layout, "field 'vLayout'");
    target.vLayout = finder.castView(view, R.id.user_v_layout, "field 'vLayout'");
    view = finder.findRequiredView(source, R.id.author_name, "field 'authorName'");
    target.authorName = finder.castView(view, R.id.author_name, "field 'authorName'");
    view = finder.findRequiredView(source, R.id.author_topic_name, "field 'uInfoView'");
    target.uInfoView = finder.castView(view, R.id.author_topic_name, "field 'uInfoView'");
  }

  @Override public void reset(T target) {
    target.authorAvatar = null;
    target.vLayout = null;
    target.authorName = null;
    target.uInfoView = null;
  }
}
