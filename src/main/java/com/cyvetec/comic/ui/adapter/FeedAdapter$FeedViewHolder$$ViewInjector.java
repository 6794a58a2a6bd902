/*
 * Looks up each of the feed row's fifteen views by id in the source view and stores them on the
 * FeedViewHolder. ButterKnife.inject in that holder's constructor therefore leaves every field
 * filled before the constructor attaches click listeners to them. reset sets all the same fields
 * back to null.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.ninegrid.NineGridView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class FeedAdapter$FeedViewHolder$$ViewInjector<T extends com.cyvetec.comic.ui.adapter.FeedAdapter.FeedViewHolder> implements ButterKnife.Injector<T> {
    /**
     * Every lookup is required. If the layout lacks one of these ids, findRequiredView fails with
     * an exception naming the field, so a renamed or missing id stops binding here rather than
     * leaving a null field.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.top_line, "field 'topLine'");
        // Fields declared as plain View take the found view directly. Typed fields go through
        // castView, which checks the view against the field's type and reports the same field name
        // on a mismatch.
        target.topLine = view;
        view = finder.findRequiredView(source, R.id.feed_item_layout, "field 'mLayout'");
        target.mLayout = view;
        view = finder.findRequiredView(source, R.id.feed_user_avatar, "field 'mAvatar'");
        target.mAvatar = finder.<ImageView>castView(view, R.id.feed_user_avatar, "field 'mAvatar'");
        view = finder.findRequiredView(source, R.id.user_v_view, "field 'mV'");
        target.mV = view;
        view = finder.findRequiredView(source, R.id.feed_user_nickname, "field 'mNickname'");
        target.mNickname = finder.<TextView>castView(view, R.id.feed_user_nickname, "field 'mNickname'");
        view = finder.findRequiredView(source, R.id.feed_create_time, "field 'mCreate'");
        target.mCreate = finder.<TextView>castView(view, R.id.feed_create_time, "field 'mCreate'");
        view = finder.findRequiredView(source, R.id.feed_content, "field 'mContent'");
        target.mContent = finder.<EmojiconTextView>castView(view, R.id.feed_content, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.feed_nine_grid, "field 'mNineGridView'");
        target.mNineGridView = finder.<NineGridView>castView(view, R.id.feed_nine_grid, "field 'mNineGridView'");
        view = finder.findRequiredView(source, R.id.feed_action_like, "field 'mLikeLayout'");
        target.mLikeLayout = view;
        view = finder.findRequiredView(source, R.id.feed_like_ic, "field 'mLikeIconView'");
        target.mLikeIconView = finder.<ImageView>castView(view, R.id.feed_like_ic, "field 'mLikeIconView'");
        view = finder.findRequiredView(source, R.id.feed_likes_count, "field 'mLikeCountView'");
        target.mLikeCountView = finder.<TextView>castView(view, R.id.feed_likes_count, "field 'mLikeCountView'");
        view = finder.findRequiredView(source, R.id.feed_comment, "field 'mCommentView'");
        target.mCommentView = finder.<TextView>castView(view, R.id.feed_comment, "field 'mCommentView'");
        view = finder.findRequiredView(source, R.id.right_button, "field 'mRightButton'");
        target.mRightButton = finder.<ImageView>castView(view, R.id.right_button, "field 'mRightButton'");
        view = finder.findRequiredView(source, R.id.feed_delete, "field 'delete'");
        target.delete = view;
        view = finder.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
        target.bottomLine = view;
    }

    /**
     * Clears exactly the fields that inject sets, dropping the holder's references to the row's
     * views.
     */
    @Override public void reset(T target) {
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
        target.mRightButton = null;
        target.delete = null;
        target.bottomLine = null;
    }
}
