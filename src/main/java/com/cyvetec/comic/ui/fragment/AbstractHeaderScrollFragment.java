/*
 * Base fragment that slides a header view, given by getToolbar, between translation 0 (expanded)
 * and minus its height (collapsed), and moves the optional content view by the same amount.
 * Touches go through a TouchInterceptionFrameLayout listener, which drags the header directly when
 * there is no usable scrollable view. Scroll callbacks track scrollY, and when the finger lifts a
 * DOWN scroll animates the header open and an UP scroll animates it shut. Each finished animation
 * ends in onHeaderScrollChanged; when the header is already at its target and idle,
 * onScrollStopped runs instead.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.github.ksoichiro.android.observablescrollview.TouchInterceptionFrameLayout;
import com.cyvetec.comic.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;

/**
 * 变换式导航栏Fragment基类。
 * 主要实现了ObservableScrollview的回调函数，使用TouchInterceptionFrameLayout来处理Scroll事件
 */
public abstract class AbstractHeaderScrollFragment extends BaseFragment implements ObservableScrollViewCallbacks {
    
    /**
     * Set by ButterKnife.inject in onCreateView; setupInterception needs it, and onDestroyView
     * removes its children.
     */
    @InjectView(R.id.intercept_container)
    TouchInterceptionFrameLayout mInterceptionLayout;
    
    /**
     * A scrollY threshold in pixels. Downward drags are not intercepted while scrollY is below it,
     * so the list or refresh layout receives them.
     */
    int headerElevation = 8;
    /**
     * When true, interception, move handling and finger-up dispatch all do nothing.
     */
    boolean scrollDisabled = false;
    /**
     * Last offset reported by onScrollChanged. setupHeaderView resets it to 0, and onAnimationEnd
     * uses it to tell whether the list stopped inside the header band.
     */
    protected int scrollY = 0;
    /**
     * Sum of scroll deltas while dragging, for example 30 when scrollY goes from 100 to 130 during
     * a drag. It is reset on each down event and on a first scroll.
     */
    private int accumulatedScroll = 0;
    
    /**
     * Direction of the header animation in progress, or STOP when none is running. animateHeaderTo
     * reads it to skip starting a second animation in the same direction.
     */
    HeaderScrollState headerScrollState = HeaderScrollState.STOP; 

    
    // 由getToolbar()提供的头部View
    View headerView;
    
    /**
     * False from onCreateView until onDestroyView.
     */
    boolean destroyed = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Injection must happen before setupInterception, which uses mInterceptionLayout.
        ButterKnife.inject(this, view);
        destroyed = false;
        setRetainInstance(true);
        
        setupInterception();
        setupHeaderView();
        return view;
    }

    /**
     * Resets the scroll counters and gives the header a click listener; a view with a click
     * listener is clickable, so taps on the header are consumed there.
     */
    private void setupHeaderView() {
        scrollY = 0;
        accumulatedScroll = 0;
        headerView = getToolbar();
        
        if (headerView != null) {
            headerView.setOnClickListener(headerClickListener);
        }
    }

    
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };
    
    
    private void setupInterception() {
        mInterceptionLayout.setScrollInterceptionListener(interceptionListener);
    }
    
    
    /**
     * While moving, shouldInterceptTouchEvent clamps diffY to [-header height, 0]; with a 56 px
     * header, diffY -80 gives -56 and diffY 20 gives 0.
     */
    private TouchInterceptionFrameLayout.TouchInterceptionListener interceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
        @Override
        public boolean shouldInterceptTouchEvent(MotionEvent motionEvent, boolean moving, float diffX, float diffY) {
            if (scrollDisabled) {
                return false;
            }
            
            View view = getScrollableView() != null ? (View) getScrollableView() : null;
            
          //确保头部放大时，也能正常滚动
            if(diffY > 0 && (scrollY < headerElevation)){
                return false;
            }
            
            // The gesture is taken only when the scrollable view is missing, hidden or shorter
            // than the header. This check reads headerView's height, so headerView must be
            // non-null by the time a scrollable view exists.
            if (view == null || view.getVisibility() != View.VISIBLE || view.getHeight() < headerView.getHeight()) {
                if (moving) {
                    float translationY = Math.max(-headerView.getHeight(), Math.min(0, diffY));
                    ViewHelper.setTranslationY(headerView, translationY);
                    if (getContentView() != null) {
                        ViewHelper.setTranslationY(getContentView(), translationY);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDownMotionEvent(MotionEvent motionEvent) {

        }

        @Override
        public void onMoveMotionEvent(MotionEvent motionEvent, float diffX, float diffY) {
            if (scrollDisabled) {
                return;
            }
            // Adds the drag delta to the current offset and clamps it; from -20 with diffY -50 and
            // a 56 px header the result is -56.
            float translationY = ScrollUtils.getFloat(ViewHelper.getTranslationY(headerView) + diffY, -headerView.getHeight(), 0);
            ViewHelper.setTranslationY(headerView, translationY);
            if (getContentView() != null) {
                ViewHelper.setTranslationY(getContentView(), translationY);
            }
        }

        @Override
        public void onUpOrCancelMotionEvent(MotionEvent motionEvent) {

        }};

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

       
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebinds the header click listener when the fragment is shown again.
        if (!hidden && headerView != null) {
            headerView.setOnClickListener(headerClickListener);
        }
    }
    
    
    public void refreshData() {
        
    }
    
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // On a first scroll the baseline is reset, so that event adds no delta.
        if (firstScroll) {
            accumulatedScroll = 0;
            this.scrollY = scrollY;
        }
        if (dragging) {
            accumulatedScroll += scrollY - this.scrollY;
        }
        
        this.scrollY = scrollY;
        
    }
    
    @Override
    public void onDownMotionEvent() {
        accumulatedScroll = 0;
    }

    /**
     * 收回状态的控制
     * DOWN时展开头部，UP时收起头部
     * @param scrollState 手指抬起时的滚动方向
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (!scrollDisabled) {
            dispatchScrollState(scrollState);
        }
    }

    /**
     * Nothing happens without a scrollable view, and states other than UP and DOWN are ignored.
     */
    private void dispatchScrollState(ScrollState scrollState) {
        if (getScrollableView() != null) {
            if (scrollState == ScrollState.DOWN) {
                expandHeader();
            } else if (scrollState == ScrollState.UP) {
                collapseHeader();
            } 
        }
    }
    
    /**
     * Uses an exact compare with 0, so a header stopped partway, say at -30 of 56, is neither
     * expanded nor collapsed.
     */
    public boolean isHeaderExpanded() {
        if (headerView != null) {
            return ViewHelper.getTranslationY(headerView) == 0;
        } else {
            return false;
        }
    }
    
    public boolean isHeaderCollapsed() {
        // Also requires the fragment's root view, so it reports false before onCreateView and
        // after the view is gone.
        if (getView() != null && headerView != null) {
            return ViewHelper.getTranslationY(headerView) == -headerView.getHeight();
        } else {
            return false;
        }
    }
    
    public void expandHeader() {
        if (headerView != null) {
            animateHeaderTo(0);
        }
    }
    
    public void collapseHeader() {
        if (headerView != null) {
            animateHeaderTo(-headerView.getHeight());
        }
    }
    
    private void animateHeaderTo(float toTranslationY) {
        // Skips the call when an animation toward the same target is already running.
        if ((toTranslationY == 0 && headerScrollState == HeaderScrollState.DOWN) 
                || (toTranslationY == -headerView.getHeight() && headerScrollState == HeaderScrollState.UP)) {
            return;
        }
        if (ViewHelper.getTranslationY(headerView) != toTranslationY) {
            // A target of 0 is recorded as DOWN and any other target as UP, until onAnimationEnd
            // puts the state back to STOP.
            final HeaderScrollState scrollState = toTranslationY == 0 ? HeaderScrollState.DOWN : HeaderScrollState.UP;
            headerScrollState = scrollState;
            
            ValueAnimator animator = 
                ValueAnimator.ofFloat(ViewHelper.getTranslationY(headerView), toTranslationY).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translationY = (Float) animation.getAnimatedValue();
                            ViewHelper.setTranslationY(headerView, translationY);
                            if (getContentView() != null) {
                                ViewHelper.setTranslationY(getContentView(), translationY);
                            }
                        }
                    });
            animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                                
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After a collapse, a list left inside the header band, for example
                            // scrollY 20 with a 56 px header, is scrolled to 56 so its top sits
                            // under the hidden header.
                            if (scrollState == HeaderScrollState.UP) {
                                if (scrollY > 0 && scrollY < headerView.getHeight() && getScrollableView() != null) {
                                    getScrollableView().scrollVerticallyTo(headerView.getHeight());
                                }
                            }
                            onHeaderScrollChanged(scrollState);
                            // Resetting to STOP lets later calls start new animations and lets the
                            // else branch reach onScrollStopped.
                            headerScrollState = HeaderScrollState.STOP;
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            
                        }
                    });
            
            animator.start();
        } else {
            // The header is already at the target. onScrollStopped runs only when no animation is
            // in progress.
            if (HeaderScrollState.STOP.equals(headerScrollState)) {
                onScrollStopped();
            }
        }
    }
    
    public void onScrollStopped() {
        
    }
    
    public void onHeaderScrollChanged(HeaderScrollState headerScrollState) {
        
    }
    
    public int getHeaderHeight() {
        // Returns 0 when no header has been set.
        return headerView == null ? 0 : headerView.getHeight();
    }

    public abstract int getLayoutId();
    public abstract View getToolbar();
    public abstract Scrollable getScrollableView();
    public abstract View getRefreshLayout();
    /**
     * Returns null by default, so only the header moves unless a subclass returns a view.
     */
    public View getContentView() {
        return null;
    }

    // for SwipeRefreshLayout
    public void setupRefreshLayout(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        // Only a SwipeRefreshLayout is configured; the listener is set only when it is non-null.
        if (getRefreshLayout() instanceof SwipeRefreshLayout) {
            SwipeRefreshLayout srl = (SwipeRefreshLayout) getRefreshLayout();
            srl.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
            if (refreshListener != null) {
                srl.setOnRefreshListener(refreshListener);
            }

            try {
                // Writes 150 into SwipeRefreshLayout's private mTouchSlop field by reflection. If
                // that fails, the exception is printed and setup carries on.
                Field f = SwipeRefreshLayout.class.getDeclaredField("mTouchSlop");
                f.setAccessible(true);
                f.set(srl, 150);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void startRefreshing() {
        if (getRefreshLayout() instanceof SwipeRefreshLayout) {
            final SwipeRefreshLayout srl = (SwipeRefreshLayout) getRefreshLayout();
            // Posting puts setRefreshing on the layout's message queue so it runs after the
            // current UI work rather than right away.
            srl.post(new Runnable() {
                        @Override
                        public void run() {
                            srl.setRefreshing(true);
                        }
                    });
        }
    }
    
    public void stopRefreshingDelayed() {
        if (getRefreshLayout() instanceof SwipeRefreshLayout) {
            final SwipeRefreshLayout srl = (SwipeRefreshLayout) getRefreshLayout();
            srl.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            srl.setRefreshing(false);
                        }
                    }, 1000);
        }
    }
    
    @Override
    public Priority createPriority() {
        return Priority.LOW;
    }
    
    /**
     * AbstractFeedFragment calls this with each state from onHeaderScrollChanged.
     */
    public interface OnHeadViewScrollChangedListener {
        public void onHeaderScrollStateChanged(HeaderScrollState state);
    }
    
    /**
     * UP is the collapse direction, DOWN the expand direction, and STOP means no header animation
     * is running.
     */
    public enum HeaderScrollState {
        UP, DOWN, STOP
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        // Clears the interception container's children when the view is destroyed.
        mInterceptionLayout.removeAllViews();
    }


}
