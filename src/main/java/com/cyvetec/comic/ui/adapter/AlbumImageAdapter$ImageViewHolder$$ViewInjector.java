/*
 * Connects ImageViewHolder's fields through ButterKnife's Injector. inject finds the image and the
 * selection marker by id and casts only the image, because mSelected is a plain View. reset nulls
 * both fields.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class AlbumImageAdapter$ImageViewHolder$$ViewInjector<T extends AlbumImageAdapter.ImageViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_album_item, "field 'image'");
    target.image = finder.castView(view, R.id.iv_album_item, "field 'image'");
    view = finder.findRequiredView(source, R.id.image_select, "field 'mSelected'");
    target.mSelected = view;
  }

  @Override public void reset(T target) {
    target.image = null;
    target.mSelected = null;
  }
}
