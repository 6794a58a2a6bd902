/*
 * Finds the guide image by its id in the source view and stores it in the GuideScrollHolder's
 * ImageView field, which that holder's constructor then styles. reset clears the field again.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class FeedAdapter$GuideScrollHolder$$ViewInjector<T extends com.cyvetec.comic.ui.adapter.FeedAdapter.GuideScrollHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recommend_guide_scroll, "field 'guide'");
        target.guide = finder.<ImageView>castView(view, R.id.recommend_guide_scroll, "field 'guide'");
    }

    @Override public void reset(T target) {
        target.guide = null;
    }
}
