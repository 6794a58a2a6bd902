/*
 * Binds RatingDialogActivity's three clickable layouts to its fields through the Finder, and reset
 * sets them back to null. inject fails if any id is missing from the layout or its view is not a
 * RelativeLayout.
 */
package com.cyvetec.comic.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class RatingDialogActivity$$ViewInjector<T extends com.cyvetec.comic.ui.RatingDialogActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required and then cast, and the quoted field name travels with both
        // calls.
        view = (View) finder.findRequiredView(source, R.id.exit_layout, "field 'mExitLayout'");
        target.mExitLayout = (RelativeLayout) finder.castView(view, R.id.exit_layout, "field 'mExitLayout'");
        view = (View) finder.findRequiredView(source, R.id.good_comment_layout, "field 'mGoodCommentLayout'");
        target.mGoodCommentLayout = (RelativeLayout) finder.castView(view, R.id.good_comment_layout, "field 'mGoodCommentLayout'");
        view = (View) finder.findRequiredView(source, R.id.bad_comment_layout, "field 'mBadCommentLayout'");
        target.mBadCommentLayout = (RelativeLayout) finder.castView(view, R.id.bad_comment_layout, "field 'mBadCommentLayout'");
    }

    @Override
    public void reset(T target) {
        target.mExitLayout = null;
        target.mGoodCommentLayout = null;
        target.mBadCommentLayout = null;
    }
}
