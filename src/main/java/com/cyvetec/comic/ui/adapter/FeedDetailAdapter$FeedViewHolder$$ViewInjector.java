/*
 * Connects the twelve views of the feed post row to a FeedDetailAdapter.FeedViewHolder and clears
 * them in reset, through ButterKnife's Injector contract. Each view is found by resource id with
 * findRequiredView, so a missing id fails while the holder is being built. Fields declared as
 * narrower widget types go through castView, which checks the class before assignment. topLine, mV
 * and mLikeLayout are plain View fields, so they are assigned straight from the lookup with no
 * cast check. reset nulls exactly the fields that inject sets.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.ninegrid.NineGridView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class FeedDetailAdapter$FeedViewHolder$$ViewInjector<T extends FeedDetailAdapter.FeedViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // Declared as View, so no castView step is needed; any widget class in the layout is accepted.
    target.topLine = (View) finder.findRequiredView(source, R.id.top_line, "field 'topLine'");
    target.mAvatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.feed_user_avatar, "field 'mAvatar'"), R.id.feed_user_avatar, "field 'mAvatar'");
    target.mV = (View) finder.findRequiredView(source, R.id.user_v_view, "field 'mV'");
    target.mNickname = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.feed_user_nickname, "field 'mNickname'"), R.id.feed_user_nickname, "field 'mNickname'");
    target.mCreate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.feed_create_time, "field 'mCreate'"), R.id.feed_create_time, "field 'mCreate'");
    target.mContent = (EmojiconTextView) finder.castView((View) finder.findRequiredView(source, R.id.feed_content, "field 'mContent'"), R.id.feed_content, "field 'mContent'");
    // NineGridView comes from the library module. The cast check makes sure the layout's
    // feed_nine_grid element really is that class before the adapter calls setAdapter on it.
    target.mNineGridView = (NineGridView) finder.castView((View) finder.findRequiredView(source, R.id.feed_nine_grid, "field 'mNineGridView'"), R.id.feed_nine_grid, "field 'mNineGridView'");
    // mLikeLayout stays a plain View because the holder only uses it as a click target and passes
    // it on to FeedManager.toggleLike.
    target.mLikeLayout = (View) finder.findRequiredView(source, R.id.feed_action_like, "field 'mLikeLayout'");
    target.mLikeIconView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.feed_like_ic, "field 'mLikeIconView'"), R.id.feed_like_ic, "field 'mLikeIconView'");
    target.mLikeCountView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.feed_likes_count, "field 'mLikeCountView'"), R.id.feed_likes_count, "field 'mLikeCountView'");
    target.mCommentView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.feed_comment, "field 'mCommentView'"), R.id.feed_comment, "field 'mCommentView'");
    target.mRightButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.right_button, "field 'mRightButton'"), R.id.right_button, "field 'mRightButton'");
  }

  /**
   * Each field assigned in inject is nulled here in the same order. Keep the two lists matched
   * when fields are added or removed.
   */
  @Override public void reset(T target) {
    target.topLine = null;
    target.mAvatar = null;
    target.mV = null;
    target.mNickname = null;
    target.mCreate = null;
    target.mContent = null;
    target.mNineGridView = null;
    target.mLikeLayout = null;
    target.mLikeIconView = null;
    target.mLikeCountView = null;
    target.mCommentView = null;
    target.mRightButton = null;
  }
}
