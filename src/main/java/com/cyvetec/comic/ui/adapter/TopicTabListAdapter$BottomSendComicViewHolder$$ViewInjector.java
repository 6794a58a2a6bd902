/*
 * Binds BottomSendComicViewHolder's sendComic and allTopics fields to the required views
 * submit_layout and all_topic_layout, and nulls them on reset. A layout missing either id fails
 * inside inject.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$BottomSendComicViewHolder$$ViewInjector<T extends TopicTabListAdapter.BottomSendComicViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.sendComic = finder.castView((View) finder.findRequiredView(source, R.id.submit_layout, "field 'sendComic'"), R.id.submit_layout, "field 'sendComic'");
        target.allTopics = finder.castView((View) finder.findRequiredView(source, R.id.all_topic_layout, "field 'allTopics'"), R.id.all_topic_layout, "field 'allTopics'");
    }

    /**
     * Once cleared, both fields read null until inject runs again on a new source.
     */
    @Override public void reset(T target) {
        target.sendComic = null;
        target.allTopics = null;
    }
}
