/*
 * Binds the six view fields of an image-text row holder to views looked up by resource id, and
 * later clears them. inject looks up each view in turn with findRequiredView and casts it to the
 * field's type with castView. reset sets the same six fields back to null.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

/** Finds views for {@link FindImageTextAdapter.ImageTextViewHolder} collaborators. */
public class FindImageTextAdapter$ImageTextViewHolder$$ViewInjector<T extends FindImageTextAdapter.ImageTextViewHolder> implements ButterKnife.Injector<T> {
  /**
   * The single view local is reused for every lookup. The string passed with each id names the
   * target field, so an error about a missing or mistyped view points at the field it was meant
   * for.
   */
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_image, "field 'topicImage'");
    target.topicImage = finder.castView(view, R.id.topic_image, "field 'topicImage'");
    view = finder.findRequiredView(source, R.id.topic_name, "field 'topicTitle'");
    target.topicTitle = finder.castView(view, R.id.topic_name, "field 'topicTitle'");
    view = finder.findRequiredView(source, R.id.topic_author, "field 'topicAuthor'");
    target.topicAuthor = finder.castView(view, R.id.topic_author, "field 'topicAuthor'");
    view = finder.findRequiredView(source, R.id.topic_desc, "field 'topicDesc'");
    target.topicDesc = finder.castView(view, R.id.topic_desc, "field 'topicDesc'");
    view = finder.findRequiredView(source, R.id.comic_label_layout, "field 'labelLayout'");
    target.labelLayout = finder.castView(view, R.id.comic_label_layout, "field 'labelLayout'");
    view = finder.findRequiredView(source, R.id.comic_label, "field 'label'");
    target.label = finder.castView(view, R.id.comic_label, "field 'label'");
  }

  /**
   * Nulls exactly the fields inject assigned, so the holder no longer refers to those views.
   */
  @Override public void reset(T target) {
    target.topicImage = null;
    target.topicTitle = null;
    target.topicAuthor = null;
    target.topicDesc = null;
    target.labelLayout = null;
    target.label = null;
  }
}
