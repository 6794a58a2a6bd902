/*
 * Base activity that installs the layout's toolbar as the action bar and turns a fast rightward
 * swipe into closing the page. setContentView looks up the toolbar right away through getToolbar.
 * dispatchTouchEvent checks every touch before the view tree sees it. It records the down
 * position, marks a mainly horizontal drag to the right as a swipe, and on release calls
 * finishOnFling when the horizontal speed is high enough. Subclasses narrow this through
 * allowSwipeBack and change the exit through finishOnFling. Resume and stop are also reported to
 * the KKTrackAgent tracker.
 */
package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.cyvetec.comic.R;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

public class BaseActivity extends ActionBarActivity {
    private Toolbar toolbar;
    private VelocityTracker velocityTracker;
    private MotionEvent lastDownEvent;
    private int maxFlingVelocity;
    private int touchSlop;

    boolean isSwiping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swipe threshold is three times this dimension.
        touchSlop = getResources().getDimensionPixelSize(R.dimen.touch_slop);
        maxFlingVelocity = ViewConfiguration.get(getApplicationContext()).getScaledMaximumFlingVelocity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getToolbar();
    }

    public Toolbar getToolbar() {
        // The lookup is cached once found. A layout without toolbar_actionbar returns null, and
        // the lookup runs again on the next call.
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    // 向右快速滑动时结束当前页面
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(allowSwipeBack(ev)) {
            final int action = ev.getAction();
            int actionMasked = action & MotionEvent.ACTION_MASK;
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            // Created on first use and recycled after a completed swipe or a cancel, so each
            // gesture starts with fresh samples.
            velocityTracker.addMovement(ev);
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:{
                    if(lastDownEvent != null) {
                        lastDownEvent.recycle();
                    }
                    // A copy is kept because the dispatched event may be reused once this call
                    // returns.
                    lastDownEvent = MotionEvent.obtain(ev);
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    if (lastDownEvent == null) {
                        lastDownEvent = MotionEvent.obtain(ev);
                    }
                    final float distanceX = MotionEventCompat.getX(ev, 0) - lastDownEvent.getX();
                    // Vertical drift is doubled, so the drag must be more than twice as wide as it
                    // is tall.
                    final float distanceY = Math.abs(MotionEventCompat.getY(ev, 0) - lastDownEvent.getY()) * 2;
                    // For example, with a touch slop of 8 px, a move 40 px right and 15 px down
                    // passes, since 40 > 24 and 40 > 30.
                    if ((distanceX > touchSlop * 3) && (distanceX > distanceY)) {
                        isSwiping = true;
                        // Rewriting the move as a cancel makes child views drop the gesture while
                        // the swipe is taking place.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    if(isSwiping){
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        // Gives the velocity in pixels per second, capped at the system's maximum
                        // fling speed.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int velocityX = (int) velocityTracker.getXVelocity();
                        isSwiping = false;
                        if (this.velocityTracker != null) {
                            this.velocityTracker.recycle();
                            this.velocityTracker = null;
                        }
                        // A release faster than 700 px/s to the right closes the page. The up
                        // event is then turned into a cancel so no click fires under the finger.
                        if(velocityX > 700){
                            finishOnFling();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.recycle();
                    velocityTracker = null;
                    isSwiping = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Subclasses return false to leave touches alone, for example while an inner tab needs
     * horizontal drags.
     */
    protected boolean allowSwipeBack(MotionEvent ev) {
        return true;
    }

    protected void finishOnFling() {
        finish();
    }

    @Override
    protected void onResume() {
        // The tracker is told before the superclass handles resume, and likewise before stop.
        KKTrackAgent.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        KKTrackAgent.getInstance().onStop(this);
        super.onStop();
    }
}
