/*
 * Binds three required TextViews from the dialog's layout into UpdatedComicDialog's
 * package-visible fields. inject looks each view up by id and casts it, passing the quoted field
 * name for the finder's error text.
 */
package com.cyvetec.comic.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class UpdatedComicDialog$$ViewInjector<T extends UpdatedComicDialog> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.cache_choose_desc, "field 'mDesc'");
    target.mDesc = (TextView) finder.castView(view, R.id.cache_choose_desc, "field 'mDesc'");
    view = (View) finder.findRequiredView(source, R.id.btn_refuse, "field 'mCancelCacheBtn'");
    target.mCancelCacheBtn = (TextView) finder.castView(view, R.id.btn_refuse, "field 'mCancelCacheBtn'");
    view = (View) finder.findRequiredView(source, R.id.btn_allow, "field 'mAllowCacheBtn'");
    target.mAllowCacheBtn = (TextView) finder.castView(view, R.id.btn_allow, "field 'mAllowCacheBtn'");
  }

  /**
   * Nulls the same three fields that inject set, so the target keeps no view references after
   * unbinding.
   */
  @Override
  public void reset(T target) {
    target.mDesc = null;
    target.mCancelCacheBtn = null;
    target.mAllowCacheBtn = null;
  }
}
