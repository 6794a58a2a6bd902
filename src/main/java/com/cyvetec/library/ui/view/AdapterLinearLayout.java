/*
 * Turns a ListAdapter's items into direct children of this LinearLayout. setAdapter moves one
 * shared DataSetObserver from the old adapter to the new one, and both setAdapter and that
 * observer call populate. populate discards every child and rebuilds them all: each item view gets
 * a click handler that forwards to the current listener, and divider views sized from the XML
 * attributes are inserted between items.
 */
package com.cyvetec.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.cyvetec.library.ui.R;

/**
 * A LinearLayout that shows every item of a ListAdapter as a child (for short lists inside a
 * scrolling view), with an optional divider between items and a click listener per item.
 */
public class AdapterLinearLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(AdapterLinearLayout adapterLayout, View view, int position);
    }

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private Drawable mItemDivider;
    private int mDividerHeight;
    private boolean mShowLastDivider;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdapterLinearLayout);
        mItemDivider = a.getDrawable(R.styleable.AdapterLinearLayout_itemDivider);
        // Without an explicit dividerHeight, the drawable's intrinsic height is used, at least 1
        // pixel; with no drawable the default is 0.
        mDividerHeight = a.getDimensionPixelSize(R.styleable.AdapterLinearLayout_dividerHeight,
                mItemDivider == null ? 0 : Math.max(mItemDivider.getIntrinsicHeight(), 1));
        mShowLastDivider = a.getBoolean(R.styleable.AdapterLinearLayout_showLastDivider, false);
        a.recycle();
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregister from the old adapter first, or its later changes would still rebuild this
        // layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void populate() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // convertView is always null, so the adapter creates a fresh view for each item on
            // every rebuild.
            final View item = mAdapter.getView(i, null, this);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after
                    // setAdapter.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(AdapterLinearLayout.this, item, position);
                    }
                }
            });
            addView(item);
            // Dividers follow every item but the last unless showLastDivider is set; e.g. 3 items
            // give 2 dividers, or 3 with the flag.
            if (mItemDivider != null && mDividerHeight > 0 && (i < count - 1 || mShowLastDivider)) {
                View divider = new View(getContext());
                divider.setBackgroundDrawable(mItemDivider);
                boolean vertical = getOrientation() == VERTICAL;
                // The divider takes mDividerHeight along the orientation and fills the other axis.
                addView(divider, new LayoutParams(vertical ? ViewGroup.LayoutParams.MATCH_PARENT : mDividerHeight,
                        vertical ? mDividerHeight : ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }
}
