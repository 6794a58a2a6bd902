/*
 * Binds FavActivity's centered title and sliding tab by id through the ButterKnife finder, casting
 * each to its field's type. reset nulls both fields.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class FavActivity$$ViewInjector<T extends com.cyvetec.comic.ui.FavActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_center_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.toolbar_center_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.toolbar_tab, "field 'mTab'");
    target.mTab = finder.castView(view, R.id.toolbar_tab, "field 'mTab'");
  }

  @Override public void reset(T target) {
    target.mTitle = null;
    target.mTab = null;
  }
}
