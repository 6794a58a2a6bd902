/*
 * Connects the nine child views of a comment row to the fields of a
 * FeedDetailAdapter.CommentViewHolder, and later releases them, through ButterKnife's Injector
 * contract. inject looks up each view in source by resource id with findRequiredView. castView
 * then checks the view's type before the field is assigned. The quoted field name only labels the
 * error if a lookup or cast fails. reset clears the same nine fields so the holder stops holding
 * views.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class FeedDetailAdapter$CommentViewHolder$$ViewInjector<T extends FeedDetailAdapter.CommentViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required. A layout that lacks one of these ids, or has the wrong widget class
   * for one, fails while the holder is being built rather than when a row is bound.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.vLayout = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_v_layout, "field 'vLayout'"), R.id.user_v_layout, "field 'vLayout'");
    target.userIconIV = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_user_icon, "field 'userIconIV'"), R.id.comment_user_icon, "field 'userIconIV'");
    target.userNameTV = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_user_name, "field 'userNameTV'"), R.id.comment_user_name, "field 'userNameTV'");
    target.contentTV = (EmojiconTextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_content, "field 'contentTV'"), R.id.comment_content, "field 'contentTV'");
    target.timeTV = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_time, "field 'timeTV'"), R.id.comment_time, "field 'timeTV'");
    target.likeCountTV = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_like_count, "field 'likeCountTV'"), R.id.comment_like_count, "field 'likeCountTV'");
    target.likeBtn = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_like_btn, "field 'likeBtn'"), R.id.comment_like_btn, "field 'likeBtn'");
    // The field name and the id differ here (replyBtn vs R.id.reply). Renaming one in the holder
    // or the layout means changing this lookup as well.
    target.replyBtn = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.reply, "field 'replyBtn'"), R.id.reply, "field 'replyBtn'");
    target.reporton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.reporton, "field 'reporton'"), R.id.reporton, "field 'reporton'");
  }

  /**
   * Must null every field that inject assigns. A field added to inject but left out here keeps its
   * view referenced after reset.
   */
  @Override public void reset(T target) {
    target.vLayout = null;
    target.userIconIV = null;
    target.userNameTV = null;
    target.contentTV = null;
    target.timeTV = null;
    target.likeCountTV = null;
    target.likeBtn = null;
    target.replyBtn = null;
    target.reporton = null;
  }
}
