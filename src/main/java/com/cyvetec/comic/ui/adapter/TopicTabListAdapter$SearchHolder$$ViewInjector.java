/*
 * Binds a SearchHolder with exactly the ids and field names that the PopularTopicViewHolder
 * injector uses: popular_topic_layout, the left, center and right topic layouts, section_title,
 * section_more and the base item_line. A change to one of these two injectors' ids needs the
 * matching change in the other if both holders share a layout.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$SearchHolder$$ViewInjector<T extends TopicTabListAdapter.SearchHolder> extends TopicTabListAdapter$ItemLineHolder$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);
        // These lookups run only after super.inject has set itemLine. A missing id throws
        // immediately, leaving later fields unset.
        target.mPopularTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.popular_topic_layout, "field 'mPopularTopicLayout'"), R.id.popular_topic_layout, "field 'mPopularTopicLayout'");
        target.mLeftTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.left_topic_layout, "field 'mLeftTopicLayout'"), R.id.left_topic_layout, "field 'mLeftTopicLayout'");
        target.mCenterTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.center_topic_layout, "field 'mCenterTopicLayout'"), R.id.center_topic_layout, "field 'mCenterTopicLayout'");
        target.mRightTopicLayout = finder.castView((View) finder.findRequiredView(source, R.id.right_topic_layout, "field 'mRightTopicLayout'"), R.id.right_topic_layout, "field 'mRightTopicLayout'");
        target.mSectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.section_title, "field 'mSectionTitle'"), R.id.section_title, "field 'mSectionTitle'");
        target.mSectionMore = finder.castView((View) finder.findRequiredView(source, R.id.section_more, "field 'mSectionMore'"), R.id.section_more, "field 'mSectionMore'");
    }

    /**
     * super.reset clears itemLine, then the six fields bound above are nulled in the same order.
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
