/*
 * Binds fourteen views from ComicDetailActivity's layout to its package-visible fields, and clears
 * them again. inject looks up each id through the Finder in source and then casts the view to the
 * field's type. reset sets every field back to null. inject needs the content view to exist
 * already, and the fields hold views only between inject and reset.
 */
package com.cyvetec.comic.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.R;

import io.github.rockerhieu.emojicon.EmojiconEditText;

/**
 * Generic over T, so a ComicDetailActivity subclass can be bound as well; the fields are assigned
 * directly, which requires them to be non-private and in the same package.
 */
public class ComicDetailActivity$$ViewInjector<T extends com.cyvetec.comic.ui.ComicDetailActivity> implements ButterKnife.Injector<T> {
  /**
   * source is what the Finder searches, here the activity passed to ButterKnife.inject(this); each
   * view is found first and cast second, and the description string names the field in the error
   * raised when the view is missing or has the wrong type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
    target.mHeaderLayout = (RelativeLayout) finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'mHeaderBack'");
    target.mHeaderBack = (RelativeLayout) finder.castView(view, R.id.header_back, "field 'mHeaderBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'mTitleTv'");
    target.mTitleTv = (TextView) finder.castView(view, R.id.header_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.action_enter_topic, "field 'mTopicBtn'");
    target.mTopicBtn = (TextView) finder.castView(view, R.id.action_enter_topic, "field 'mTopicBtn'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = (ObservableRecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.comic_below, "field 'mBelowLayout'");
    target.mBelowLayout = (RelativeLayout) finder.castView(view, R.id.comic_below, "field 'mBelowLayout'");
    view = finder.findRequiredView(source, R.id.comment_edit_layout, "field 'mCommentEditLayout'");
    target.mCommentEditLayout = (RelativeLayout) finder.castView(view, R.id.comment_edit_layout, "field 'mCommentEditLayout'");
    view = finder.findRequiredView(source, R.id.comment_share, "field 'mShareButton'");
    target.mShareButton = (TextView) finder.castView(view, R.id.comment_share, "field 'mShareButton'");
    view = finder.findRequiredView(source, R.id.comment_count_layout, "field 'mCommentMoreLayout'");
    target.mCommentMoreLayout = (RelativeLayout) finder.castView(view, R.id.comment_count_layout, "field 'mCommentMoreLayout'");
    view = finder.findRequiredView(source, R.id.comment_send_layout, "field 'mSendLayout'");
    target.mSendLayout = (RelativeLayout) finder.castView(view, R.id.comment_send_layout, "field 'mSendLayout'");
    view = finder.findRequiredView(source, R.id.comment_edit, "field 'mCommentEdit'");
    target.mCommentEdit = (EmojiconEditText) finder.castView(view, R.id.comment_edit, "field 'mCommentEdit'");
    view = finder.findRequiredView(source, R.id.comic_comment_count, "field 'commentCountTV'");
    target.commentCountTV = (TextView) finder.castView(view, R.id.comic_comment_count, "field 'commentCountTV'");
    // mDividerLine and mCommentBG are declared as plain View, so the found view is assigned
    // without a cast.
    view = finder.findRequiredView(source, R.id.toolbar_divider, "field 'mDividerLine'");
    target.mDividerLine = view;
    view = finder.findRequiredView(source, R.id.bg_comment, "field 'mCommentBG'");
    target.mCommentBG = view;
  }

  /**
   * Nulls, in the same order, every field that inject filled, so the activity no longer references
   * its views.
   */
  @Override public void reset(T target) {
    target.mHeaderLayout = null;
    target.mHeaderBack = null;
    target.mTitleTv = null;
    target.mTopicBtn = null;
    target.recyclerView = null;
    target.mBelowLayout = null;
    target.mCommentEditLayout = null;
    target.mShareButton = null;
    target.mCommentMoreLayout = null;
    target.mSendLayout = null;
    target.mCommentEdit = null;
    target.commentCountTV = null;
    target.mDividerLine = null;
    target.mCommentBG = null;
  }
}
