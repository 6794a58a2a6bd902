/*
 * Draws a progress arc over the view's background, its sweep being progress over max of a full
 * circle. Each setter stores its value and calls invalidate, so onDraw recomputes the ring from
 * the current fields.
 */
package com.cyvetec.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with progress / max, drawn over the view's
 * background (e.g. a status icon).
 */
public class CircularProgressBar extends View {
    private int mMax = 100;
    private int mProgress;
    private int mPrimaryColor = 0xFFFFC20E;
    private int mCircleWidth;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default stroke of 3dp, rounded to the nearest pixel.
        mCircleWidth = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 40dp square; resolveSize lets an exact or smaller parent limit win.
        int defaultSize = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setPrimaryColor(int color) {
        mPrimaryColor = color;
        invalidate();
    }

    public void setCircleWidth(int width) {
        mCircleWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while max or progress is zero or below, which also keeps the division
        // by mMax from seeing zero.
        if (mMax <= 0 || mProgress <= 0) {
            return;
        }
        // Shrinking the square by the stroke width keeps the stroke, which is centred on the
        // oval's edge, inside the view.
        float size = Math.min(getWidth(), getHeight()) - mCircleWidth;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left, top, left + size, top + size);
        mPaint.setColor(mPrimaryColor);
        mPaint.setStrokeWidth(mCircleWidth);
        // Progress is capped at max; e.g. 25 of 100 sweeps 90 degrees clockwise from -90, the top.
        canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
    }
}
