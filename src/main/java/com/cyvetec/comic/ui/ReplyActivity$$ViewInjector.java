/*
 * Binds the four views of ReplyActivity's layout to its fields, and clears them again. inject
 * finds each id in source, which fails if the view is absent, then casts the view to its field's
 * type. reset sets every field back to null.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class ReplyActivity$$ViewInjector<T extends com.cyvetec.comic.ui.ReplyActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reply_dialog_below_ly, "field 'belowLayout'");
    target.belowLayout = finder.castView(view, R.id.reply_dialog_below_ly, "field 'belowLayout'");
    view = finder.findRequiredView(source, R.id.reply_dialog_edittext, "field 'replyEditText'");
    target.replyEditText = finder.castView(view, R.id.reply_dialog_edittext, "field 'replyEditText'");
    view = finder.findRequiredView(source, R.id.reply_dialog_send, "field 'mSendText'");
    target.mSendText = finder.castView(view, R.id.reply_dialog_send, "field 'mSendText'");
    // The parent layout is bound as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.parent_layout, "field 'mParentLayout'");
    target.mParentLayout = view;
  }

  @Override public void reset(T target) {
    target.belowLayout = null;
    target.replyEditText = null;
    target.mSendText = null;
    target.mParentLayout = null;
  }
}
