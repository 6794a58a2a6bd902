/*
 * Arranges the adapter's images as equal cells inside the padding. setAdapter picks the column and
 * row counts and attaches cell views taken from a cache. onMeasure derives the cell size from the
 * offered width and those counts, and onLayout places each child by its index, so both rely on
 * setAdapter having run first. Cell views are reused by position across adapters.
 */
package com.cyvetec.library.ui.view.ninegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvetec.library.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out up to getMaxSize() images of an adapter in a grid of three columns. One image is
 * shown alone at the single-image size and ratio; in fill mode four images make a 2x2 grid. When
 * there are more images than cells, the last cell shows how many more there are.
 */
public class NineGridView extends ViewGroup {
    /**
     * The layout checks for this mode value; with any other ngv_mode value, four images take three
     * columns in two rows, three then one.
     */
    public static final int MODE_FILL = 0;

    private int singleImageSize;
    private float singleImageRatio;
    private int maxImageSize;
    private int gridSpacing;
    private int mode;

    /**
     * Set by setAdapter and read by onMeasure and onLayout. onLayout divides by columnCount, which
     * is non-zero once setAdapter has added cells.
     */
    private int columnCount;
    private int rowCount;
    private int gridWidth;
    private int gridHeight;

    private List<ImageView> imageViews = new ArrayList<>();
    private List<ImageInfo> mImageInfo;
    private NineGridViewAdapter mAdapter;

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridView);
        // Defaults are a 250dp single image, ratio 1.0, 3dp spacing, 9 images and fill mode; the
        // dp values become pixels through the display density.
        singleImageSize = a.getDimensionPixelSize(R.styleable.NineGridView_ngv_singleImageSize, (int) (250 * density));
        singleImageRatio = a.getFloat(R.styleable.NineGridView_ngv_singleImageRatio, 1.0f);
        gridSpacing = a.getDimensionPixelSize(R.styleable.NineGridView_ngv_gridSpacing, (int) (3 * density));
        maxImageSize = a.getInt(R.styleable.NineGridView_ngv_maxSize, 9);
        mode = a.getInt(R.styleable.NineGridView_ngv_mode, MODE_FILL);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        // With no children or no usable width, no child is measured and the height stays 0, so an
        // empty grid takes no vertical space.
        if (count > 0 && totalWidth > 0) {
            if (count == 1) {
                // A single image is capped at the available width: singleImageSize 750, ratio 1.5
                // and totalWidth 1000 give a 750 x 500 cell.
                gridWidth = Math.min(singleImageSize, totalWidth);
                gridHeight = (int) (gridWidth / singleImageRatio);
            } else {
                // The cell is always a third of the width minus two gaps, even with two columns.
                // With totalWidth 1000 and spacing 9, each cell is (1000 - 18) / 3 = 327, and a
                // 2x2 grid is 327 * 2 + 9 = 663 wide plus padding.
                gridWidth = gridHeight = (totalWidth - gridSpacing * 2) / 3;
            }
            // The reported width follows columnCount, so a single image or a 2x2 grid comes out
            // narrower than the width offered.
            width = gridWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            height = gridHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Cells fill row by row: with 3 columns, index 4 is row 1, column 1, at left =
            // gridWidth + gridSpacing + paddingLeft.
            int row = i / columnCount;
            int column = i % columnCount;
            int left = (gridWidth + gridSpacing) * column + getPaddingLeft();
            int top = (gridHeight + gridSpacing) * row + getPaddingTop();
            getChildAt(i).layout(left, top, left + gridWidth, top + gridHeight);
        }
    }

    /** Shows the adapter's images; with none the view is hidden. */
    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        mImageInfo = adapter.getImageInfo();
        removeAllViews();
        if (mImageInfo == null || mImageInfo.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // Images beyond maxImageSize get no cell: 12 images with a maximum of 9 give 9 cells.
        int imageCount = Math.min(mImageInfo.size(), maxImageSize);
        if (imageCount == 1) {
            columnCount = 1;
        } else if (mode == MODE_FILL && imageCount == 4) {
            columnCount = 2;
        } else {
            columnCount = 3;
        }
        // This is ceiling division: 9 images in 3 columns give 3 rows, and 5 images give (5 + 2) /
        // 3 = 2.
        rowCount = (imageCount + columnCount - 1) / columnCount;

        for (int i = 0; i < imageCount; i++) {
            GridImageView imageView = getImageView(i);
            // Only the last cell carries the hidden count, 12 - 9 = 3 in the example. Every other
            // cell is reset to 0 because a reused view may still hold a count from an earlier
            // adapter.
            imageView.setMoreNum(i == imageCount - 1 ? mImageInfo.size() - imageCount : 0);
            addView(imageView);
            mAdapter.onDisplayImage(getContext(), i, imageView, mImageInfo.get(i));
        }
        requestLayout();
    }

    private GridImageView getImageView(final int position) {
        // A reused view keeps its first listener. That listener reads mAdapter and mImageInfo when
        // tapped, so a tap reaches the current adapter with its whole list, including images that
        // have no cell.
        if (position < imageViews.size()) {
            return (GridImageView) imageViews.get(position);
        }
        GridImageView imageView = new GridImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.onItemImageClick(getContext(), NineGridView.this, position, mImageInfo);
            }
        });
        imageViews.add(imageView);
        return imageView;
    }

    public int getMaxSize() {
        return maxImageSize;
    }

    /** A grid cell that can show "+n" over its image for the images left out. */
    private static class GridImageView extends ImageView {
        private int moreNum;
        private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GridImageView(Context context) {
            super(context);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, context.getResources().getDisplayMetrics()));
        }

        void setMoreNum(int moreNum) {
            this.moreNum = moreNum;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (moreNum > 0) {
                canvas.drawColor(0x88000000);
                // Ascent is negative, so this baseline centres the text vertically: height 300,
                // ascent -28 and descent 8 give 150 + 10 = 160.
                float baseY = getHeight() / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
                canvas.drawText("+" + moreNum, getWidth() / 2, baseY, textPaint);
            }
        }
    }
}
