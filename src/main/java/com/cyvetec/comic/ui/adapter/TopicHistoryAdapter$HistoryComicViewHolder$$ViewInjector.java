/*
 * Binds the five view fields of a history row holder to views looked up by id in the given source,
 * and clears them again in reset. inject must run before the holder reads any of these fields.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicHistoryAdapter$HistoryComicViewHolder$$ViewInjector<T extends TopicHistoryAdapter.HistoryComicViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The history view is kept as a plain View, so unlike the other four fields it needs no
        // castView type check.
        view = finder.findRequiredView(source, R.id.view_history, "field 'cominue'");
        target.cominue = view;
        view = finder.findRequiredView(source, R.id.comic_title, "field 'title'");
        target.title = finder.castView(view, R.id.comic_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.read_history, "field 'readHistory'");
        target.readHistory = finder.castView(view, R.id.read_history, "field 'readHistory'");
        view = finder.findRequiredView(source, R.id.comic_cover, "field 'conver'");
        target.conver = finder.castView(view, R.id.comic_cover, "field 'conver'");
        view = finder.findRequiredView(source, R.id.comic_update, "field 'update'");
        target.update = finder.castView(view, R.id.comic_update, "field 'update'");
    }

    /**
     * Nulls every field that inject set, so reading a field afterwards yields null until inject
     * runs again.
     */
    @Override public void reset(T target) {
        target.cominue = null;
        target.title = null;
        target.readHistory = null;
        target.conver = null;
        target.update = null;
    }
}
