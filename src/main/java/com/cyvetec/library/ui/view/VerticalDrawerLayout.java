/*
 * Holds a content child and a drawer child and slides the drawer down from above over 250 ms.
 * mOpen is the single state flag: openDrawer and closeDrawer flip it before animating, and
 * drawChild, onInterceptTouchEvent and onTouchEvent read it to paint the scrim and take taps.
 * While closed, the drawer stays INVISIBLE and shifted up by its own height; the listener is
 * called when an animation ends.
 */
package com.cyvetec.library.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A drawer that drops down from the top over the content. The first child is the content, the
 * second the drawer; while the drawer is open a dim scrim covers the content and a tap on it
 * closes the drawer.
 */
public class VerticalDrawerLayout extends FrameLayout {
    private static final int SCRIM_COLOR = 0x99000000;
    private static final int DURATION = 250;

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    /** Implements every DrawerListener method as empty, so callers override only what they need. */
    public static class SimpleDrawerListener implements DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }
    }

    private DrawerListener mListener;
    private boolean mOpen;

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    private View getDrawerView() {
        // The drawer is the second child; with fewer than two children the open and close calls
        // return at once.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = getDrawerView();
        if (drawer != null) {
            // Hidden from inflation so it does not show before the first layout shifts it up.
            drawer.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View drawer = getDrawerView();
        // The offset is reapplied after each layout because the drawer's height may change; an
        // open drawer is left at 0.
        if (drawer != null && !mOpen) {
            drawer.setTranslationY(-drawer.getHeight());
        }
    }

    public boolean isDrawerOpen() {
        return mOpen;
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public void openDrawer() {
        final View drawer = getDrawerView();
        if (drawer == null || mOpen) {
            return;
        }
        // Set before animating, so repeated calls are ignored and the scrim appears from the first
        // frame.
        mOpen = true;
        drawer.setVisibility(VISIBLE);
        // Starts from fully above the top edge, so the slide always covers the drawer's whole
        // height.
        drawer.setTranslationY(-drawer.getHeight());
        invalidate();
        drawer.animate().translationY(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onDrawerOpened(drawer);
                }
            }
        }).start();
    }

    public void closeDrawer() {
        final View drawer = getDrawerView();
        if (drawer == null || !mOpen) {
            return;
        }
        // Cleared at once so the scrim goes away immediately, while the drawer is hidden only when
        // the slide ends.
        mOpen = false;
        invalidate();
        drawer.animate().translationY(-drawer.getHeight()).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                drawer.setVisibility(INVISIBLE);
                if (mListener != null) {
                    mListener.onDrawerClosed(drawer);
                }
            }
        }).start();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The scrim is drawn over the content, under the drawer.
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Painted right after the first child, so the drawer, drawn later, stays above the scrim.
        if (mOpen && child == getChildAt(0)) {
            canvas.drawColor(SCRIM_COLOR);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = getDrawerView();
        // While open, touches below the drawer go to the scrim instead of the content.
        return mOpen && drawer != null && ev.getY() > drawer.getBottom() + drawer.getTranslationY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOpen) {
            // Returning true for every event while open claims the whole gesture, so ACTION_UP
            // arrives here and closes the drawer.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                closeDrawer();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
