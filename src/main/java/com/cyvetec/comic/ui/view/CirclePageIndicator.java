/*
 * Draws one dot per page of the attached ViewPager, centred across the view, and fills the dot of
 * the page last reported to onPageSelected. setViewPager attaches a pager and moves the listener
 * off any earlier one, so only one pager drives the dots. With no pager, no adapter, or fewer than
 * two pages, nothing is drawn. The measured height comes from the dot diameter plus padding.
 */
package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, centred; the current page's dot is filled white,
 * the others are translucent.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mRadius;
    private Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3 dp in pixels, so 6 px on a density-2 screen.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
        mPaintPage.setColor(0x80FFFFFF);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    /** Dot radius in pixels. */
    public void setRadius(float radius) {
        mRadius = radius;
        // Layout is requested because the measured height depends on the radius.
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // The current item is read here so the right dot is filled before any page change.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    private int getPageCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: radius 6 px with 4 px padding top and bottom gives 12 + 8 + 1 = 21 px;
        // resolveSize keeps this unless the parent's spec limits it.
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 1) {
            return;
        }
        // Dots are spaced at three radii from centre to centre.
        float spacing = mRadius * 3;
        // Example: 5 dots at radius 6 (spacing 18) span 72 px between the outer centres, so on a
        // 200 px view the first centre is at 64 and the last at 136.
        float startX = (getWidth() - spacing * (count - 1)) / 2;
        // Centred vertically inside the padded area.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + spacing * i, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
