/*
 * Lays children out left to right and wraps to a new row when the next child would pass the
 * available width. onMeasure sizes each child and sums the row heights to get the content size.
 * onLayout redoes the wrapping with the final width and records each row's views, height and left
 * offset in the three list fields. It then places children, using the container gravity to align
 * rows and each child's own gravity within its row. Every child must carry
 * FlowLayout.LayoutParams, since both passes cast to that type.
 */
package com.cyvetec.comic.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple flow layout.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {
    /**
     * Default is left (start from API 14) and top.
     */
    private int gravity = (isRtlSupported() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;

    /**
     * Rebuilt on each onLayout. lines, lineHeights and lineOffsets are parallel: entry i of each
     * describes the same row.
     */
    private final List<List<View>> lines = new ArrayList<>();
    private final List<Integer> lineHeights = new ArrayList<>();
    private final List<Integer> lineOffsets = new ArrayList<>();

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return convertLayoutParams(p);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
        try {
            // Only a positive value is applied, so an absent attribute (-1) or 0 keeps the default
            // gravity.
            int index = array.getInt(0, -1);
            if (index > 0) {
                setGravity(index);
            }
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Inner width available to each row.
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int growHeight = getPaddingTop() + getPaddingBottom();

        int growWidth = 0;
        int flowLayoutWidth = 0;
        // height of the current line
        int flowLayoutHeight = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            boolean lastItem = (i == count - 1);
            if (child.getVisibility() == View.GONE) {
                if (lastItem) {
                    flowLayoutWidth = Math.max(flowLayoutWidth, growWidth);
                    growHeight += flowLayoutHeight;
                }
                continue;
            }

            // Its result is replaced by the explicit measure below, which always offers the full
            // inner width rather than the space left on the row.
            measureChildWithMargins(child, widthMeasureSpec, growWidth, heightMeasureSpec, growHeight);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidthMode = View.MeasureSpec.AT_MOST;
            int childWidthSize = width;
            // A MATCH_PARENT child gets the full inner width minus its margins, so it fills a row
            // by itself.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthMode = View.MeasureSpec.EXACTLY;
                childWidthSize -= lp.leftMargin + lp.rightMargin;
            } else if (lp.width >= 0) {
                childWidthMode = View.MeasureSpec.EXACTLY;
                childWidthSize = lp.width;
            }

            int childHeightMode = View.MeasureSpec.AT_MOST;
            int childHeightSize = height;
            // A MATCH_PARENT height falls through to AT_MOST here; it is stretched to the row
            // height later in onLayout.
            if (lp.height >= 0) {
                childHeightMode = View.MeasureSpec.EXACTLY;
                childHeightSize = lp.height;
            } else if (heightMode == View.MeasureSpec.UNSPECIFIED) {
                // Height isn't constrained, so don't try to wrap content.
                childHeightMode = View.MeasureSpec.UNSPECIFIED;
                childHeightSize = 0;
            }

            child.measure(
                    View.MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                    View.MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode));

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // When the child does not fit, the finished row's width and height are folded in and
            // the child starts the next row. Example: with inner width 300 and children 120, 120
            // and 100 wide, the rows are 240 and 100, so the content width is 240 plus padding. A
            // first child wider than 300 closes an empty row of height 0.
            if (growWidth + childWidth > width) {
                flowLayoutWidth = Math.max(flowLayoutWidth, growWidth);
                growWidth = childWidth;
                growHeight += flowLayoutHeight;
                flowLayoutHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                growWidth += childWidth;
                flowLayoutHeight = Math.max(flowLayoutHeight,
                        child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            // The last child closes the open row, whether it is visible or GONE.
            if (lastItem) {
                flowLayoutWidth = Math.max(flowLayoutWidth, growWidth);
                growHeight += flowLayoutHeight;
            }
        }

        flowLayoutWidth += getPaddingLeft() + getPaddingRight();

        // Only an EXACTLY spec overrides the content size. Under AT_MOST or UNSPECIFIED, the row
        // sum plus both paddings is used as is.
        setMeasuredDimension(
                mode != View.MeasureSpec.EXACTLY ? flowLayoutWidth : View.MeasureSpec.getSize(widthMeasureSpec),
                heightMode != View.MeasureSpec.EXACTLY ? growHeight : height);
    }

    @Override
    protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
        lines.clear();
        lineHeights.clear();
        lineOffsets.clear();

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();
        int growHeight = getPaddingTop();

        List<View> lineViews = new ArrayList<>();
        // x is the share of a row's free space placed to its left: 0 for left, 0.5 for centered, 1
        // for right. START and END mask down to LEFT and RIGHT, so they act as left and right in
        // any layout direction.
        float x = 0f;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                x = 0.5f;
                break;
            case Gravity.RIGHT:
                x = 1f;
                break;
        }

        int growWidth = 0;
        int growViewHeight = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.bottomMargin;
            int heightWithMargin = childHeight + lp.topMargin;
            // Same wrap rule as onMeasure, so rows match the measured ones at the same width.
            // Example: a centered row 240 wide in an inner width of 300 gets offset (300 - 240) *
            // 0.5 = 30 plus left padding.
            if (growWidth + childWidth > width) {
                lineHeights.add(growViewHeight);
                lines.add(lineViews);
                lineOffsets.add((int) ((width - growWidth) * x) + getPaddingLeft());

                growHeight += growViewHeight;
                growViewHeight = 0;
                growWidth = 0;
                lineViews = new ArrayList<>();
            }

            growWidth += childWidth;
            growViewHeight = Math.max(growViewHeight, heightWithMargin);
            lineViews.add(child);
        }
        // The open row is always closed after the loop, so lines holds at least one entry even
        // with no visible children.
        lineHeights.add(growViewHeight);
        lines.add(lineViews);
        lineOffsets.add((int) (x * (width - growWidth)) + getPaddingLeft());

        growHeight += growViewHeight;

        int childTop = 0;
        // childTop shifts all rows by the free height. growHeight includes the top padding but not
        // the bottom padding. When the content is taller than the view, the result is negative and
        // moves the rows up.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                childTop = (height - growHeight) / 2;
                break;
            case Gravity.BOTTOM:
                childTop = height - growHeight;
                break;
        }

        int numLines = lines.size();
        int left;
        int top = getPaddingTop();

        for (int line = 0; line < numLines; line++) {
            growViewHeight = lineHeights.get(line);
            lineViews = lines.get(line);
            left = lineOffsets.get(line);

            int numChildren = lineViews.size();
            for (int i = 0; i < numChildren; i++) {
                final View child = lineViews.get(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // A MATCH_PARENT child is measured again to exactly its row height minus its
                // vertical margins, so it stretches to the tallest child in the row.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    int childWidthMode = View.MeasureSpec.AT_MOST;
                    int childWidthSize = width;
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        childWidthMode = View.MeasureSpec.EXACTLY;
                        childWidthSize -= lp.leftMargin + lp.rightMargin;
                    } else if (lp.width >= 0) {
                        childWidthMode = View.MeasureSpec.EXACTLY;
                        childWidthSize = lp.width;
                    }
                    child.measure(
                            View.MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                            View.MeasureSpec.makeMeasureSpec(
                                    growViewHeight - lp.topMargin - lp.bottomMargin, View.MeasureSpec.EXACTLY));
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int layoutVerticalGravity = 0;
                // Only the exact values TOP, CENTER_VERTICAL, CENTER and BOTTOM shift the child. A
                // combination such as BOTTOM|RIGHT, or the default -1, leaves it at the row top.
                // Example: row 50, child 30, no margins, centered gives an offset of 10.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.TOP:
                            break;
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            layoutVerticalGravity = (growViewHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
                            break;
                        case Gravity.BOTTOM:
                            layoutVerticalGravity = (growViewHeight - childHeight - lp.topMargin - lp.bottomMargin);
                            break;
                    }
                }

                child.layout(left + lp.leftMargin, childTop + top + lp.topMargin + layoutVerticalGravity,
                        left + childWidth + lp.leftMargin, childTop + layoutVerticalGravity + top + childHeight + lp.topMargin);
                // Advances by the child's width plus both margins, the same amount the wrap test
                // counted.
                left += childWidth + lp.leftMargin + lp.rightMargin;
            }
            top += growViewHeight;
        }
    }

    protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createDefaultLayoutParams() {
        // Children added without params get MATCH_PARENT both ways, so each takes a full row of
        // its own.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * -1 means no per-child gravity, and the child then sits at the top of its row.
         */
        public int gravity = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                gravity = array.getInt(0, -1);
            } finally {
                array.recycle();
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(int gravity) {
        // Missing horizontal or vertical bits are filled with start (or left) and top before the
        // value is stored and a new layout is requested.
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= isRtlSupported() ? Gravity.START : Gravity.LEFT;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.gravity = gravity;
            requestLayout();
        }
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * API 14 and above count as supporting START gravity here.
     */
    private static boolean isRtlSupported() {
        return Build.VERSION.SDK_INT >= 14;
    }
}
