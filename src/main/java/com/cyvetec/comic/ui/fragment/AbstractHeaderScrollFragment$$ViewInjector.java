/*
 * Binds R.id.intercept_container in the inflated view to the target's mInterceptionLayout field
 * when ButterKnife.inject runs, and nulls the field again in reset.
 */
package com.cyvetec.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.TouchInterceptionFrameLayout;
import com.cyvetec.comic.R;

public class AbstractHeaderScrollFragment$$ViewInjector<T extends AbstractHeaderScrollFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name in its message if the layout lacks this
    // id.
    view = finder.findRequiredView(source, R.id.intercept_container, "field 'mInterceptionLayout'");
    target.mInterceptionLayout = finder.castView(view, R.id.intercept_container, "field 'mInterceptionLayout'");
  }

  @Override public void reset(T target) {
    target.mInterceptionLayout = null;
  }
}
