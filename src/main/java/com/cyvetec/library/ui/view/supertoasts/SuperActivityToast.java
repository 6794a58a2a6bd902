package com.cyvetec.library.ui.view.supertoasts;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvetec.library.ui.R;

/**
 * A toast drawn inside an activity's content view, near the bottom, that goes with the activity.
 * It hides itself after its duration. j() tells whether it is showing, l() hides it at once.
 */
public class SuperActivityToast {
    public static final int DURATION_SHORT = 2000;
    public static final int DURATION_LONG = 3500;

    private Activity mActivity;
    private View mToastView;
    private TextView mMessageTextView;
    private int mDuration = DURATION_SHORT;

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            l();
        }
    };

    public SuperActivityToast(Activity activity) {
        mActivity = activity;
        mToastView = LayoutInflater.from(activity).inflate(R.layout.supertoast, null);
        mMessageTextView = (TextView) mToastView.findViewById(R.id.message);
    }

    public void setText(CharSequence text) {
        mMessageTextView.setText(text);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void show() {
        if (j()) {
            return;
        }
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (64 * mActivity.getResources().getDisplayMetrics().density);
        content.addView(mToastView, lp);
        mToastView.postDelayed(mHideRunnable, mDuration);
    }

    /** Whether the toast is showing. */
    public boolean j() {
        return mToastView.getParent() != null;
    }

    /** Hides the toast at once. */
    public void l() {
        mToastView.removeCallbacks(mHideRunnable);
        if (mToastView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mToastView.getParent()).removeView(mToastView);
        }
    }
}
