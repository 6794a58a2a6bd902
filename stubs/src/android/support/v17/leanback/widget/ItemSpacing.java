// Part of the leanback stand-in (not served by any registry): the gap between cards.
package android.support.v17.leanback.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a fixed gap to the right of and below each item.
 */
class ItemSpacing extends RecyclerView.ItemDecoration {
    private final int mSpacing;

    ItemSpacing(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = mSpacing;
        outRect.bottom = mSpacing;
    }
}
