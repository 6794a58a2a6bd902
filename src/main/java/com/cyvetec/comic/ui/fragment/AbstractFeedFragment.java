/*
 * Base for feed screens that lists feeds in an ObservableRecyclerView under a SwipeRefreshLayout
 * and keeps the list's content view lined up with the toolbar that the parent class slides as a
 * header. Header animations end in onHeaderScrollChanged, which passes the state to an optional
 * listener; onHeaderScrollStateChanged is the other side of that link and moves the list between
 * positions 0 and 1 and shifts the content view by the toolbar height. Feed pages are read and
 * written on DatabaseExecutor, and read results come back to the caller on the main thread.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.cyvetec.comic.R;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.listener.IFeedFragment;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Feed流Fragment
 * 1、包含RecyclerView+SwipeRefreshLayout，Observable接口，Toolbar渐变等连贯变化之间的接口
 * 2、Feed流的分页查询、刷新、下拉统一处理，本地缓存等
 */
public abstract class AbstractFeedFragment extends AbstractHeaderScrollFragment implements IFeedFragment {

    /**
     * Assigned through setToolbar and returned by getToolbar, so the parent uses it as the sliding
     * header; its height also sets the content shift in hideHeader and the settle range in
     * onScrollStopped.
     */
    protected Toolbar toolbar;
    /**
     * Optional view that is translated by the same amount as the toolbar; each place that moves it
     * checks it for null first.
     */
    protected View contentView;
    /**
     * Not assigned in this class; while it is null, getScrollableView returns null, the parent's
     * dispatchScrollState does nothing and onHeaderScrollStateChanged returns early.
     */
    protected ObservableRecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout swipeRefreshLayout;
    
    protected boolean refreshPending;
    
    /**
     * Receives each state that onHeaderScrollChanged reports when a header animation ends; null
     * means nobody is told.
     */
    protected OnHeadViewScrollChangedListener headViewScrollListener;
    /**
     * Set only when an UP state arrives while layoutManager.findFirstVisibleItemPosition() returns
     * 0. The next DOWN state clears it and calls recyclerView.scrollVerticallyToPosition(0), so the
     * scrolls to 1 and to 0 come in pairs.
     */
    protected boolean scrolledToTop = false;
    /**
     * Starts true, so onHeaderScrollStateChanged does nothing until a subclass sets this to false.
     */
    protected boolean scrollLocked = true;
    
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
    
    @Override
    public View getContentView() {
        return contentView;
    }
    
    @Override
    public int getLayoutId() {
        // The parent inflates this layout in onCreateView.
        return R.layout.fragment_swipe_refresh;
    }
    
    @Override
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }
    
    @Override
    public View getToolbar() {
        return toolbar;
    }
    
    @Override
    public Scrollable getScrollableView() {
        return recyclerView;
    }
    
    @Override
    public View getRefreshLayout() {
        return swipeRefreshLayout;
    }
    
    @Override
    public void refreshData() {
        // Chooses the item by header state: with an expanded header it scrolls to position 0,
        // otherwise to position 1.
        boolean expanded = isHeaderExpanded();
        UIUtil.scrollToPosition(recyclerView, layoutManager, expanded ? 0 : 1);
    }
    
    @Override
    public void startRefreshing() {
        if (getRefreshLayout() instanceof SwipeRefreshLayout) {
            final SwipeRefreshLayout srl = (SwipeRefreshLayout) getRefreshLayout();
            srl.post(new Runnable() {
                        @Override
                        public void run() {
                            srl.setRefreshing(true);
                        }
                    });
        }
    }
    
    @Override
    public void stopRefreshingDelayed() {
        // Stops the spinner after 1000 ms.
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
    
    /**
     * UP keeps item 0 off screen by scrolling to item 1, and pushes the content up if the header
     * has finished collapsing. DOWN undoes the scroll to 1 and resets the content if the header is
     * fully expanded. Any other state re-syncs the content with the header.
     */
    @Override
    public void onHeaderScrollStateChanged(HeaderScrollState headerScrollState) {
        if (scrollLocked || recyclerView == null) {
            return;
        } 
        if (headerScrollState == HeaderScrollState.UP) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItem == 0) {
                scrolledToTop = true;
                recyclerView.scrollVerticallyToPosition(1);
            }
            if (isHeaderCollapsed()) {
                hideHeader();
            }
        } else if (headerScrollState == HeaderScrollState.DOWN) {
            if (scrolledToTop) {
                scrolledToTop = false;
                recyclerView.scrollVerticallyToPosition(0);
            }
            if (isHeaderExpanded()) {
                setupInterception();
            }
        } else {
            setupHeaderView();
        }
    }
    
    public void setOnHeadViewScrollChangedListener(OnHeadViewScrollChangedListener scrollListener) {
        this.headViewScrollListener = scrollListener;
    }
    
    /**
     * The parent calls this from onAnimationEnd after the header has reached its target, so
     * listeners only ever get UP or DOWN.
     */
    @Override
    public void onHeaderScrollChanged(HeaderScrollState headerScrollState) {
        super.onHeaderScrollChanged(headerScrollState);
        if (headViewScrollListener != null) {
            headViewScrollListener.onHeaderScrollStateChanged(headerScrollState);
        }
    }
    
    /**
     * The parent calls this when the header is already at its target and no animation is running.
     * If the list is partway through the toolbar band, for example scrollY 30 with a 56 px
     * toolbar, the toolbar and content slide back to translation 0 over 200 ms.
     */
    @Override
    public void onScrollStopped() {
        super.onScrollStopped();
        if (toolbar != null && scrollY > 0 && scrollY < toolbar.getHeight()) {
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(toolbar), 0).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translationY = (Float) animation.getAnimatedValue();
                            ViewHelper.setTranslationY(toolbar, translationY);
                            if (getContentView() != null) {
                                ViewHelper.setTranslationY(getContentView(), translationY);
                            }
                        }
                    });
            animator.start();
        }
    }
    
    /**
     * Syncs the content with the header's end state. A header stopped partway, which is neither
     * expanded nor collapsed, leaves the content where it is.
     */
    public void setupHeaderView() {
        if (isHeaderExpanded()) {
            setupInterception();
        } else if (isHeaderCollapsed()) {
            hideHeader();
        }
    }
    
    /**
     * Puts the content back at translation 0 to match a fully expanded header.
     */
    private void setupInterception() {
        if (getContentView() != null) {
            ViewHelper.setTranslationY(getContentView(), 0);
        }
    }
    
    /**
     * Moves the content up by the toolbar height, for example -56 for a 56 px toolbar, to match a
     * collapsed header.
     */
    private void hideHeader() {
        if (getContentView() != null && toolbar != null) {
            ViewHelper.setTranslationY(getContentView(), -toolbar.getHeight());
        }
    }
    
    /**
     * Returns without queuing any work when resultCallback is null. The query gets the current
     * user id from UserUtil together with offset.
     */
    protected void queryFeeds(final int offset, final boolean loadMore, final OnResultCallback<List<Feed>> resultCallback) {
        if (resultCallback == null) {
            return;
        }
        // Reads one page of DB.DEFAULT_PAGE_SIZE feeds from offset off the calling thread, then
        // delivers the list on the main thread.
        DatabaseExecutor.execute(new Runnable() {
                    public void run() {
                        final List<Feed> feeds = 
                            DB.queryFeeds(UserUtil.getUserId(), offset, DB.DEFAULT_PAGE_SIZE);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        resultCallback.onResult(feeds);
                                    }
                                });
                    }
                });
    }
    
    /**
     * Queues the write on DatabaseExecutor with the current user id. The list is cast to
     * ArrayList, so callers must pass an ArrayList or the cast fails on the executor thread.
     */
    protected void saveFeeds(final int offset, final boolean loadMore, final List<Feed> feeds) {
        DatabaseExecutor.execute(new Runnable() {
                    public void run() {
                        DB.saveFeeds(UserUtil.getUserId(), (ArrayList<Feed>) feeds);
                    }
                });
    }
    
}
