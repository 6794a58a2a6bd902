/*
 * Turns a horizontally scrolling RecyclerView into a pager. When the finger lifts, it snaps to a
 * page start computed from the running scroll offset, the page width and a slop of one tenth of a
 * page. setPageConfig must run before setAdapter, because setAdapter derives the page count from
 * the item count and the rows and columns per page. onScrolled adds every dx to the offset, and
 * also to the drag distance while a finger drag is in progress. onTouchEvent uses the drag
 * distance on ACTION_UP and posts the corrective smoothScrollBy.
 */
package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PageRecyclerView extends RecyclerView {
    private Context context = null;
    /**
     * Its sign gives the drag direction: it is negative when the content was scrolled back toward
     * earlier pages.
     */
    private float dragDistance = 0.f;
    /**
     * Horizontal pixels scrolled since the last setPageConfig, summed from the dx values passed to
     * onScrolled.
     */
    int scrollOffset = 0;
    private int columnCount = 1;//列数
    private int rowCount = 1;//行数
    private int itemCount;//item个数
    private int pageCount = 0;
    private int currentPage = 1;

    /**
     * 滑动状态
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private int pageSlop;   //页上下分界，页面大小的1/10
    int pageSize = 0;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 根据页面的数据更新分页所需的配置
     * @param columnCount  页面的列数
     * @param rowCount 页面的行数
     * @param contentCount 内容数量
     * @param pageSize 页面的大小
     */
    public void setPageConfig(int columnCount, int rowCount, int contentCount, int pageSize){
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.itemCount = contentCount;
        this.pageSize = pageSize;
        // For example, a pageSize of 1080 gives a pageSlop of 108.
        pageSlop = this.pageSize / 10;
        dragDistance = 0.f;
        scrollOffset = 0;
    }

    private void init(Context context) {
        this.context = context;
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        updatePageCount();
    }

    /**
     * 根据内容数量和行列数更新页数
     */
    private void updatePageCount() {
        // For example, 10 items in a grid of 2 columns by 3 rows gives ceil(10/6) = 2 pages.
        int newPageCount = (int) Math.ceil((double) itemCount / (columnCount * rowCount));
        if (newPageCount!=pageCount){
            // 当数据由多变少时, 维护当前页码为新pageCount.
            if (newPageCount < pageCount && currentPage == pageCount) {
                currentPage = newPageCount;
                // Scrolls back exactly one page width. The scroll is posted, so it runs on a later
                // main-thread turn after setAdapter returns.
                post(new Runnable() {
                    @Override
                    public void run() {
                        PageRecyclerView.this.smoothScrollBy(-pageSize, 0);
                    }
                });
            }
            pageCount = newPageCount;
        }
    }

    @Override
    public void onScrollStateChanged(int newState) {
        // Mirrors the RecyclerView scroll state so onScrolled can tell finger drags apart from
        // flings and programmatic scrolls.
        switch (newState) {
            case SCROLL_STATE_IDLE:
                scrollState = SCROLL_STATE_IDLE;
                break;
            case SCROLL_STATE_DRAGGING:
                scrollState = SCROLL_STATE_DRAGGING;
                break;
            case SCROLL_STATE_SETTLING:
                scrollState = SCROLL_STATE_SETTLING;
                break;
        }
        super.onScrollStateChanged(newState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                //平移距离不为0时，按平移方向定位到目标页
                if (dragDistance != 0) {//设置滑动状态
                    scrollState = SCROLL_STATE_IDLE;
                    int scrollNum;//要滑动到的页码
                    // Backward case, with pageSize 1000 and slop 100. An offset of 1950 gives page
                    // ceil(1.95) = 2, and 2000 - 1950 = 50 < 100, so the target is page 3 with a
                    // scroll of +50. An offset of 1500 leaves 500, so the target is page 2 with a
                    // scroll of -500.
                    if (dragDistance < 0) {
                        //以一页作为位移单位，向上取页数
                        currentPage = ((int) Math.ceil((double) scrollOffset / pageSize));
                        if ((currentPage * pageSize - scrollOffset) < pageSlop)
                            scrollNum = currentPage + 1;
                        else
                            scrollNum = currentPage;
                    } else {
                        // scrollOffset / pageSize is integer division, so the ceil has no effect
                        // and this is floor + 1. Forward case: offset 1050 gives page 2, and 50 <
                        // 100, so the scroll is -50 back to page 2. Offset 1400 targets page 3,
                        // with a scroll of +600, unless page 2 is the last.
                        currentPage = ((int) Math.ceil(scrollOffset / pageSize)) + 1;
                        // Clamps when the offset already lies past the start of the last page.
                        if (currentPage > pageCount) {
                            scrollNum = pageCount;
                        } else {
                            scrollNum = (int) (Math.ceil(scrollOffset / pageSize)) + 1;
                            if ((scrollOffset - (scrollNum - 1) * pageSize) < pageSlop)
                                scrollNum = currentPage;
                            else {
                                if (currentPage == pageCount)
                                    scrollNum = pageCount;
                                else
                                    scrollNum = currentPage + 1;
                            }
                        }
                    }
                    final int finalScrollNum = scrollNum;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Page n starts at (n-1) * pageSize, so this delta brings the offset
                            // exactly to that start.
                            PageRecyclerView.this.smoothScrollBy((finalScrollNum - 1) * pageSize - scrollOffset, 0);
                        }
                    });
                    // Reset so that a later tap without a drag does not snap again.
                    dragDistance = 0;
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Counted for every scroll, including the posted snap scrolls, so the offset keeps
        // matching the real position.
        scrollOffset += dx;
        if (scrollState == SCROLL_STATE_DRAGGING) {
            dragDistance += dx;
        }
        super.onScrolled(dx, dy);
    }
}
