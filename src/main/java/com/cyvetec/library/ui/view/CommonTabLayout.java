/*
 * Holds one horizontal LinearLayout child into which a view is inflated per CustomTabEntity, and
 * paints dividers, an underline and the selected-tab indicator over it in dispatchDraw. Styling
 * comes from XML attributes read once in the constructor. setTabData copies the entities and calls
 * notifyDataSetChanged, which rebuilds and restyles every tab view. The selection lives in
 * mCurrentTab, which updateTabSelection, showFragment and dispatchDraw all read. When fragments
 * are supplied, all of them are added hidden to one container and only the current one is shown on
 * each selection.
 */
package com.cyvetec.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.library.ui.CustomTabEntity;
import com.cyvetec.library.ui.OnTabSelectListener;
import com.cyvetec.library.ui.R;

import java.util.ArrayList;

/**
 * A row of tabs, each an icon and a title, without a ViewPager (a bottom tab bar). The current
 * tab is drawn in the selected colour and icon, with an optional indicator, underline and
 * dividers. A tab can carry a small dot (showDot/hideDot).
 * <p>
 * setCurrentTab, whether called by code or by a tap on another tab, reports the tab to
 * OnTabSelectListener.onTabSelect; a tap on the current tab goes to onTabReselect.
 */
public class CommonTabLayout extends FrameLayout {
    /**
     * Indicator shapes: a bar, a triangle rising from the bottom edge, or a block drawn behind the
     * tab.
     */
    private static final int STYLE_NORMAL = 0;
    private static final int STYLE_TRIANGLE = 1;
    private static final int STYLE_BLOCK = 2;

    private Context mContext;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private LinearLayout mTabsContainer;
    /**
     * Starts at 0 and is not range-checked on assignment, so showFragment and dispatchDraw check
     * it themselves.
     */
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    /** Fragments shown and hidden by the layout itself, when setTabData was given some. */
    private FragmentManager mFragmentManager;
    private int mContainerViewId;
    private ArrayList<Fragment> mFragments;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mTrianglePath = new Path();
    /**
     * Reused for every draw of the bar and block; only colour, corner radius and bounds change.
     */
    private GradientDrawable mIndicatorDrawable = new GradientDrawable();

    private int mIndicatorStyle;
    private int mIndicatorColor;
    /**
     * Defaults to 4dp for the triangle, -1 for the block (meaning fill the height) and 0 for the
     * normal bar, which draws nothing until a height is set.
     */
    private float mIndicatorHeight;
    /**
     * Negative means no fixed width: the bar and block span the whole tab and the triangle uses
     * 10dp.
     */
    private float mIndicatorWidth;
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
    private boolean mTextBold;
    private boolean mTextAllCaps;

    private boolean mIconVisible;
    private int mIconGravity;
    private float mIconWidth;
    private float mIconHeight;
    private float mIconMargin;

    private float mTabPadding;
    private boolean mTabSpaceEqual;
    private float mTabWidth;

    private int mDotColor;
    private float mDotDiameter;
    private float mDotMarginLeft;
    private float mDotMarginTop;

    /** Height used when the layout does not fix one. */
    private int mDefaultHeight;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setWillNotDraw(false);
        // With clipping off, children may draw outside their own bounds and into the padding.
        setClipChildren(false);
        setClipToPadding(false);
        mTabsContainer = new LinearLayout(context);
        // Tab views' coordinates are relative to this container, which is why dispatchDraw adds
        // getPaddingLeft.
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDefaultHeight = dp2px(50);
        obtainAttributes(context, attrs);
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTabLayout);
        mIndicatorStyle = ta.getInt(R.styleable.CommonTabLayout_tl_indicator_style, STYLE_NORMAL);
        mIndicatorColor = ta.getColor(R.styleable.CommonTabLayout_tl_indicator_color, 0xFFFFC20E);
        // A bottom bar shows no indicator unless the layout asks for one.
        mIndicatorHeight = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_height,
                mIndicatorStyle == STYLE_TRIANGLE ? dp2px(4) : (mIndicatorStyle == STYLE_BLOCK ? -1 : 0));
        // The -1 default marks no fixed width; dispatchDraw treats only values of 0 or more as a
        // width.
        mIndicatorWidth = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_width, -1);
        mIndicatorCornerRadius = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_corner_radius, 0);
        mIndicatorMarginLeft = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_margin_left, 0);
        mIndicatorMarginTop = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_margin_top, 0);
        mIndicatorMarginRight = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_margin_right, 0);
        mIndicatorMarginBottom = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_margin_bottom, 0);
        mIndicatorGravity = ta.getInt(R.styleable.CommonTabLayout_tl_indicator_gravity, Gravity.BOTTOM);

        mUnderlineColor = ta.getColor(R.styleable.CommonTabLayout_tl_underline_color, 0xFFE5E5E5);
        mUnderlineHeight = ta.getDimension(R.styleable.CommonTabLayout_tl_underline_height, 0);
        mUnderlineGravity = ta.getInt(R.styleable.CommonTabLayout_tl_underline_gravity, Gravity.TOP);

        mDividerColor = ta.getColor(R.styleable.CommonTabLayout_tl_divider_color, 0xFFE5E5E5);
        mDividerWidth = ta.getDimension(R.styleable.CommonTabLayout_tl_divider_width, 0);
        mDividerPadding = ta.getDimension(R.styleable.CommonTabLayout_tl_divider_padding, dp2px(12));

        mTextSelectColor = ta.getColor(R.styleable.CommonTabLayout_tl_textSelectColor, 0xFFFFC20E);
        mTextUnselectColor = ta.getColor(R.styleable.CommonTabLayout_tl_textUnselectColor, 0xFF999999);
        mTextsize = ta.getDimension(R.styleable.CommonTabLayout_tl_textsize, sp2px(11));
        mTextBold = ta.getBoolean(R.styleable.CommonTabLayout_tl_textBold, false);
        mTextAllCaps = ta.getBoolean(R.styleable.CommonTabLayout_tl_textAllCaps, false);

        mIconVisible = ta.getBoolean(R.styleable.CommonTabLayout_tl_iconVisible, true);
        mIconGravity = ta.getInt(R.styleable.CommonTabLayout_tl_iconGravity, Gravity.TOP);
        mIconWidth = ta.getDimension(R.styleable.CommonTabLayout_tl_iconWidth, 0);
        mIconHeight = ta.getDimension(R.styleable.CommonTabLayout_tl_iconHeight, 0);
        mIconMargin = ta.getDimension(R.styleable.CommonTabLayout_tl_iconMargin, dp2px(2));

        mTabSpaceEqual = ta.getBoolean(R.styleable.CommonTabLayout_tl_tab_space_equal, true);
        mTabWidth = ta.getDimension(R.styleable.CommonTabLayout_tl_tab_width, -1);
        // Padding defaults to 0 when tabs share space equally or have a fixed width, otherwise to
        // 10dp.
        mTabPadding = ta.getDimension(R.styleable.CommonTabLayout_tl_tab_padding,
                mTabSpaceEqual || mTabWidth > 0 ? 0 : dp2px(10));

        mDotColor = ta.getColor(R.styleable.CommonTabLayout_tl_dot_color, 0xFFF43530);
        mDotDiameter = ta.getDimension(R.styleable.CommonTabLayout_tl_dot_diameter, dp2px(6));
        mDotMarginLeft = ta.getDimension(R.styleable.CommonTabLayout_tl_dot_margin_left, 0);
        mDotMarginTop = ta.getDimension(R.styleable.CommonTabLayout_tl_dot_margin_top, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any mode other than EXACTLY becomes an exact height of mDefaultHeight plus vertical
        // padding; e.g. at density 2 with no padding, 100px.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mDefaultHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        if (tabEntities == null || tabEntities.size() == 0) {
            // An empty tab list is refused with an exception rather than left as a bare bar.
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        mTabEntities.clear();
        mTabEntities.addAll(tabEntities);
        notifyDataSetChanged();
    }

    /**
     * Also binds the tabs to fragments in containerViewId. With an empty list the caller shows
     * its own fragments from onTabSelect.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        // Each fragment is added to the container and hidden in a single transaction; showFragment
        // then reveals only the current one.
        if (fragments != null && fragments.size() > 0) {
            mFragmentManager = fa.getSupportFragmentManager();
            mContainerViewId = containerViewId;
            mFragments = fragments;
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            for (Fragment fragment : mFragments) {
                ft.add(mContainerViewId, fragment).hide(fragment);
            }
            ft.commit();
        }
        setTabData(tabEntities);
        // Uses mCurrentTab as it stands, 0 unless setCurrentTab ran before, so that tab's fragment
        // becomes visible.
        showFragment(mCurrentTab);
    }

    private void showFragment(int position) {
        // Returns quietly when no fragments are bound or the position has none, so selection still
        // works without fragments.
        if (mFragments == null || position < 0 || position >= mFragments.size()) {
            return;
        }
        // All fragments are shown or hidden in one transaction, leaving only the one at position
        // visible once it commits.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (i == position) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        ft.commit();
    }

    /** Rebuilds the tab views from the tab data. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        int layoutId;
        // Icon gravity chooses the layout each tab is inflated from; any value other than LEFT,
        // RIGHT or BOTTOM uses the top layout.
        switch (mIconGravity) {
            case Gravity.LEFT:
                layoutId = R.layout.layout_tab_left;
                break;
            case Gravity.RIGHT:
                layoutId = R.layout.layout_tab_right;
                break;
            case Gravity.BOTTOM:
                layoutId = R.layout.layout_tab_bottom;
                break;
            default:
                layoutId = R.layout.layout_tab_top;
                break;
        }
        for (int i = 0; i < mTabEntities.size(); i++) {
            View tabView = View.inflate(mContext, layoutId, null);
            // The click handler reads the position back from this tag.
            tabView.setTag(i);
            addTab(i, tabView);
        }
        updateTabStyles();
    }

    private void addTab(final int position, View tabView) {
        TextView title = (TextView) tabView.findViewById(R.id.tv_tab_title);
        // Titles come from the entity data here; updateTabStyles upper-cases them afterwards when
        // textAllCaps is set.
        title.setText(mTabEntities.get(position).getTabTitle());
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Tapping another tab goes through setCurrentTab and so onTabSelect; tapping the
                // current one only calls onTabReselect.
                if (mCurrentTab != position) {
                    setCurrentTab(position);
                } else if (mListener != null) {
                    mListener.onTabReselect(position);
                }
            }
        });
        LinearLayout.LayoutParams lp;
        // Width rule, first match wins: a fixed tl_tab_width, then equal weight-1 shares of the
        // row, then wrap_content.
        if (mTabWidth > 0) {
            lp = new LinearLayout.LayoutParams((int) mTabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (mTabSpaceEqual) {
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        } else {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mTabsContainer.addView(tabView, position, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tabView = mTabsContainer.getChildAt(i);
            // Only horizontal padding is applied; any vertical padding on the tab view is reset to
            // 0.
            tabView.setPadding((int) mTabPadding, 0, (int) mTabPadding, 0);
            TextView title = (TextView) tabView.findViewById(R.id.tv_tab_title);
            // mTextsize is already in pixels from getDimension, so COMPLEX_UNIT_PX keeps it from
            // being scaled a second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextsize);
            if (mTextAllCaps) {
                title.setText(title.getText().toString().toUpperCase());
            }
            ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
            if (mIconVisible) {
                icon.setVisibility(View.VISIBLE);
                // A width or height of 0 or less means wrap_content on that side.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        mIconWidth <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) mIconWidth,
                        mIconHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) mIconHeight);
                // The margin sits between the icon and the title.
                if (mIconGravity == Gravity.LEFT) {
                    lp.rightMargin = (int) mIconMargin;
                } else if (mIconGravity == Gravity.RIGHT) {
                    lp.leftMargin = (int) mIconMargin;
                } else if (mIconGravity == Gravity.BOTTOM) {
                    lp.topMargin = (int) mIconMargin;
                } else {
                    lp.bottomMargin = (int) mIconMargin;
                }
                icon.setLayoutParams(lp);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        // Colours, typeface and icons depend on the current tab, so they are applied after the
        // rest of the styling.
        updateTabSelection(mCurrentTab);
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tabView = mTabsContainer.getChildAt(i);
            boolean isSelect = i == position;
            TextView title = (TextView) tabView.findViewById(R.id.tv_tab_title);
            title.setTextColor(isSelect ? mTextSelectColor : mTextUnselectColor);
            title.setTypeface(mTextBold && isSelect ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
            // Icons are set only while visible and only for indexes that have an entity.
            if (mIconVisible && i < mTabEntities.size()) {
                CustomTabEntity entity = mTabEntities.get(i);
                icon.setImageResource(isSelect ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            }
        }
    }

    /**
     * Makes position the current tab and tells the listener through onTabSelect, also when the
     * position is already current.
     */
    public void setCurrentTab(int currentTab) {
        // No range check: an index outside the tabs styles every tab as unselected, leaves the
        // fragments unchanged and draws no indicator.
        mCurrentTab = currentTab;
        updateTabSelection(currentTab);
        showFragment(currentTab);
        // Triggers dispatchDraw so the indicator moves to the new tab.
        invalidate();
        if (mListener != null) {
            mListener.onTabSelect(currentTab);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /** Shows the small dot on a tab. Positions outside the tabs are ignored. */
    public void showDot(int position) {
        View tip = getMsgTip(position);
        if (tip == null) {
            return;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(mDotColor);
        tip.setBackgroundDrawable(dot);
        // The tip's existing layout params are changed in place; the dot margins apply only when
        // it sits in a RelativeLayout.
        ViewGroup.LayoutParams lp = tip.getLayoutParams();
        lp.width = (int) mDotDiameter;
        lp.height = (int) mDotDiameter;
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).leftMargin = (int) mDotMarginLeft;
            ((RelativeLayout.LayoutParams) lp).topMargin = (int) mDotMarginTop;
        }
        tip.setLayoutParams(lp);
        tip.setVisibility(View.VISIBLE);
    }

    public void hideDot(int position) {
        View tip = getMsgTip(position);
        if (tip != null) {
            tip.setVisibility(View.GONE);
        }
    }

    private View getMsgTip(int position) {
        // An out-of-range position yields null, which showDot and hideDot treat as nothing to do.
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return null;
        }
        return mTabsContainer.getChildAt(position).findViewById(R.id.rtv_msg_tip);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int tabCount = mTabsContainer.getChildCount();
        // Nothing is painted in the layout editor or while there are no tabs.
        if (isInEditMode() || tabCount <= 0) {
            return;
        }
        int height = getHeight();
        int paddingLeft = getPaddingLeft();

        if (mDividerWidth > 0) {
            mPaint.setColor(mDividerColor);
            mPaint.setStrokeWidth(mDividerWidth);
            // A divider sits on the right edge of every tab but the last and is inset by
            // mDividerPadding at both ends.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = mTabsContainer.getChildAt(i);
                canvas.drawLine(paddingLeft + tab.getRight(), mDividerPadding, paddingLeft + tab.getRight(), height - mDividerPadding, mPaint);
            }
        }

        if (mUnderlineHeight > 0) {
            mPaint.setColor(mUnderlineColor);
            // The underline is at the top unless its gravity is BOTTOM, and it spans the tab row's
            // width.
            float top = mUnderlineGravity == Gravity.BOTTOM ? height - mUnderlineHeight : 0;
            canvas.drawRect(paddingLeft, top, mTabsContainer.getWidth() + paddingLeft, top + mUnderlineHeight, mPaint);
        }

        // Dividers and underline are drawn even when mCurrentTab is out of range; only the
        // indicator is skipped.
        if (mCurrentTab < 0 || mCurrentTab >= tabCount) {
            return;
        }
        View current = mTabsContainer.getChildAt(mCurrentTab);
        float left = current.getLeft();
        float right = current.getRight();
        // Only the normal bar is centred at a fixed width; e.g. a 120px tab at left 240 with width
        // 40 gives 280 to 320. The triangle and block start from the tab's edges.
        if (mIndicatorWidth >= 0 && mIndicatorStyle == STYLE_NORMAL) {
            left = left + (current.getWidth() - mIndicatorWidth) / 2;
            right = left + mIndicatorWidth;
        }
        // Moves from the container's coordinates to this view's, then applies the side margins.
        left += paddingLeft + mIndicatorMarginLeft;
        right += paddingLeft - mIndicatorMarginRight;

        if (mIndicatorStyle == STYLE_TRIANGLE) {
            if (mIndicatorHeight > 0) {
                // The base is mIndicatorWidth wide, or 10dp when that is negative, and sits on the
                // bottom edge; the apex is mIndicatorHeight above it at the centre.
                float triangleWidth = mIndicatorWidth >= 0 ? mIndicatorWidth : dp2px(10);
                float center = (left + right) / 2;
                mPaint.setColor(mIndicatorColor);
                mTrianglePath.reset();
                mTrianglePath.moveTo(center - triangleWidth / 2, height);
                mTrianglePath.lineTo(center, height - mIndicatorHeight);
                mTrianglePath.lineTo(center + triangleWidth / 2, height);
                mTrianglePath.close();
                canvas.drawPath(mTrianglePath, mPaint);
            }
        } else if (mIndicatorStyle == STYLE_BLOCK) {
            // A negative height fills the view less the top and bottom margins; e.g. height 100
            // with margins 10 and 10 gives an 80px block.
            float blockHeight = mIndicatorHeight < 0 ? height - mIndicatorMarginTop - mIndicatorMarginBottom : mIndicatorHeight;
            if (blockHeight > 0) {
                mIndicatorDrawable.setColor(mIndicatorColor);
                mIndicatorDrawable.setCornerRadius(mIndicatorCornerRadius);
                mIndicatorDrawable.setBounds((int) left, (int) mIndicatorMarginTop, (int) right, (int) (mIndicatorMarginTop + blockHeight));
                mIndicatorDrawable.draw(canvas);
            }
        } else if (mIndicatorHeight > 0) {
            mIndicatorDrawable.setColor(mIndicatorColor);
            mIndicatorDrawable.setCornerRadius(mIndicatorCornerRadius);
            // With TOP gravity the bar sits mIndicatorMarginTop below the top; otherwise its
            // bottom sits mIndicatorMarginBottom above the view's bottom edge.
            int top = mIndicatorGravity == Gravity.TOP ? (int) mIndicatorMarginTop
                    : (int) (height - mIndicatorHeight - mIndicatorMarginBottom);
            mIndicatorDrawable.setBounds((int) left, top, (int) right, top + (int) mIndicatorHeight);
            mIndicatorDrawable.draw(canvas);
        }
    }

    private int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 5dp at density 1.5 is
        // 7.5, which becomes 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int sp2px(float sp) {
        // Uses the same rounding with scaledDensity, so the 11sp default title size follows the
        // user's font scale.
        return (int) (sp * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
