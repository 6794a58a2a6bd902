/*
 * Binds a NewTopicViewHolder: itemLine through the base injector, then a layout, top and bottom
 * topic views, a section title and a section-more view, all from required ids. reset mirrors
 * inject, clearing the base field first.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$NewTopicViewHolder$$ViewInjector<T extends TopicTabListAdapter.NewTopicViewHolder> extends TopicTabListAdapter$ItemLineHolder$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The lookups run in order, and the first missing id throws. Fields assigned before that
        // point stay set on the holder.
        super.inject(finder, target, source);
        target.mNewTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.new_topic_layout, "field 'mNewTopicLayout'"), R.id.new_topic_layout, "field 'mNewTopicLayout'");
        target.mNewTopTopic = finder.castView((View) finder.findRequiredView(source, R.id.new_topic_top, "field 'mNewTopTopic'"), R.id.new_topic_top, "field 'mNewTopTopic'");
        target.mNewBottomTopic = finder.castView((View) finder.findRequiredView(source, R.id.new_topic_bottom, "field 'mNewBottomTopic'"), R.id.new_topic_bottom, "field 'mNewBottomTopic'");
        // section_title and section_more are the same ids the other section holders bind, so each
        // row layout must define both.
        target.mSectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.section_title, "field 'mSectionTitle'"), R.id.section_title, "field 'mSectionTitle'");
        target.mSectionMore = finder.castView((View) finder.findRequiredView(source, R.id.section_more, "field 'mSectionMore'"), R.id.section_more, "field 'mSectionMore'");
    }

    /**
     * Clearing the fields drops the holder's references to this row's views until the next inject.
     */
    @Override public void reset(T target) {
        super.reset(target);
        target.mNewTopicLayout = null;
        target.mNewTopTopic = null;
        target.mNewBottomTopic = null;
        target.mSectionTitle = null;
        target.mSectionMore = null;
    }
}
