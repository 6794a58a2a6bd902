/*
 * Binds the fifteen view fields of a FeedViewHolder to views found by resource id inside one feed
 * row, and clears them again. ButterKnife calls inject when the holder's constructor calls
 * ButterKnife.inject, passing the row view as source. reset is the reverse and leaves every field
 * null. Each quoted field name is used only in the error message when a lookup fails.
 */
package com.cyvetec.comic.ui.adapter;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class AuthorFeedListAdapter$FeedViewHolder$$ViewInjector<T extends AuthorFeedListAdapter.FeedViewHolder> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws instead of returning null when the id is absent from the row
        // layout, so a layout missing any of these ids makes holder creation fail rather than
        // binding later.
        target.topLine = finder.findRequiredView(source, R.id.top_line, "field 'topLine'");
        target.mLayout = finder.findRequiredView(source, R.id.feed_item_layout, "field 'mLayout'");
        // Fields typed narrower than View go through castView, which casts the found view to the
        // field's declared type, here ImageView. Plain View fields such as topLine skip the cast.
        target.mAvatar = finder.castView(finder.findRequiredView(source, R.id.feed_user_avatar, "field 'mAvatar'"), R.id.feed_user_avatar, "field 'mAvatar'");
        target.mV = finder.findRequiredView(source, R.id.user_v_view, "field 'mV'");
        target.mNickname = finder.castView(finder.findRequiredView(source, R.id.feed_user_nickname, "field 'mNickname'"), R.id.feed_user_nickname, "field 'mNickname'");
        target.mCreate = finder.castView(finder.findRequiredView(source, R.id.feed_create_time, "field 'mCreate'"), R.id.feed_create_time, "field 'mCreate'");
        target.mContent = finder.castView(finder.findRequiredView(source, R.id.feed_content, "field 'mContent'"), R.id.feed_content, "field 'mContent'");
        target.mNineGridView = finder.castView(finder.findRequiredView(source, R.id.feed_nine_grid, "field 'mNineGridView'"), R.id.feed_nine_grid, "field 'mNineGridView'");
        target.mLikeLayout = finder.findRequiredView(source, R.id.feed_action_like, "field 'mLikeLayout'");
        target.mLikeIconView = finder.castView(finder.findRequiredView(source, R.id.feed_like_ic, "field 'mLikeIconView'"), R.id.feed_like_ic, "field 'mLikeIconView'");
        target.mLikeCountView = finder.castView(finder.findRequiredView(source, R.id.feed_likes_count, "field 'mLikeCountView'"), R.id.feed_likes_count, "field 'mLikeCountView'");
        target.mCommentView = finder.castView(finder.findRequiredView(source, R.id.feed_comment, "field 'mCommentView'"), R.id.feed_comment, "field 'mCommentView'");
        target.more = finder.castView(finder.findRequiredView(source, R.id.right_button, "field 'more'"), R.id.right_button, "field 'more'");
        target.delete = finder.findRequiredView(source, R.id.feed_delete, "field 'delete'");
        target.bottomLine = finder.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
    }

    @Override
    public void reset(T target) {
        // After reset, any use of these holder fields throws NullPointerException until inject
        // runs again.
        target.topLine = null;
        target.mLayout = null;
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
        target.more = null;
        target.delete = null;
        target.bottomLine = null;
    }
}
