/*
 * Binds the splash logo image by id into LaunchActivity's mLogo when inject runs, failing through
 * the finder if the view is missing, and sets it back to null on reset.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class LaunchActivity$$ViewInjector<T extends com.cyvetec.comic.ui.LaunchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.logo, "field 'mLogo'");
  }

  @Override public void reset(T target) {
    target.mLogo = null;
  }
}
