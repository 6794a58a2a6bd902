/*
 * Binds a RecommendTopicViewHolder: an outer recommend_topic_layout holding a top and a bottom
 * entry, plus the section title, section-more view and base itemLine. inject fills the fields in a
 * fixed order, and reset clears every one of them, base first.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$RecommendTopicViewHolder$$ViewInjector<T extends TopicTabListAdapter.RecommendTopicViewHolder> extends TopicTabListAdapter$ItemLineHolder$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);
        target.mRecommendTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.recommend_topic_layout, "field 'mRecommendTopicLayout'"), R.id.recommend_topic_layout, "field 'mRecommendTopicLayout'");
        // The top and bottom fields read the ids top_new_topic_layout and bottom_new_topic_layout,
        // not recommend-named ids. The layout must define those exact ids, or inject throws naming
        // the quoted field.
        target.mTopRecommendTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.top_new_topic_layout, "field 'mTopRecommendTopicLayout'"), R.id.top_new_topic_layout, "field 'mTopRecommendTopicLayout'");
        target.mBottomRecommendTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.bottom_new_topic_layout, "field 'mBottomRecommendTopicLayout'"), R.id.bottom_new_topic_layout, "field 'mBottomRecommendTopicLayout'");
        target.mSectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.section_title, "field 'mSectionTitle'"), R.id.section_title, "field 'mSectionTitle'");
        target.mSectionMore = finder.castView((View) finder.findRequiredView(source, R.id.section_more, "field 'mSectionMore'"), R.id.section_more, "field 'mSectionMore'");
    }

    /**
     * After reset, the holder's fields are null until inject is called with a new source.
     */
    @Override public void reset(T target) {
        super.reset(target);
        target.mRecommendTopicLayout = null;
        target.mTopRecommendTopicLayout = null;
        target.mBottomRecommendTopicLayout = null;
        target.mSectionTitle = null;
        target.mSectionMore = null;
    }
}
