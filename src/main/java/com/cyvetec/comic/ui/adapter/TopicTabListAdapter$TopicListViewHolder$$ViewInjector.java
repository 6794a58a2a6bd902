/*
 * Binds TopicListViewHolder's single mRecyclerView field to the required recyclerView id and
 * clears it in reset. It does not extend the ItemLineHolder injector, so no divider is bound.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$TopicListViewHolder$$ViewInjector<T extends TopicTabListAdapter.TopicListViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'"), R.id.recyclerView, "field 'mRecyclerView'");
    }

    /**
     * Nulling the field frees the holder's reference to the list view.
     */
    @Override public void reset(T target) {
        target.mRecyclerView = null;
    }
}
