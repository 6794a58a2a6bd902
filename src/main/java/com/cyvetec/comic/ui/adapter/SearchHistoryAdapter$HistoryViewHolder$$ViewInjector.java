/*
 * Binds SearchHistoryAdapter.HistoryViewHolder's entry text and delete icon to views found by
 * resource id through the ButterKnife Finder. reset nulls both fields so the holder stops
 * referencing the row's views.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class SearchHistoryAdapter$HistoryViewHolder$$ViewInjector<T extends SearchHistoryAdapter.HistoryViewHolder> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView throws when either id is missing from the row layout, so after inject both
     * fields hold views.
     */
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.mHistoryItemTv = finder.castView((View) finder.findRequiredView(source, R.id.search_history_item_tv, "field 'mHistoryItemTv'"), R.id.search_history_item_tv, "field 'mHistoryItemTv'");
        target.mHistoryDelTv = finder.castView((View) finder.findRequiredView(source, R.id.search_history_item_del, "field 'mHistoryDelTv'"), R.id.search_history_item_del, "field 'mHistoryDelTv'");
    }

    @Override
    public void reset(T target) {
        target.mHistoryItemTv = null;
        target.mHistoryDelTv = null;
    }
}
