/*
 * Looks up the single guide image of a GuideScrollHolder by id in its row view, failing with an
 * exception if the id is absent, and nulls the field on reset.
 */
package com.cyvetec.comic.ui.adapter;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class AuthorFeedListAdapter$GuideScrollHolder$$ViewInjector<T extends AuthorFeedListAdapter.GuideScrollHolder> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        target.guide = finder.castView(finder.findRequiredView(source, R.id.recommend_guide_scroll, "field 'guide'"), R.id.recommend_guide_scroll, "field 'guide'");
    }

    @Override
    public void reset(T target) {
        target.guide = null;
    }
}
