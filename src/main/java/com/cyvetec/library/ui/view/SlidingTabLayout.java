/*
 * Draws a scrollable strip of tabs that mirrors a ViewPager, and paints dividers, an underline and
 * a sliding indicator over it. setViewPager registers this view as the pager's page-change
 * listener, and notifyDataSetChanged builds one inflated tab per adapter page through addTab and
 * updateTabStyles. While the pager scrolls, onPageScrolled stores the page index and fractional
 * offset in mCurrentTab and mCurrentPositionOffset; scrollToCurrentTab and onDraw both read these
 * to centre the strip and to slide the indicator. Taps go through setCurrentTab, which moves the
 * pager, restyles the titles and notifies the listener.
 */
package com.cyvetec.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.library.ui.OnTabSelectListener;
import com.cyvetec.library.ui.R;

/**
 * A scrollable row of title tabs bound to a ViewPager: one tab per page, titled by the adapter's
 * getPageTitle. The indicator follows the pager while it scrolls. setCurrentTab and taps on
 * another tab move the pager and report onTabSelect; a tap on the current tab reports
 * onTabReselect.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Values of tl_indicator_style; STYLE_BLOCK lets the indicator fill the height between its top
     * and bottom margins unless a height is given.
     */
    private static final int STYLE_NORMAL = 0;
    private static final int STYLE_BLOCK = 2;

    private Context mContext;
    private ViewPager mViewPager;
    private LinearLayout mTabsContainer;
    /**
     * Page the pager is scrolling from; with mCurrentPositionOffset, a fraction from 0 to 1 toward
     * the next page, it places both the indicator and the scroll position.
     */
    private int mCurrentTab;
    private float mCurrentPositionOffset;
    private OnTabSelectListener mListener;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GradientDrawable mIndicatorDrawable = new GradientDrawable();

    private int mIndicatorStyle;
    private int mIndicatorColor;
    private float mIndicatorHeight;
    private float mIndicatorWidth;
    private boolean mIndicatorWidthEqualTitle;
    private float mIndicatorCornerRadius;
    private float mIndicatorMarginLeft;
    private float mIndicatorMarginTop;
    private float mIndicatorMarginRight;
    private float mIndicatorMarginBottom;
    private int mIndicatorGravity;

    private int mUnderlineColor;
    private float mUnderlineHeight;
    private int mUnderlineGravity;

    private int mDividerColor;
    private float mDividerWidth;
    private float mDividerPadding;

    private int mTextSelectColor;
    private int mTextUnselectColor;
    private float mTextsize;
    private float mTextSelectSize;
    private boolean mTextBold;
    private boolean mTextAllCaps;

    private float mTabPadding;
    private boolean mTabSpaceEqual;
    /**
     * A value of -1 or less means the tabs have no fixed width.
     */
    private float mTabWidth;

    /** Height used when the layout does not fix one. */
    private int mDefaultHeight;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Stretches the tab container to the viewport width, which equal-weight tabs need in order
        // to share the full width.
        setFillViewport(true);
        // A ViewGroup skips its own onDraw unless this is cleared, and onDraw paints the
        // indicator, underline and dividers.
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer);
        // Computed before obtainAttributes, so onMeasure has a 44dp fallback height.
        mDefaultHeight = dp2px(44);
        obtainAttributes(context, attrs);
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
        mIndicatorStyle = ta.getInt(R.styleable.SlidingTabLayout_tl_indicator_style, STYLE_NORMAL);
        mIndicatorColor = ta.getColor(R.styleable.SlidingTabLayout_tl_indicator_color, 0xFFFFC20E);
        // A block indicator defaults to -1, which onDraw resolves to the full height less the
        // margins; other styles default to 2dp.
        mIndicatorHeight = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_height,
                mIndicatorStyle == STYLE_BLOCK ? -1 : dp2px(2));
        // -1 makes indicatorInset return 0, so the indicator spans the whole tab.
        mIndicatorWidth = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_width, -1);
        mIndicatorWidthEqualTitle = ta.getBoolean(R.styleable.SlidingTabLayout_tl_indicator_width_equal_title, false);
        mIndicatorCornerRadius = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_corner_radius, 0);
        mIndicatorMarginLeft = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_margin_left, 0);
        mIndicatorMarginTop = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_margin_top, 0);
        mIndicatorMarginRight = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_margin_right, 0);
        mIndicatorMarginBottom = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_margin_bottom, 0);
        mIndicatorGravity = ta.getInt(R.styleable.SlidingTabLayout_tl_indicator_gravity, Gravity.BOTTOM);

        mUnderlineColor = ta.getColor(R.styleable.SlidingTabLayout_tl_underline_color, 0xFFE5E5E5);
        mUnderlineHeight = ta.getDimension(R.styleable.SlidingTabLayout_tl_underline_height, 0);
        mUnderlineGravity = ta.getInt(R.styleable.SlidingTabLayout_tl_underline_gravity, Gravity.BOTTOM);

        mDividerColor = ta.getColor(R.styleable.SlidingTabLayout_tl_divider_color, 0xFFE5E5E5);
        mDividerWidth = ta.getDimension(R.styleable.SlidingTabLayout_tl_divider_width, 0);
        // Trimmed from both the top and the bottom of each divider line.
        mDividerPadding = ta.getDimension(R.styleable.SlidingTabLayout_tl_divider_padding, dp2px(12));

        mTextSelectColor = ta.getColor(R.styleable.SlidingTabLayout_tl_textSelectColor, 0xFFFFC20E);
        mTextUnselectColor = ta.getColor(R.styleable.SlidingTabLayout_tl_textUnselectColor, 0xFF666666);
        mTextsize = ta.getDimension(R.styleable.SlidingTabLayout_tl_textsize, sp2px(14));
        // Defaults to the normal text size, so the selected title changes size only when this
        // attribute is set.
        mTextSelectSize = ta.getDimension(R.styleable.SlidingTabLayout_tl_textSelectSize, mTextsize);
        mTextBold = ta.getBoolean(R.styleable.SlidingTabLayout_tl_textBold, false);
        mTextAllCaps = ta.getBoolean(R.styleable.SlidingTabLayout_tl_textAllCaps, false);

        mTabSpaceEqual = ta.getBoolean(R.styleable.SlidingTabLayout_tl_tab_space_equal, false);
        mTabWidth = ta.getDimension(R.styleable.SlidingTabLayout_tl_tab_width, -1);
        // Must follow the reads of mTabSpaceEqual and mTabWidth: weighted or fixed-width tabs
        // default to no padding, wrap-content tabs to 12dp on each side.
        mTabPadding = ta.getDimension(R.styleable.SlidingTabLayout_tl_tab_padding,
                mTabSpaceEqual || mTabWidth > 0 ? 0 : dp2px(12));
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content and unspecified heights become exactly the default height plus vertical
        // padding; for example, at density 2 with no padding the strip measures 88px.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mDefaultHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Binds the tabs to the pager, whose adapter must already be set. */
    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        // Detaching from a previous pager keeps its page callbacks from moving this strip as well.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = vp;
        mViewPager.addOnPageChangeListener(this);
        // Starts the scroll state at the pager's page, so scrollToCurrentTab and onDraw begin at
        // the right tab.
        mCurrentTab = mViewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's pages and titles. */
    public void notifyDataSetChanged() {
        // Cleared first, so without a pager or adapter the strip is left empty.
        mTabsContainer.removeAllViews();
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The tab layout must contain a TextView with id tv_tab_title, which addTab and every
            // styling method look up.
            View tabView = View.inflate(mContext, R.layout.layout_tab, null);
            addTab(i, getPageTitle(i), tabView);
        }
        // Runs once all tabs exist, because it loops over the container's children.
        updateTabStyles();
    }

    /**
     * Re-reads the page titles into the existing tabs; rebuilds the tabs if the page count
     * changed.
     */
    public void refreshTabs() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        // A different page count forces a full rebuild; otherwise only the texts change, and the
        // existing views and their click listeners are kept.
        if (mViewPager.getAdapter().getCount() != mTabsContainer.getChildCount()) {
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView title = (TextView) mTabsContainer.getChildAt(i).findViewById(R.id.tv_tab_title);
            title.setText(getPageTitle(i));
        }
        // Applied again because setText replaced any upper-cased text and selection styling must
        // match the new titles.
        updateTabStyles();
    }

    private String getPageTitle(int position) {
        CharSequence title = mViewPager.getAdapter().getPageTitle(position);
        // A null page title becomes an empty string.
        return title == null ? "" : title.toString();
    }

    private void addTab(int position, String title, View tabView) {
        TextView titleView = (TextView) tabView.findViewById(R.id.tv_tab_title);
        titleView.setText(title);
        // The click handler reads the index from this tag.
        tabView.setTag(position);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Compares with the pager's page rather than mCurrentTab, which follows scrolling
                // and may point to the page being scrolled from.
                if (mViewPager.getCurrentItem() != position) {
                    setCurrentTab(position);
                } else if (mListener != null) {
                    mListener.onTabReselect(position);
                }
            }
        });
        LinearLayout.LayoutParams lp;
        // A fixed width wins over equal spacing, and equal spacing wins over wrapping the title.
        if (mTabWidth > 0) {
            lp = new LinearLayout.LayoutParams((int) mTabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (mTabSpaceEqual) {
            // Zero width with weight 1 splits the container width evenly between tabs.
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        } else {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mTabsContainer.addView(tabView, position, lp);
    }

    /** Applies width, padding and text style to every tab, then marks the current one. */
    public void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tabView = mTabsContainer.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            // Only a fixed width rewrites the params here, which is how setTabWidthWidthPix
            // converts tabs built with weight or wrap-content params.
            if (mTabWidth > 0) {
                lp.width = (int) mTabWidth;
                lp.weight = 0;
            }
            tabView.setLayoutParams(lp);
            tabView.setPadding((int) mTabPadding, 0, (int) mTabPadding, 0);
            TextView title = (TextView) tabView.findViewById(R.id.tv_tab_title);
            if (mTextAllCaps) {
                // Upper-cases whatever text the tab holds now; refreshTabs sets fresh text before
                // calling this again.
                title.setText(title.getText().toString().toUpperCase());
            }
        }
        updateTabSelection();
    }

    /** Marks the pager's current page (or the current tab, without a pager) as selected. */
    public void updateTabSelection() {
        // The pager's page is preferred over mCurrentTab because the latter follows scrolling.
        updateTabSelection(mViewPager != null ? mViewPager.getCurrentItem() : mCurrentTab);
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            // Only the tab at the given position is styled as selected; an out-of-range position
            // leaves every tab unselected.
            boolean isSelect = i == position;
            TextView title = (TextView) mTabsContainer.getChildAt(i).findViewById(R.id.tv_tab_title);
            title.setTextColor(isSelect ? mTextSelectColor : mTextUnselectColor);
            // Sizes are set in pixels because they were read as dimensions in obtainAttributes.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSelect ? mTextSelectSize : mTextsize);
            // Bold applies only to the selected title and only when mTextBold is set.
            title.setTypeface(mTextBold && isSelect ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /** Fixed width of every tab in pixels. */
    public void setTabWidthWidthPix(int tabWidth) {
        mTabWidth = tabWidth;
        // Padding is cleared so the fixed width holds the title alone.
        mTabPadding = 0;
        updateTabStyles();
    }

    /** Moves the pager to the tab and reports it through onTabSelect. */
    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        // Resetting the offset places the indicator exactly on the new tab at the next draw,
        // before any pager scroll callback arrives.
        mCurrentPositionOffset = 0;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(currentTab);
        }
        // Restyles at once, and this also works when no pager is bound.
        updateTabSelection(currentTab);
        invalidate();
        if (mListener != null) {
            mListener.onTabSelect(currentTab);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /** Scrolls the strip so the current tab, moved on by the pager's offset, is centred. */
    public void scrollToCurrentTab() {
        // Does nothing without tabs, with an index past the last tab, or before the view has a
        // width.
        if (mTabsContainer.getChildCount() <= 0 || mCurrentTab >= mTabsContainer.getChildCount() || getWidth() <= 0) {
            return;
        }
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        // Example: tab left 300, width 100, offset 0.5 gives offset 50; with a 400px inner width
        // the centring term is (400 - 100) / 2 = 150, so newScrollX = 300 + 50 - 150 = 200.
        int offset = (int) (mCurrentPositionOffset * tab.getWidth());
        int newScrollX = tab.getLeft() + offset - (getWidth() - getPaddingLeft() - getPaddingRight() - tab.getWidth()) / 2;
        // Clamping at 0 stops the first tabs from being pulled past the left edge.
        scrollTo(Math.max(newScrollX, 0), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the pair on screen, and positionOffset is how far the pager
        // has moved toward position + 1.
        mCurrentTab = position;
        mCurrentPositionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Title styling changes only when a page is selected, not on every scroll frame.
        updateTabSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = mTabsContainer.getChildCount();
        // Skips drawing in the layout editor and when there are no tabs.
        if (isInEditMode() || tabCount <= 0) {
            return;
        }
        int height = getHeight();
        int paddingLeft = getPaddingLeft();

        if (mDividerWidth > 0) {
            mPaint.setColor(mDividerColor);
            mPaint.setStrokeWidth(mDividerWidth);
            // Draws one divider after each tab except the last; x adds paddingLeft because the tab
            // coordinates are relative to the container.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = mTabsContainer.getChildAt(i);
                canvas.drawLine(paddingLeft + tab.getRight(), mDividerPadding, paddingLeft + tab.getRight(), height - mDividerPadding, mPaint);
            }
        }

        if (mUnderlineHeight > 0) {
            mPaint.setColor(mUnderlineColor);
            // BOTTOM puts the underline at the bottom edge; any other gravity puts it at the top.
            float top = mUnderlineGravity == Gravity.BOTTOM ? height - mUnderlineHeight : 0;
            // Spans the whole container width, so it scrolls along with the tabs.
            canvas.drawRect(paddingLeft, top, mTabsContainer.getWidth() + paddingLeft, top + mUnderlineHeight, mPaint);
        }

        if (mCurrentTab < 0 || mCurrentTab >= tabCount) {
            return;
        }
        // Between two pages the indicator lies between the two tabs by the pager's offset.
        View current = mTabsContainer.getChildAt(mCurrentTab);
        float left = current.getLeft();
        float right = current.getRight();
        float inset = indicatorInset(current);
        // Example: current tab 0 to 100, next tab 100 to 250, offset 0.4 gives left 40 and right
        // 100 + 0.4 * 150 = 160.
        if (mCurrentPositionOffset > 0 && mCurrentTab < tabCount - 1) {
            View next = mTabsContainer.getChildAt(mCurrentTab + 1);
            left = left + mCurrentPositionOffset * (next.getLeft() - left);
            right = right + mCurrentPositionOffset * (next.getRight() - right);
            // The inset is blended too, so a title-wide indicator changes width smoothly between
            // titles of different lengths.
            inset = inset + mCurrentPositionOffset * (indicatorInset(next) - inset);
        }
        // The inset narrows both sides equally, and the margins then move each edge inward.
        left += paddingLeft + inset + mIndicatorMarginLeft;
        right += paddingLeft - inset - mIndicatorMarginRight;

        float indicatorHeight = mIndicatorHeight;
        int top;
        // Example for a block: view height 88, top and bottom margins 8 each and height -1 give
        // height 72 drawn from y = 8.
        if (mIndicatorStyle == STYLE_BLOCK) {
            if (indicatorHeight < 0) {
                indicatorHeight = height - mIndicatorMarginTop - mIndicatorMarginBottom;
            }
            top = (int) mIndicatorMarginTop;
        } else {
            // Otherwise the indicator sits below the top margin for TOP gravity, or above the
            // bottom margin; for example height 88 and indicator 2 with no margin gives top 86.
            top = mIndicatorGravity == Gravity.TOP ? (int) mIndicatorMarginTop
                    : (int) (height - indicatorHeight - mIndicatorMarginBottom);
        }
        // A zero or negative height draws no indicator.
        if (indicatorHeight > 0) {
            mIndicatorDrawable.setColor(mIndicatorColor);
            mIndicatorDrawable.setCornerRadius(mIndicatorCornerRadius);
            mIndicatorDrawable.setBounds((int) left, top, (int) right, top + (int) indicatorHeight);
            mIndicatorDrawable.draw(canvas);
        }
    }

    /** Space left on each side of a tab by a fixed or title-wide indicator. */
    private float indicatorInset(View tab) {
        // Measures the text at the title's current pixel size; for example, a 200px tab with an
        // 80px title leaves 60px on each side.
        if (mIndicatorWidthEqualTitle) {
            TextView title = (TextView) tab.findViewById(R.id.tv_tab_title);
            mTextPaint.setTextSize(title.getTextSize());
            return (tab.getWidth() - mTextPaint.measureText(title.getText().toString())) / 2;
        }
        // A fixed width wider than the tab gives a negative inset, so the indicator reaches past
        // the tab's edges.
        if (mIndicatorWidth >= 0) {
            return (tab.getWidth() - mIndicatorWidth) / 2;
        }
        // No inset means the indicator spans the full tab.
        return 0;
    }

    private int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; sp2px does the same with the
        // font-scaled density.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int sp2px(float sp) {
        return (int) (sp * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
