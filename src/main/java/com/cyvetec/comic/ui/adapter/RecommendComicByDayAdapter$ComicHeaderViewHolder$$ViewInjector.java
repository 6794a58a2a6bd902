/*
 * Binds the header holder's headerBG field to the view with id recommend_guide_scroll found under
 * the source view, and sets that field back to null in reset.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class RecommendComicByDayAdapter$ComicHeaderViewHolder$$ViewInjector<T extends RecommendComicByDayAdapter.ComicHeaderViewHolder>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.headerBG = (View) finder.findRequiredView(source, R.id.recommend_guide_scroll,
                "field 'headerBG'");
    }

    @Override
    public void reset(T target) {
        target.headerBG = null;
    }
}
