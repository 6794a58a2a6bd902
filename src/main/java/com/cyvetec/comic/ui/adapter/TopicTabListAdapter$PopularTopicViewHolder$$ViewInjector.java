/*
 * Binds a PopularTopicViewHolder to a three-column row: an outer popular_topic_layout with left,
 * center and right topic layouts, plus the section title, section-more view and base itemLine. The
 * SearchHolder injector binds the same ids to the same field names, so both holders can share one
 * row layout. Every id is required, and a missing one throws during inject.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$PopularTopicViewHolder$$ViewInjector<T extends TopicTabListAdapter.PopularTopicViewHolder> extends TopicTabListAdapter$ItemLineHolder$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Binding itemLine first keeps the order consistent with reset, which also calls the base
        // first.
        super.inject(finder, target, source);
        target.mPopularTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.popular_topic_layout, "field 'mPopularTopicLayout'"), R.id.popular_topic_layout, "field 'mPopularTopicLayout'");
        // The three column layouts are separate required ids, so a layout that drops one column
        // fails here instead of leaving a field null.
        target.mLeftTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.left_topic_layout, "field 'mLeftTopicLayout'"), R.id.left_topic_layout, "field 'mLeftTopicLayout'");
        target.mCenterTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.center_topic_layout, "field 'mCenterTopicLayout'"), R.id.center_topic_layout, "field 'mCenterTopicLayout'");
        target.mRightTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.right_topic_layout, "field 'mRightTopicLayout'"), R.id.right_topic_layout, "field 'mRightTopicLayout'");
        target.mSectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.section_title, "field 'mSectionTitle'"), R.id.section_title, "field 'mSectionTitle'");
        target.mSectionMore = finder.castView((View) finder.findRequiredView(source, R.id.section_more, "field 'mSectionMore'"), R.id.section_more, "field 'mSectionMore'");
    }

    /**
     * Nulling all six fields plus itemLine leaves the holder with no references to this row's
     * views.
     */
    @Override public void reset(T target) {
        super.reset(target);
        target.mPopularTopicLayout = null;
        target.mLeftTopicLayout = null;
        target.mCenterTopicLayout = null;
        target.mRightTopicLayout = null;
        target.mSectionTitle = null;
        target.mSectionMore = null;
    }
}
