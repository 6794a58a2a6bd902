/*
 * Builds a two-panel browse screen under a title bar: a fixed-width side list of row headers
 * beside a vertical list of rows, both fed from the one ObjectAdapter given to setAdapter.
 * mSelectedPosition links the two lists. Row selection, header focus and header clicks write it.
 * Header colouring, focus restoring and the right move out of the headers read it. Hiding the side
 * bar goes through startHeadersTransition, which may push an empty back stack entry; the listener
 * registered in onCreate sees that entry popped and shows and focuses the headers again.
 * BrowseFrameLayout intercepts left and right focus searches to move between the panels.
 */
package android.support.v17.leanback.app;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Browse screen: a title bar over a side bar of row headers and a column of rows. Clicking a
 * header (or moving right) hides the side bar and focuses that row; Back or moving left from a
 * row's first item shows it again.
 */
public class CustomBrowseFragment extends BrandedFragment {
    /**
     * With HEADERS_ENABLED the side bar starts shown. HEADERS_HIDDEN starts it hidden but it can
     * still be opened. HEADERS_DISABLED keeps it gone and turns startHeadersTransition and the
     * focus interception into no-ops.
     */
    public static final int HEADERS_ENABLED = 1;
    public static final int HEADERS_HIDDEN = 2;
    public static final int HEADERS_DISABLED = 3;

    /**
     * Name of the empty back stack entry; popping by this name with POP_BACK_STACK_INCLUSIVE
     * removes it together with any entries above it.
     */
    private static final String HEADERS_BACK_STACK_NAME = "lbHeadersBackStack";

    private OnItemViewClickedListener mOnItemViewClickedListener;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;
    private int mHeadersState = HEADERS_ENABLED;
    /**
     * Whether the side bar is currently visible, kept apart from mHeadersState; the list is
     * visible only when this is true and the state is not HEADERS_DISABLED.
     */
    private boolean mShowingHeaders = true;
    private boolean mHeadersBackStackEnabled = true;
    /**
     * Boxed so null means no colour has been set; onCreateView applies it only when non-null, and
     * setBrandColor applies it at once when the view already exists.
     */
    private Integer mBrandColor;
    /**
     * Back stack count before the entry added on hiding the headers; -1 when there is none.
     */
    private int mBackStackIndex = -1;
    /**
     * Adapter position of the selected row and header. It never goes below 0, since it is only set
     * from non-negative positions, shifted up, or reset to 0.
     */
    private int mSelectedPosition = 0;

    /**
     * Both lists are created in onCreateView and nulled in onDestroyView, so most code outside
     * view creation checks them for null first.
     */
    private RecyclerView mHeadersList;
    private RecyclerView mRowsList;

    /**
     * Both adapters wrap the same ObjectAdapter, so header position i and row position i refer to
     * the same Row.
     */
    private final ItemBridgeAdapter mRowsAdapter = new ItemBridgeAdapter();
    private final HeadersAdapter mHeadersAdapter = new HeadersAdapter();

    /**
     * Reads the client listener at click time, so setOnItemViewClickedListener works whether it is
     * called before or after rows are bound.
     */
    private final OnItemViewClickedListener mRowClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (mOnItemViewClickedListener != null) {
                mOnItemViewClickedListener.onItemClicked(itemViewHolder, item, rowViewHolder, row);
            }
        }
    };

    /**
     * When an item in a row is selected, that row's position becomes the selected header and the
     * visible headers are recoloured; only then does the client listener hear of it.
     */
    private final OnItemViewSelectedListener mRowSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (mRowsList != null && rowViewHolder != null) {
                // A row view no longer tied to an adapter position gives -1 here, which the check
                // below skips.
                int position = mRowsList.getChildAdapterPosition(rowViewHolder.view);
                if (position >= 0) {
                    setSelectedHeader(position);
                }
            }
            if (mOnItemViewSelectedListener != null) {
                mOnItemViewSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
            }
        }
    };

    private final FragmentManager.OnBackStackChangedListener mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Back popped the entry added when the headers were hidden: show them again.
            if (mBackStackIndex >= 0 && getFragmentManager().getBackStackEntryCount() <= mBackStackIndex) {
                // Example: hiding with 2 entries records index 2 and the count becomes 3; Back
                // drops it to 2, which is at or below 2, so the headers return. Clearing the index
                // makes later back stack changes be ignored until the headers are hidden again.
                mBackStackIndex = -1;
                if (!mShowingHeaders) {
                    showHeaders(true);
                    focusSelectedHeader();
                }
            }
        }
    };

    public CustomBrowseFragment() {
        // Each row view holder gets the fragment's forwarding listeners when bound, so row
        // presenters need no listeners of their own; holders of other types are left alone.
        mRowsAdapter.setListener(new ItemBridgeAdapter.Listener() {
            @Override
            public void onBind(Presenter.ViewHolder holder, Object item) {
                if (holder instanceof RowPresenter.ViewHolder) {
                    ((RowPresenter.ViewHolder) holder).setOnItemViewClickedListener(mRowClickedListener);
                    ((RowPresenter.ViewHolder) holder).setOnItemViewSelectedListener(mRowSelectedListener);
                }
            }
        });
    }

    /**
     * Sets the headers state: HEADERS_ENABLED, HEADERS_HIDDEN or
     * HEADERS_DISABLED.
     */
    public void setHeadersState(int headersState) {
        mHeadersState = headersState;
        // Only HEADERS_ENABLED starts with the side bar shown. Calling this again overrides any
        // show or hide the user made.
        mShowingHeaders = headersState == HEADERS_ENABLED;
        // Before the view exists this does nothing, and onCreateView applies the state instead.
        updateHeadersVisibility();
    }

    /**
     * Returns the headers state.
     */
    public int getHeadersState() {
        return mHeadersState;
    }

    /**
     * Whether the header side bar is showing.
     */
    public boolean isShowingHeaders() {
        return mShowingHeaders;
    }

    /**
     * Whether hiding the headers adds a back stack entry, so Back shows them again.
     */
    public void setHeadersTransitionOnBackEnabled(boolean headersBackStackEnabled) {
        // Read only the next time the headers are hidden; an entry already pushed stays and is
        // still handled by the back stack listener.
        mHeadersBackStackEnabled = headersBackStackEnabled;
    }

    /**
     * Sets the side bar's background colour.
     */
    public void setBrandColor(int color) {
        // Kept in the field so a view created later gets the colour as well.
        mBrandColor = color;
        if (mHeadersList != null) {
            mHeadersList.setBackgroundColor(color);
        }
    }

    /**
     * Sets the adapter of rows.
     */
    public void setAdapter(ObjectAdapter adapter) {
        // The headers adapter also observes the data, so mSelectedPosition is adjusted on inserts
        // and removals.
        mRowsAdapter.setAdapter(adapter);
        mHeadersAdapter.setAdapter(adapter);
    }

    /**
     * Sets the listener of clicked items.
     */
    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
    }

    /**
     * Sets the listener of selected items.
     */
    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the listener outlives the views; the
        // code it calls checks the lists for null.
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // 160 dp converted to pixels for the side bar width, e.g. 320 px on a display of density
        // 2.
        int headersWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, context.getResources().getDisplayMetrics());

        // The root is a FrameLayout, so fragments added to this view's id (a spinner) are centred.
        FrameLayout root = new BrowseFrameLayout(context);

        // The column holds the title view on top and then the panels, which take the remaining
        // height (height 0, weight 1).
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(createTitleView(context));

        LinearLayout panels = new LinearLayout(context);
        panels.setOrientation(LinearLayout.HORIZONTAL);
        // Not baseline-aligned: the weighted rows list is measured once, so a row keeps its focused card.
        panels.setBaselineAligned(false);

        // The list itself takes no focus; focus lands on the header views inside it.
        mHeadersList = new RecyclerView(context);
        mHeadersList.setLayoutManager(new LinearLayoutManager(context));
        // Only the headers and cards take focus, not the lists holding them.
        mHeadersList.setFocusableInTouchMode(false);
        mHeadersList.setFocusable(false);
        mHeadersList.setAdapter(mHeadersAdapter);
        if (mBrandColor != null) {
            mHeadersList.setBackgroundColor(mBrandColor);
        }
        // The side bar has a fixed width; the rows list below takes the rest of the width through
        // width 0 and weight 1.
        panels.addView(mHeadersList, new LinearLayout.LayoutParams(headersWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        mRowsList = new RecyclerView(context);
        mRowsList.setLayoutManager(new LinearLayoutManager(context));
        mRowsList.setFocusableInTouchMode(false);
        mRowsList.setFocusable(false);
        mRowsList.setAdapter(mRowsAdapter);
        panels.addView(mRowsList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        column.addView(panels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Applies a state set before the view existed, such as HEADERS_HIDDEN.
        updateHeadersVisibility();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapters unbinds the rows from the lists before the lists are nulled. Code
        // run later, such as the back stack listener or the runnable posted in onBindViewHolder,
        // checks for null and then does nothing.
        mHeadersList.setAdapter(null);
        mRowsList.setAdapter(null);
        mHeadersList = null;
        mRowsList = null;
        super.onDestroyView();
    }

    private void updateHeadersVisibility() {
        if (mHeadersList != null) {
            // GONE rather than INVISIBLE, so the hidden side bar takes no space and the weighted
            // rows list spreads over the full width.
            mHeadersList.setVisibility(mHeadersState != HEADERS_DISABLED && mShowingHeaders ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Changes visibility only, with no back stack work; the back stack listener uses it once its
     * entry has already been popped.
     */
    private void showHeaders(boolean show) {
        mShowingHeaders = show;
        updateHeadersVisibility();
    }

    /**
     * Shows or hides the side bar; hiding it adds a back stack entry when that is enabled.
     */
    void startHeadersTransition(boolean withHeaders) {
        // Returns early when headers are disabled or already in the wanted state, so repeated
        // right moves or clicks push at most one entry.
        if (mHeadersState == HEADERS_DISABLED || mShowingHeaders == withHeaders) {
            return;
        }
        showHeaders(withHeaders);
        if (!withHeaders && mHeadersBackStackEnabled) {
            // The count is recorded before the commit. Example: 2 entries before hiding gives
            // index 2, and the listener then treats any count of 2 or less as the entry being
            // popped.
            mBackStackIndex = getFragmentManager().getBackStackEntryCount();
            // An empty transaction that changes no fragments and only gives Back something to pop;
            // commit() runs it later, so the count grows after this method returns.
            getFragmentManager().beginTransaction().addToBackStack(HEADERS_BACK_STACK_NAME).commit();
        } else if (withHeaders && mBackStackIndex >= 0) {
            // Showing the headers another way, such as a left move, removes the pending entry. The
            // index is cleared before popping so the back stack listener ignores the drop in
            // count.
            mBackStackIndex = -1;
            getFragmentManager().popBackStack(HEADERS_BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Recolours only the header views now attached; headers scrolled out of view get their colours
     * in onBindViewHolder when bound again.
     */
    private void setSelectedHeader(int position) {
        mSelectedPosition = position;
        if (mHeadersList != null) {
            for (int i = 0; i < mHeadersList.getChildCount(); i++) {
                View child = mHeadersList.getChildAt(i);
                // A child being removed may report -1, which never equals mSelectedPosition, so it
                // is drawn unselected.
                mHeadersAdapter.bindColors((TextView) child, mHeadersList.getChildAdapterPosition(child));
            }
        }
    }

    private void focusSelectedHeader() {
        if (mHeadersList != null) {
            // The selected header may be scrolled out of view and have no holder; focus then goes
            // to the list itself.
            RecyclerView.ViewHolder holder = mHeadersList.findViewHolderForAdapterPosition(mSelectedPosition);
            if (holder != null) {
                holder.itemView.requestFocus();
            } else {
                mHeadersList.requestFocus();
            }
        }
    }

    /**
     * The first focusable view of the row at the given position, or null when it is not laid out.
     */
    private View firstItemOfRow(int position) {
        if (mRowsList == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = mRowsList.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return null;
        }
        // addFocusables with FOCUS_RIGHT gathers the row's focusable views, and the first one in
        // that list is taken as the row's first item.
        ArrayList<View> focusables = new ArrayList<View>();
        holder.itemView.addFocusables(focusables, View.FOCUS_RIGHT);
        return focusables.isEmpty() ? null : focusables.get(0);
    }

    /**
     * Hides the side bar and focuses the row's first item, scrolling the row into view first when
     * it is not laid out.
     */
    private void focusRow(final int position, boolean retry) {
        // Example: clicking header 7 whose row is off screen gives null here. The rows list
        // scrolls to 7, and the call runs once more from a posted runnable with retry false. If
        // the row is still not laid out, nothing happens and the headers stay shown.
        View next = firstItemOfRow(position);
        if (next != null) {
            // The side bar is hidden before focus moves, which may push the back stack entry.
            startHeadersTransition(false);
            next.requestFocus();
        } else if (retry && mRowsList != null) {
            mRowsList.scrollToPosition(position);
            mRowsList.post(new Runnable() {
                @Override
                public void run() {
                    focusRow(position, false);
                }
            });
        }
    }

    /**
     * Walks up the parent chain starting with view itself and stops at the first parent that is
     * not a View. A null view returns false.
     */
    private static boolean isDescendant(View parent, View view) {
        while (view != null) {
            if (view == parent) {
                return true;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return false;
    }

    /**
     * Moves focus between the side bar and the rows, hiding or showing the side bar.
     */
    private class BrowseFrameLayout extends FrameLayout {
        BrowseFrameLayout(Context context) {
            super(context);
        }

        /**
         * A right move from a header sends focus to the selected row's first item and hides the
         * side bar. A left move from a row while the side bar is hidden is also handled: when the
         * normal search finds nothing or leaves the rows list, the side bar is shown and the
         * selected header, or else the list, gets focus. Every other case uses the normal search.
         */
        @Override
        public View focusSearch(View focused, int direction) {
            if (mHeadersState != HEADERS_DISABLED && mHeadersList != null) {
                if (mShowingHeaders && direction == View.FOCUS_RIGHT && isDescendant(mHeadersList, focused)) {
                    // When the selected row is not laid out, this falls through to the normal
                    // search and the side bar stays shown.
                    View next = firstItemOfRow(mSelectedPosition);
                    if (next != null) {
                        startHeadersTransition(false);
                        return next;
                    }
                } else if (!mShowingHeaders && direction == View.FOCUS_LEFT && isDescendant(mRowsList, focused)) {
                    // Left moves inside a row pass between its items as usual; only a left move
                    // past the first item opens the side bar.
                    View next = super.focusSearch(focused, direction);
                    if (next == null || !isDescendant(mRowsList, next)) {
                        startHeadersTransition(true);
                        RecyclerView.ViewHolder holder = mHeadersList.findViewHolderForAdapterPosition(mSelectedPosition);
                        return holder != null ? holder.itemView : mHeadersList;
                    }
                    return next;
                }
            }
            return super.focusSearch(focused, direction);
        }
    }

    /**
     * One focusable header per row, named after the row's HeaderItem.
     */
    private class HeadersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same adapter the rows list uses; null gives zero headers.
         */
        private ObjectAdapter mRows;

        /**
         * Keeps the headers list in step with the row data and moves mSelectedPosition on inserts
         * and removals.
         */
        private final ObjectAdapter.DataObserver mObserver = new ObjectAdapter.DataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Example: with selection 3, inserting two rows at 1 makes it 5. getItemCount
                // already includes the new rows, so the check skips the shift when they are the
                // only rows; the first insert of 4 rows into an empty adapter keeps selection 0.
                if (positionStart <= mSelectedPosition && getItemCount() > itemCount) {
                    mSelectedPosition += itemCount;
                }
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // A removal at or before the selection resets it to the first row. Example:
                // selection 5 with rows 2 to 3 removed becomes 0, while removing rows after 5
                // leaves it unchanged.
                if (mSelectedPosition >= positionStart) {
                    mSelectedPosition = 0;
                }
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        };

        /**
         * Moves the observer from the old adapter to the new one, so at most one adapter is
         * watched at a time.
         */
        void setAdapter(ObjectAdapter rows) {
            if (mRows != null) {
                mRows.unregisterObserver(mObserver);
            }
            mRows = rows;
            if (mRows != null) {
                mRows.registerObserver(mObserver);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mRows == null ? 0 : mRows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Each header gets 12 dp padding, 18 sp single-line text, and focus in both key and
            // touch modes.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            TextView view = new TextView(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setPadding(padding, padding, padding, padding);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            view.setSingleLine(true);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // A bare ViewHolder; the listeners below read its current adapter position on each
            // event rather than the position it was bound at.
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus makes this header the selection and scrolls the rows list to
                    // the matching row without moving focus there. Losing focus, or a position of
                    // -1, only recolours it.
                    int position = holder.getAdapterPosition();
                    if (hasFocus && position >= 0) {
                        setSelectedHeader(position);
                        mRowsList.scrollToPosition(position);
                    }
                    bindColors((TextView) v, position);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes the header selected, then hides the side bar and focuses the row's
                    // first item, scrolling the row into view first if needed.
                    int position = holder.getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    setSelectedHeader(position);
                    focusRow(position, true);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            // Every entry of the shared adapter must be a Row; a row without a HeaderItem shows no
            // text.
            HeaderItem header = ((Row) mRows.get(position)).getHeaderItem();
            view.setText(header != null ? header.getName() : null);
            bindColors(view, position);
            // The selected header takes focus when neither the headers nor the rows have it yet.
            if (position == mSelectedPosition && mShowingHeaders && !mHeadersList.hasFocus() && !mRowsList.hasFocus()) {
                // Posted so the request runs after the view is attached; the conditions are
                // checked again then, since the view or focus may have changed meanwhile.
                final View target = view;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHeadersList != null && !mHeadersList.hasFocus() && !mRowsList.hasFocus() && mShowingHeaders) {
                            target.requestFocus();
                        }
                    }
                });
            }
        }

        private void bindColors(TextView view, int position) {
            // Text takes the white colour when the header is focused or selected and the other
            // colour otherwise. Only the focused header gets a background, so a selected header
            // stays marked by its text colour alone while a row holds focus.
            boolean selected = position == mSelectedPosition;
            view.setTextColor(view.isFocused() || selected ? Color.WHITE : 0xFFAAAAAA);
            view.setBackgroundColor(view.isFocused() ? 0x33FFFFFF : Color.TRANSPARENT);
        }
    }
}
