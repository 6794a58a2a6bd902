/*
 * Binds the views of MsgActivity's layout to its fields, and clears them again. inject looks up
 * each id in source through the Finder and then casts the view to the field's declared type. Each
 * call carries the quoted field name, which names the field the view belongs to. reset sets the
 * same seven fields back to null, so after it runs the activity holds none of these views.
 */
package com.cyvetec.comic.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;

public class MsgActivity$$ViewInjector<T extends com.cyvetec.comic.ui.MsgActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The one local is reused for every lookup, because each view is only needed until it has
        // been cast and stored in the target.
        View view;
        // A required lookup means a layout without this id makes inject fail at once, instead of
        // leaving the field null.
        view = (View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
        // castView checks that the found view really is a MultiSwipeRefreshLayout, so a wrong
        // widget type in the layout fails here.
        target.mSwipeRefreshLayout = (MultiSwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = (View) finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
        target.mEmptyLayout = (RelativeLayout) finder.castView(view, R.id.empty_layout, "field 'mEmptyLayout'");
        view = (View) finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
        target.mEmptyText = (TextView) finder.castView(view, R.id.empty_text, "field 'mEmptyText'");
        view = (View) finder.findRequiredView(source, R.id.reply_msg_push_layout, "field 'mReplySwitchLayout'");
        target.mReplySwitchLayout = (RelativeLayout) finder.castView(view, R.id.reply_msg_push_layout, "field 'mReplySwitchLayout'");
        view = (View) finder.findRequiredView(source, R.id.reply_msg_push_switch_open, "field 'mReplyMsgPushOpen'");
        target.mReplyMsgPushOpen = (TextView) finder.castView(view, R.id.reply_msg_push_switch_open, "field 'mReplyMsgPushOpen'");
        view = (View) finder.findRequiredView(source, R.id.reply_msg_push_switch_close, "field 'mReplyMsgPushClose'");
        target.mReplyMsgPushClose = (TextView) finder.castView(view, R.id.reply_msg_push_switch_close, "field 'mReplyMsgPushClose'");
    }

    @Override
    public void reset(T target) {
        // The fields are cleared in the same order inject filled them.
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEmptyLayout = null;
        target.mEmptyText = null;
        target.mReplySwitchLayout = null;
        target.mReplyMsgPushOpen = null;
        target.mReplyMsgPushClose = null;
    }
}
