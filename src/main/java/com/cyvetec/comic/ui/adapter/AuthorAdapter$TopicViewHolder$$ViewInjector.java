/*
 * Connects a topic row's cover, title and description to TopicViewHolder's fields. Each required
 * view is found by id and cast to its field's type, and reset sets all three back to null.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class AuthorAdapter$TopicViewHolder$$ViewInjector<T extends AuthorAdapter.TopicViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw, and the quoted field name appears in the error.
    view = finder.findRequiredView(source, R.id.topic_cover, "field 'cover'");
    target.cover = finder.castView(view, R.id.topic_cover, "field 'cover'");
    view = finder.findRequiredView(source, R.id.topic_name, "field 'title'");
    target.title = finder.castView(view, R.id.topic_name, "field 'title'");
    view = finder.findRequiredView(source, R.id.topic_description, "field 'description'");
    target.description = finder.castView(view, R.id.topic_description, "field 'description'");
  }

  @Override public void reset(T target) {
    target.cover = null;
    target.title = null;
    target.description = null;
  }
}
