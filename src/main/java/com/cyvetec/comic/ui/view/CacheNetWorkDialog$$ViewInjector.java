/*
 * Binds CacheNetWorkDialog's two buttons to its fields. inject looks up btn_refuse and btn_allow
 * in the source, casts each to TextView and assigns it; reset clears both fields.
 */
package com.cyvetec.comic.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class CacheNetWorkDialog$$ViewInjector<T extends CacheNetWorkDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this field description if the id is absent, so the layout
        // must contain both buttons.
        view = finder.findRequiredView(source, R.id.btn_refuse, "field 'mCancelCacheBtn'");
        target.mCancelCacheBtn = (TextView) finder.castView(view, R.id.btn_refuse, "field 'mCancelCacheBtn'");
        view = finder.findRequiredView(source, R.id.btn_allow, "field 'mAllowCacheBtn'");
        target.mAllowCacheBtn = (TextView) finder.castView(view, R.id.btn_allow, "field 'mAllowCacheBtn'");
    }

    @Override
    public void reset(T target) {
        target.mCancelCacheBtn = null;
        target.mAllowCacheBtn = null;
    }
}
