/*
 * Shows an OK / Cancel alert whose title, message and listener are copied into a fresh fragment by
 * Builder.show, then sends each button press to the listener's onConfirm or onCancel. Builder
 * keeps the last fragment it showed so that dismiss can close it, and dismiss acts only while that
 * fragment is still added. These values live in plain instance fields rather than in fragment
 * arguments, so an instance the system recreates has none of them; that is why onCreate closes
 * such an instance.
 */
package com.cyvetec.comic.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.cyvetec.comic.util.UIUtil;

/**
 * Confirm / cancel dialog. Built and shown through its Builder:
 * Builder.with(fm).setTitle(..).setMessage(..).setClickListener(..).show(tag), closed with
 * builder.dismiss(). Either button also closes it.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Set directly by Builder.show before the fragment is shown and not saved in any Bundle, so
     * all three are null after the system recreates the fragment.
     */
    private CharSequence mTitle;
    private CharSequence mMessage;
    private AlertDialogClickListener mClickListener;

    public interface AlertDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null or empty title skips setTitle, so the dialog has no title area at all.
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        builder.setMessage(mMessage);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is optional; with none set, either button only closes the dialog.
                if (mClickListener != null) {
                    mClickListener.onConfirm();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mClickListener != null) {
                    mClickListener.onCancel();
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without its message and listener: closed instead of shown blank.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private CharSequence mTitle;
        private CharSequence mMessage;
        /**
         * Zero means unset; any nonzero resource id takes priority over mMessage in show.
         */
        private int mMessageId;
        private AlertDialogClickListener mClickListener;
        private ConfirmDialog mDialog;

        private Builder(FragmentManager fm) {
            mFragmentManager = fm;
        }

        public static Builder with(FragmentManager fm) {
            return new Builder(fm);
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessageId = messageId;
            return this;
        }

        public Builder setClickListener(AlertDialogClickListener listener) {
            mClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new fragment. Calling it twice without dismiss leaves the first
         * dialog on screen, and only the latest one can be reached from dismiss.
         */
        public Builder show(String tag) {
            mDialog = new ConfirmDialog();
            mDialog.mTitle = mTitle;
            // Example: setMessage("a") followed by setMessage(someId) shows the resource text,
            // because the nonzero id is checked first.
            mDialog.mMessage = mMessageId != 0 ? UIUtil.getString(mMessageId) : mMessage;
            mDialog.mClickListener = mClickListener;
            mDialog.show(mFragmentManager, tag);
            return this;
        }

        public void dismiss() {
            // isAdded skips a fragment that a button has already closed or that never attached.
            // dismissAllowingStateLoss lets the close go through even after the activity has saved
            // its state.
            if (mDialog != null && mDialog.isAdded()) {
                mDialog.dismissAllowingStateLoss();
            }
            // Cleared so that a second dismiss does nothing until show is called again.
            mDialog = null;
        }
    }
}
