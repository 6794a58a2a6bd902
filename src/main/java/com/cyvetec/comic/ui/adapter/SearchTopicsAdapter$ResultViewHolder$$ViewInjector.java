/*
 * Fills the seven view fields of a SearchTopicsAdapter.ResultViewHolder from a result row. inject
 * looks up each id with findRequiredView, whose description string names the field in the error
 * raised when the id is absent, and castView then converts the found view to the field's declared
 * type. reset sets the same seven fields to null, so afterwards the holder keeps no references to
 * the row's views.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class SearchTopicsAdapter$ResultViewHolder$$ViewInjector<T extends SearchTopicsAdapter.ResultViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookups run in sequence, so the first missing id stops injection and any later fields
    // stay unset.
    view = finder.findRequiredView(source, R.id.topic_cover, "field 'mTopicCover'");
    target.mTopicCover = finder.castView(view, R.id.topic_cover, "field 'mTopicCover'");
    view = finder.findRequiredView(source, R.id.topic_name, "field 'mTopicName'");
    target.mTopicName = finder.castView(view, R.id.topic_name, "field 'mTopicName'");
    view = finder.findRequiredView(source, R.id.topic_author, "field 'mTopicAuthor'");
    target.mTopicAuthor = finder.castView(view, R.id.topic_author, "field 'mTopicAuthor'");
    view = finder.findRequiredView(source, R.id.topic_attention, "field 'mTopicAttention'");
    target.mTopicAttention = finder.castView(view, R.id.topic_attention, "field 'mTopicAttention'");
    // The like and comment container is bound along with the two counters inside it, so the
    // adapter can show the whole group with one visibility call.
    view = finder.findRequiredView(source, R.id.topic_like_comment_layout, "field 'mTopicLikeCommentLayout'");
    target.mTopicLikeCommentLayout = finder.castView(view, R.id.topic_like_comment_layout, "field 'mTopicLikeCommentLayout'");
    view = finder.findRequiredView(source, R.id.topic_like_count, "field 'mTopicLikeCount'");
    target.mTopicLikeCount = finder.castView(view, R.id.topic_like_count, "field 'mTopicLikeCount'");
    view = finder.findRequiredView(source, R.id.topic_comment_count, "field 'mTopicCommentCount'");
    target.mTopicCommentCount = finder.castView(view, R.id.topic_comment_count, "field 'mTopicCommentCount'");
  }

  @Override public void reset(T target) {
    target.mTopicCover = null;
    target.mTopicName = null;
    target.mTopicAuthor = null;
    target.mTopicAttention = null;
    target.mTopicLikeCommentLayout = null;
    target.mTopicLikeCount = null;
    target.mTopicCommentCount = null;
  }
}
