/*
 * Binds a OneBannerViewHolder from the same new_topic_layout and new_topic_top ids that the
 * NewTopicViewHolder injector uses, but with no bottom topic view. Its layout therefore needs only
 * the top slot, plus item_line, section_title and section_more.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$OneBannerViewHolder$$ViewInjector<T extends TopicTabListAdapter.OneBannerViewHolder> extends TopicTabListAdapter$ItemLineHolder$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The base binds itemLine before the four lookups below.
        super.inject(finder, target, source);
        target.mNewTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.new_topic_layout, "field 'mNewTopicLayout'"), R.id.new_topic_layout, "field 'mNewTopicLayout'");
        target.mNewTopTopic = finder.castView((View) finder.findRequiredView(source, R.id.new_topic_top, "field 'mNewTopTopic'"), R.id.new_topic_top, "field 'mNewTopTopic'");
        target.mSectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.section_title, "field 'mSectionTitle'"), R.id.section_title, "field 'mSectionTitle'");
        target.mSectionMore = finder.castView((View) finder.findRequiredView(source, R.id.section_more, "field 'mSectionMore'"), R.id.section_more, "field 'mSectionMore'");
    }

    /**
     * The base resets itemLine, and then the four fields bound in inject are nulled.
     */
    @Override public void reset(T target) {
        super.reset(target);
        target.mNewTopicLayout = null;
        target.mNewTopTopic = null;
        target.mSectionTitle = null;
        target.mSectionMore = null;
    }
}
