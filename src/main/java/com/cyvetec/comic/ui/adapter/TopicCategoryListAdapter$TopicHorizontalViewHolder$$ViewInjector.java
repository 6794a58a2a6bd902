/*
 * Finds each of the topic row's seven views by id in the inflated item view and stores it in the
 * matching TopicHorizontalViewHolder field, and reset sets the same seven fields back to null. The
 * holder's constructor calls ButterKnife.inject, which runs this injector, so every field is set
 * before onBindViewHolder reads it.
 */
package com.cyvetec.comic.ui.adapter;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicCategoryListAdapter$TopicHorizontalViewHolder$$ViewInjector<T extends TopicCategoryListAdapter.TopicHorizontalViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails if the id is missing from the layout, and castView turns the found
    // View into the field's declared type, such as ImageView or TextView; the quoted field name
    // labels either failure.
    target.mImageIcon = finder.castView(finder.findRequiredView(source, R.id.topic_cover, "field 'mImageIcon'"), R.id.topic_cover, "field 'mImageIcon'");
    target.mTitle = finder.castView(finder.findRequiredView(source, R.id.topic_name, "field 'mTitle'"), R.id.topic_name, "field 'mTitle'");
    target.mDetail = finder.castView(finder.findRequiredView(source, R.id.topic_author, "field 'mDetail'"), R.id.topic_author, "field 'mDetail'");
    target.mTopicAttention = finder.castView(finder.findRequiredView(source, R.id.topic_attention, "field 'mTopicAttention'"), R.id.topic_attention, "field 'mTopicAttention'");
    target.mTopicLikeCommentLayout = finder.castView(finder.findRequiredView(source, R.id.topic_like_comment_layout, "field 'mTopicLikeCommentLayout'"), R.id.topic_like_comment_layout, "field 'mTopicLikeCommentLayout'");
    target.mTopicLikeCount = finder.castView(finder.findRequiredView(source, R.id.topic_like_count, "field 'mTopicLikeCount'"), R.id.topic_like_count, "field 'mTopicLikeCount'");
    target.mTopicCommentCount = finder.castView(finder.findRequiredView(source, R.id.topic_comment_count, "field 'mTopicCommentCount'"), R.id.topic_comment_count, "field 'mTopicCommentCount'");
  }

  /**
   * Only the references are dropped; the views themselves are not changed.
   */
  @Override public void reset(T target) {
    target.mImageIcon = null;
    target.mTitle = null;
    target.mDetail = null;
    target.mTopicAttention = null;
    target.mTopicLikeCommentLayout = null;
    target.mTopicLikeCount = null;
    target.mTopicCommentCount = null;
  }
}
