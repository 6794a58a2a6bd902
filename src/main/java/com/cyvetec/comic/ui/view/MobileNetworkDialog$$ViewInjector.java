/*
 * Binds the mobile network dialog's enter and refuse button views to the target's fields by layout
 * id, and fails when a required view is missing from the source. reset clears both fields, so the
 * target no longer holds references to the views.
 */
package com.cyvetec.comic.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class MobileNetworkDialog$$ViewInjector<T extends MobileNetworkDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.btn_enter_comic, "field 'mEnterComic'");
        // castView converts the found view to the field's declared type, here TextView.
        target.mEnterComic = finder.castView(view, R.id.btn_enter_comic, "field 'mEnterComic'");
        view = (View) finder.findRequiredView(source, R.id.btn_refuse_comic, "field 'mRefuseComic'");
        target.mRefuseComic = finder.castView(view, R.id.btn_refuse_comic, "field 'mRefuseComic'");
    }

    @Override
    public void reset(T target) {
        target.mEnterComic = null;
        target.mRefuseComic = null;
    }
}
