package com.cyvetec.comic.ui.view;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard of an input area: release() hides it, so it does not stay up after the
 * screen that owns the area closes.
 */
public class SoftKeyboard {
    private View mLayout;
    private InputMethodManager mInputMethodManager;

    public SoftKeyboard(View layout, InputMethodManager inputMethodManager) {
        mLayout = layout;
        mInputMethodManager = inputMethodManager;
    }

    public void release() {
        if (mLayout != null && mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(mLayout.getWindowToken(), 0);
        }
        mLayout = null;
        mInputMethodManager = null;
    }
}
