/*
 * Binds the three AuthorActivity fields to views in the given source by id through the ButterKnife
 * finder. findRequiredView fails when a view is absent. castView types the back layout as its
 * field's FrameLayout.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class AuthorActivity$$ViewInjector<T extends com.cyvetec.comic.ui.AuthorActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_author_back_layout, "field 'mAuthorBackLayout'");
    target.mAuthorBackLayout = finder.castView(view, R.id.activity_author_back_layout, "field 'mAuthorBackLayout'");
    view = finder.findRequiredView(source, R.id.subscribe_layout, "field 'mSubscribeLayout'");
    target.mSubscribeLayout = view;
    view = finder.findRequiredView(source, R.id.subscribe_button, "field 'mSubscribeButton'");
    target.mSubscribeButton = view;
  }

  /**
   * Clears the bound views so the target no longer holds references to them.
   */
  @Override public void reset(T target) {
    target.mAuthorBackLayout = null;
    target.mSubscribeLayout = null;
    target.mSubscribeButton = null;
  }
}
