package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical dividers between the items of a horizontal list: each item but the last gets a gap
 * of the divider size on its right, filled with the divider colour and inset by the top and
 * bottom margins. Built with Builder.
 */
public class VerticalRecycleViewItemDecoration extends RecyclerView.ItemDecoration {
    private int mSize;
    private int mMarginTop;
    private int mMarginBottom;
    private Paint mPaint = new Paint();

    private VerticalRecycleViewItemDecoration(Builder builder) {
        mSize = builder.size;
        mMarginTop = builder.marginTop;
        mMarginBottom = builder.marginBottom;
        mPaint.setColor(builder.color);
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, isLast(view, parent) ? 0 : mSize, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mSize <= 0 || mPaint.getAlpha() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + lp.rightMargin + (int) child.getTranslationX();
            c.drawRect(left, parent.getPaddingTop() + mMarginTop, left + mSize,
                    parent.getHeight() - parent.getPaddingBottom() - mMarginBottom, mPaint);
        }
    }

    public static class Builder {
        private Context context;
        private int color;
        private int size = 1;
        private int marginTop;
        private int marginBottom;

        public Builder(Context context) {
            this.context = context;
        }

        /** Divider colour, given as a colour resource. */
        public Builder color(int colorResId) {
            color = context.getResources().getColor(colorResId);
            return this;
        }

        /** Divider size in pixels. */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        /** Top and bottom margins of the divider in pixels. */
        public Builder margins(int marginTop, int marginBottom) {
            this.marginTop = marginTop;
            this.marginBottom = marginBottom;
            return this;
        }

        /** Builds the decoration. */
        public VerticalRecycleViewItemDecoration build() {
            return new VerticalRecycleViewItemDecoration(this);
        }
    }
}
