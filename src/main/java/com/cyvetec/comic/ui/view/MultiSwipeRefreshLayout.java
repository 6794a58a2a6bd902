package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout whose pull-to-refresh follows several children (e.g. a list and its empty
 * view): a pull starts a refresh only when every visible swipeable child is scrolled to its top.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] mSwipeableChildren;

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ids of the descendants that decide whether a pull refreshes. */
    public void setSwipeableChildren(int... ids) {
        mSwipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            mSwipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (mSwipeableChildren != null && mSwipeableChildren.length > 0) {
            for (View view : mSwipeableChildren) {
                if (view != null && view.isShown() && !ViewCompat.canScrollVertically(view, -1)) {
                    return false;
                }
            }
            return true;
        }
        return super.canChildScrollUp();
    }
}
