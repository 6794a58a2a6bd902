/*
 * Binds the five view fields of SearchAuthorFragment to views in an inflated layout by id,
 * following ButterKnife's Injector contract. inject looks up each id as a required view and casts
 * it to the field's type, and reset clears the same five fields.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;

public class SearchAuthorFragment$$ViewInjector<T extends SearchAuthorFragment> implements ButterKnife.Injector<T> {

    /**
     * Each lookup passes a quoted field description that ButterKnife uses in its error message
     * when the id is absent. castView then converts the found View to the declared field type, for
     * example empty_img into the TextView mEmptyImage.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
        target.mEmptyLayout = finder.castView(view, R.id.empty_layout, "field 'mEmptyLayout'");
        view = finder.findRequiredView(source, R.id.empty_img, "field 'mEmptyImage'");
        target.mEmptyImage = finder.castView(view, R.id.empty_img, "field 'mEmptyImage'");
        view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
        target.mEmptyText = finder.castView(view, R.id.empty_text, "field 'mEmptyText'");
    }

    /**
     * Nulls exactly the fields that inject sets, so after reset the fragment holds no references
     * to the old view hierarchy.
     */
    @Override public void reset(T target) {
        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.mEmptyLayout = null;
        target.mEmptyImage = null;
        target.mEmptyText = null;
    }
}
