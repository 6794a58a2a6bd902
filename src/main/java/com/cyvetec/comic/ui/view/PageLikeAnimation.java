package com.cyvetec.comic.ui.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The "pop" of a like icon: it grows from its size to peakScale, shrinks to dipScale, then
 * settles at endScale, about its centre, each step taking a third of the time.
 */
public class PageLikeAnimation extends Animation {
    private static final long DURATION = 450;

    private float mPeakScale;
    private float mDipScale;
    private float mEndScale;
    private float mPivotX;
    private float mPivotY;

    /**
     * @param fillAfter whether the view keeps the last frame once the animation ends
     */
    public PageLikeAnimation(boolean fillAfter, float peakScale, float dipScale, float endScale) {
        mPeakScale = peakScale;
        mDipScale = dipScale;
        mEndScale = endScale;
        setFillAfter(fillAfter);
        setDuration(DURATION);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mPivotX = width / 2f;
        mPivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float scale;
        if (interpolatedTime < 1f / 3) {
            scale = 1f + (mPeakScale - 1f) * interpolatedTime * 3;
        } else if (interpolatedTime < 2f / 3) {
            scale = mPeakScale + (mDipScale - mPeakScale) * (interpolatedTime * 3 - 1);
        } else {
            scale = mDipScale + (mEndScale - mDipScale) * (interpolatedTime * 3 - 2);
        }
        t.getMatrix().setScale(scale, scale, mPivotX, mPivotY);
    }
}
