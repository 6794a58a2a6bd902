/*
 * Binds the thumbnail and clear views of a ShowSelectPhotoAdapter.ImageViewHolder by id. The clear
 * view is stored without a cast because its field is a plain View, and reset nulls both fields.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class ShowSelectPhotoAdapter$ImageViewHolder$$ViewInjector<T extends ShowSelectPhotoAdapter.ImageViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_item, "field 'image'");
    target.image = finder.castView(view, R.id.image_item, "field 'image'");
    view = finder.findRequiredView(source, R.id.image_clear, "field 'clear'");
    target.clear = view;
  }

  @Override public void reset(T target) {
    target.image = null;
    target.clear = null;
  }
}
