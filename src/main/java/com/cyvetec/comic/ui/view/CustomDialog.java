/*
 * Dialog that inflates a layout given by the caller, centers it and stretches it to full window
 * width with content height. Helpers reach into the inflated content to wire click listeners, set
 * text and fetch child views, and they adjust window gravity, size and animations. The nested
 * Builder is the fluent way in: create builds the dialog at once, each setter forwards to it and
 * returns the builder, and show displays the dialog and returns it.
 */
package com.cyvetec.comic.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvetec.comic.R;

public class CustomDialog extends Dialog {

    private Window window = null;
    private View contentView;

    public CustomDialog(Context context, int layoutResID) {
        super(context, R.style.AppTheme_CustomDialog);
        // The window is captured before any layout params change, and every window helper below
        // goes through this field.
        window = getWindow();
        // Inflated without a parent, so the root's own layout params are not applied. The size
        // comes from the window params set next.
        contentView = this.getLayoutInflater().inflate(layoutResID, null);
        setContentView(contentView);
        setGravity(Gravity.CENTER);

        // getAttributes returns the window's params object; changes take effect only when passed
        // back through setWindowParams.
        WindowManager.LayoutParams params = getWindowParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        setWindowParams(params);
    }

    protected WindowManager.LayoutParams getWindowParams() {
        return window.getAttributes();
    }

    protected void setWindowParams(WindowManager.LayoutParams params) {
        window.setAttributes(params);
    }

    public void setGravity(int newGravity) {
        window.setGravity(newGravity);
    }

    public void setAnimations(int style) {
        window.setWindowAnimations(style);
    }

    /**
     * An id not found in the content is ignored.
     */
    public void setClickListener(int viewId, View.OnClickListener listener) {
        if (contentView != null) {
            View view = contentView.findViewById(viewId);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setTextById(int viewId, int resId) {
        if (contentView != null) {
            View view = contentView.findViewById(viewId);
            // A view that is not a TextView is skipped, so a wrong id does nothing rather than
            // throwing.
            if (view instanceof TextView) {
                ((TextView)view).setText(resId);
            }
        }
    }

    public View getChildView(int viewId) {
        if (contentView != null) {
            return contentView.findViewById(viewId);
        }

        return null;
    }

    public static class Builder {

        private CustomDialog dialog;

        /**
         * Private, so a Builder can only come from create, which always attaches a dialog.
         */
        private Builder() {
        }

        public static Builder create(Context context, int layoutResId) {
            Builder builder = new Builder();
            builder.dialog = new CustomDialog(context, layoutResId);
            return builder;
        }

        public Builder setClickListener(int viewId, View.OnClickListener listener) {
            if (dialog != null) {
                dialog.setClickListener(viewId, listener);
            }
            return this;
        }

        public Builder setText(int viewId, int resId) {
            if (dialog != null) {
                dialog.setTextById(viewId, resId);
            }
            return this;
        }

        /**
         * Overrides the MATCH_PARENT width and WRAP_CONTENT height set by the constructor. Takes
         * pixel sizes or the LayoutParams constants.
         */
        public Builder setSize(int width, int height) {
            if (dialog != null) {
                WindowManager.LayoutParams params = dialog.getWindowParams();

                params.width = width;
                params.height = height;

                dialog.setWindowParams(params);
            }
            return this;
        }


        public Builder setGravity(int newGravity) {
            if (dialog != null) {
                dialog.setGravity(newGravity);
            }
            return this;
        }


        public Builder setAnimations(int style) {
            if (dialog != null) {
                dialog.setAnimations(style);
            }
            return this;
        }

        public View getChildView(int viewId) {
            return dialog == null ? null : dialog.getChildView(viewId);
        }
        /**
         * Returns the same dialog so the caller can keep it and dismiss it later.
         */
        public CustomDialog show() {
            if (dialog != null) {
                dialog.show();
            }
            return dialog;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
