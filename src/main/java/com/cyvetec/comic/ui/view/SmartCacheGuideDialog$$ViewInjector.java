/*
 * Looks up the cache guide image and its close button by id in the source, casts them to the
 * target's field types and stores them. reset nulls both fields.
 */
package com.cyvetec.comic.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class SmartCacheGuideDialog$$ViewInjector<T extends SmartCacheGuideDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.cache_guide_image, "field 'mGuideImage'");
        target.mGuideImage = finder.castView(view, R.id.cache_guide_image, "field 'mGuideImage'");
        view = (View) finder.findRequiredView(source, R.id.dismiss_ads_btn, "field 'mDismissBtn'");
        target.mDismissBtn = finder.castView(view, R.id.dismiss_ads_btn, "field 'mDismissBtn'");
    }

    @Override
    public void reset(T target) {
        target.mGuideImage = null;
        target.mDismissBtn = null;
    }
}
