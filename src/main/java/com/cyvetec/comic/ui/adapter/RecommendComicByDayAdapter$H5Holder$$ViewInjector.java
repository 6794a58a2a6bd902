/*
 * Binds the banner card holder's five views by id and casts each to its field's type, including
 * the custom BannerImageView for binner_info. reset nulls them again.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.BannerImageView;

public class RecommendComicByDayAdapter$H5Holder$$ViewInjector<T extends RecommendComicByDayAdapter.H5Holder>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // card_view is stored as mH5Layout and cast to LinearLayout, so the card root in the
        // layout must be a LinearLayout or holder creation fails.
        target.mH5Layout = (LinearLayout) finder.castView((View) finder.findRequiredView(source,
                R.id.card_view, "field 'mH5Layout'"), R.id.card_view, "field 'mH5Layout'");
        target.comicLabelLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(
                source, R.id.comic_label_layout, "field 'comicLabelLayout'"),
                R.id.comic_label_layout, "field 'comicLabelLayout'");
        target.comicLabel = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.comic_label, "field 'comicLabel'"), R.id.comic_label, "field 'comicLabel'");
        target.topicTitle = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.topic_title, "field 'topicTitle'"), R.id.topic_title, "field 'topicTitle'");
        // binner_info has to match the id tested in the holder's click switch, because that switch
        // compares view ids.
        target.banner = (BannerImageView) finder.castView((View) finder.findRequiredView(source,
                R.id.binner_info, "field 'banner'"), R.id.binner_info, "field 'banner'");
    }

    @Override
    public void reset(T target) {
        target.mH5Layout = null;
        target.comicLabelLayout = null;
        target.comicLabel = null;
        target.topicTitle = null;
        target.banner = null;
    }
}
