/*
 * Binds every view field of FeedDetailActivity to its view in the inflated layout and later clears
 * them. inject looks up twelve views by resource id through the finder and assigns them to the
 * target. reset sets the same twelve fields back to null.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class FeedDetailActivity$$ViewInjector<T extends com.cyvetec.comic.ui.FeedDetailActivity> implements ButterKnife.Injector<T> {

    /**
     * Each lookup uses findRequiredView, which fails with a message naming the quoted field when
     * the id is not found in source. Fields declared as plain View (mDividerLine, mCommentBg,
     * mBackButton) take the found view directly. The others go through castView to reach their
     * declared widget type.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
        target.mainLayout = finder.castView(view, R.id.main_layout, "field 'mainLayout'");
        view = finder.findRequiredView(source, R.id.title_bar, "field 'mHeaderLayout'");
        target.mHeaderLayout = finder.castView(view, R.id.title_bar, "field 'mHeaderLayout'");
        view = finder.findRequiredView(source, R.id.toolbar_divider, "field 'mDividerLine'");
        target.mDividerLine = view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.comment_count_layout, "field 'mCommentMoreLayout'");
        target.mCommentMoreLayout = finder.castView(view, R.id.comment_count_layout, "field 'mCommentMoreLayout'");
        view = finder.findRequiredView(source, R.id.comment_edit_layout, "field 'mCommentEditLayout'");
        target.mCommentEditLayout = finder.castView(view, R.id.comment_edit_layout, "field 'mCommentEditLayout'");
        view = finder.findRequiredView(source, R.id.comment_edit, "field 'mCommentEdit'");
        target.mCommentEdit = finder.castView(view, R.id.comment_edit, "field 'mCommentEdit'");
        view = finder.findRequiredView(source, R.id.comment_send_layout, "field 'mSendLayout'");
        target.mSendLayout = finder.castView(view, R.id.comment_send_layout, "field 'mSendLayout'");
        view = finder.findRequiredView(source, R.id.bg_comment, "field 'mCommentBg'");
        target.mCommentBg = view;
        view = finder.findRequiredView(source, R.id.feed_comment_count, "field 'mCommentCountView'");
        target.mCommentCountView = finder.castView(view, R.id.feed_comment_count, "field 'mCommentCountView'");
        view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton'");
        target.mBackButton = view;
        view = finder.findRequiredView(source, R.id.bottom_rl, "field 'mBelowLayout'");
        target.mBelowLayout = finder.castView(view, R.id.bottom_rl, "field 'mBelowLayout'");
    }

    /**
     * Clears every field that inject sets, so the target stops referencing its views. A field
     * added to or removed from one method has to change in the other too, or a stale view
     * reference stays behind.
     */
    @Override public void reset(T target) {
        target.mainLayout = null;
        target.mHeaderLayout = null;
        target.mDividerLine = null;
        target.mRecyclerView = null;
        target.mCommentMoreLayout = null;
        target.mCommentEditLayout = null;
        target.mCommentEdit = null;
        target.mSendLayout = null;
        target.mCommentBg = null;
        target.mCommentCountView = null;
        target.mBackButton = null;
        target.mBelowLayout = null;
    }
}
