// Stand-in for leanback's android.support.v17.leanback.widget.VerticalGridPresenter (not served by any registry).
package android.support.v17.leanback.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * Shows an ObjectAdapter as a grid with a fixed number of columns.
 */
public class VerticalGridPresenter extends Presenter {
    /**
     * Starts at one column, whereas leanback starts with the count unset and refuses to set up a
     * grid until one is given.
     */
    private int mNumColumns = 1;
    private OnItemViewClickedListener mClickedListener;
    private OnItemViewSelectedListener mSelectedListener;

    public static class ViewHolder extends Presenter.ViewHolder {
        final RecyclerView mGridView;
        final ItemBridgeAdapter mBridgeAdapter;

        ViewHolder(RecyclerView gridView, ItemBridgeAdapter bridgeAdapter) {
            super(gridView);
            mGridView = gridView;
            mBridgeAdapter = bridgeAdapter;
        }

        public final RecyclerView getGridView() {
            return mGridView;
        }
    }

    /**
     * Any value is kept here, unlike leanback, which throws for a negative count; a count below 1
     * fails only later, in GridLayoutManager, when a grid is created.
     */
    public void setNumberOfColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mClickedListener = listener;
    }

    public final void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mSelectedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        RecyclerView grid = new RecyclerView(parent.getContext());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setLayoutManager(new GridLayoutManager(parent.getContext(), mNumColumns));
        // Only the items take focus, not the grid holding them.
        grid.setFocusableInTouchMode(false);
        grid.setFocusable(false);
        grid.addItemDecoration(new ItemSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics())));
        ItemBridgeAdapter bridge = new ItemBridgeAdapter();
        bridge.setListener(new ItemBridgeAdapter.Listener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemHolder, Object item) {
                if (mClickedListener != null) {
                    mClickedListener.onItemClicked(itemHolder, item, null, null);
                }
            }

            @Override
            public void onItemSelected(Presenter.ViewHolder itemHolder, Object item) {
                if (mSelectedListener != null) {
                    mSelectedListener.onItemSelected(itemHolder, item, null, null);
                }
            }
        });
        grid.setAdapter(bridge);
        return new ViewHolder(grid, bridge);
    }

    /**
     * The item is the ObjectAdapter to show, or null for an empty grid.
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ((ViewHolder) viewHolder).mBridgeAdapter.setAdapter((ObjectAdapter) item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).mBridgeAdapter.setAdapter(null);
    }
}
