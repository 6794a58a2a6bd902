/*
 * Looks up the ad dialog's highlight background, close button and image by id in the source and
 * stores them in the target. The background field is typed View, so it is assigned directly; the
 * other two go through castView to their declared types. reset nulls all three.
 */
package com.cyvetec.comic.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class PopADSDialog$$ViewInjector<T extends PopADSDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.bg_ads_image, "field 'mBgADS'");
        target.mBgADS = view;
        view = (View) finder.findRequiredView(source, R.id.dismiss_ads_btn, "field 'mDismissADSBtn'");
        target.mDismissADSBtn = finder.castView(view, R.id.dismiss_ads_btn, "field 'mDismissADSBtn'");
        view = (View) finder.findRequiredView(source, R.id.ads_image, "field 'mADSImage'");
        target.mADSImage = finder.castView(view, R.id.ads_image, "field 'mADSImage'");
    }

    @Override
    public void reset(T target) {
        target.mBgADS = null;
        target.mDismissADSBtn = null;
        target.mADSImage = null;
    }
}
