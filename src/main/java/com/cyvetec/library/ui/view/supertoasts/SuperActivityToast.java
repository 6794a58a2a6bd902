package com.cyvetec.library.ui.view.supertoasts;

import android.view.View;
import android.view.ViewGroup;

/**
 * A toast drawn inside an activity's content view. isShowing() tells whether it is showing,
 * dismissImmediately() hides it at once. (The app only ever hides one; none is created in this code.)
 */
public class SuperActivityToast {
    private View mToastView;

    /** Whether the toast is showing. */
    public boolean isShowing() {
        return mToastView.getParent() != null;
    }

    /** Hides the toast at once. */
    public void dismissImmediately() {
        if (mToastView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mToastView.getParent()).removeView(mToastView);
        }
    }
}
