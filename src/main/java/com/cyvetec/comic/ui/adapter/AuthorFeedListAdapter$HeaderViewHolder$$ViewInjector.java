/*
 * Binds a HeaderViewHolder's one headerView field to the view with id header_view in the header
 * row, failing if it is absent, and nulls it on reset.
 */
package com.cyvetec.comic.ui.adapter;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class AuthorFeedListAdapter$HeaderViewHolder$$ViewInjector<T extends AuthorFeedListAdapter.HeaderViewHolder> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        target.headerView = finder.findRequiredView(source, R.id.header_view, "field 'headerView'");
    }

    @Override
    public void reset(T target) {
        target.headerView = null;
    }
}
