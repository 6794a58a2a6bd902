/*
 * Binds the guide screen's splash image, guide container and view pager into GuideActivity's
 * fields by id when inject runs, failing through the finder if any required view is missing. reset
 * sets the same three fields back to null.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class GuideActivity$$ViewInjector<T extends com.cyvetec.comic.ui.GuideActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash, "field 'mSplashView'");
    target.mSplashView = finder.castView(view, R.id.splash, "field 'mSplashView'");
    view = finder.findRequiredView(source, R.id.guide, "field 'mGuideView'");
    target.mGuideView = finder.castView(view, R.id.guide, "field 'mGuideView'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
  }

  @Override public void reset(T target) {
    target.mSplashView = null;
    target.mGuideView = null;
    target.mViewPager = null;
  }
}
