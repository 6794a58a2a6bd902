/*
 * Binds SpringSplashActivity's splash image and guide layout to their fields, and sets them to
 * null again in reset; a missing view fails during inject.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class SpringSplashActivity$$ViewInjector<T extends com.cyvetec.comic.ui.SpringSplashActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up by id, then cast to the field's declared type.
    view = finder.findRequiredView(source, R.id.splash, "field 'mSplashView'");
    target.mSplashView = finder.castView(view, R.id.splash, "field 'mSplashView'");
    view = finder.findRequiredView(source, R.id.guide, "field 'mGuideLayout'");
    target.mGuideLayout = finder.castView(view, R.id.guide, "field 'mGuideLayout'");
  }

  @Override public void reset(T target) {
    target.mSplashView = null;
    target.mGuideLayout = null;
  }
}
