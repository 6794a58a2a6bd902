/*
 * Shows a title bar above a grid whose view and item binding come from a VerticalGridPresenter.
 * createGrid builds the grid only once both the presenter and the dock view exist, so
 * setGridPresenter and onCreateView may come in either order and whichever runs second builds it.
 * Item clicks and selections reach the client listeners through fixed forwarders set on the
 * presenter. A child-attach listener gives the first item focus when nothing in the fragment has
 * it.
 */
package android.support.v17.leanback.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A title bar over a grid of the adapter's items, laid out by the grid presenter. The first item
 * takes focus when nothing else has it.
 */
public class CustomVerticalGridFragment extends BrandedFragment {
    private VerticalGridPresenter mGridPresenter;
    /**
     * Non-null only while a grid is built into mGridDock; onDestroyView and createGrid unbind it
     * before dropping it.
     */
    private VerticalGridPresenter.ViewHolder mGridViewHolder;
    /**
     * Kept so a grid built later is bound to the latest adapter.
     */
    private ObjectAdapter mAdapter;
    private OnItemViewClickedListener mOnItemViewClickedListener;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;

    private FrameLayout mRoot;
    private FrameLayout mGridDock;

    /**
     * Both forwarders read the client listener at event time, so a listener set after the
     * presenter still takes effect.
     */
    private final OnItemViewClickedListener mClickedForwarder = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (mOnItemViewClickedListener != null) {
                mOnItemViewClickedListener.onItemClicked(itemViewHolder, item, rowViewHolder, row);
            }
        }
    };

    private final OnItemViewSelectedListener mSelectedForwarder = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (mOnItemViewSelectedListener != null) {
                mOnItemViewSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
            }
        }
    };

    /**
     * Sets the presenter that lays out the grid.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        mGridPresenter = gridPresenter;
        // The presenter must be non-null, since its listeners are set right away. The grid is
        // rebuilt if the view exists; otherwise createGrid returns at once and onCreateView builds
        // the grid later.
        mGridPresenter.setOnItemViewClickedListener(mClickedForwarder);
        mGridPresenter.setOnItemViewSelectedListener(mSelectedForwarder);
        createGrid();
    }

    /**
     * Sets the items to show; null shows an empty grid.
     */
    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        // Before the grid exists only the adapter is stored; otherwise the grid holder is bound
        // again with the new adapter.
        if (mGridViewHolder != null) {
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        mRoot = new FrameLayout(context);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(createTitleView(context));

        mGridDock = new FrameLayout(context);
        // The dock takes the height left under the title (height 0, weight 1) and holds the
        // presenter's grid view.
        column.addView(mGridDock, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mRoot.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        createGrid();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        // Unbinds the grid and drops the view references while keeping the presenter and adapter,
        // so a recreated view gets an equivalent grid.
        if (mGridViewHolder != null) {
            mGridPresenter.onUnbindViewHolder(mGridViewHolder);
            mGridViewHolder = null;
        }
        mRoot = null;
        mGridDock = null;
        super.onDestroyView();
    }

    private void createGrid() {
        if (mGridPresenter == null || mGridDock == null) {
            return;
        }
        // An existing grid is unbound and its view removed from the dock before a new one is made.
        if (mGridViewHolder != null) {
            mGridPresenter.onUnbindViewHolder(mGridViewHolder);
            mGridDock.removeAllViews();
        }
        mGridViewHolder = mGridPresenter.onCreateViewHolder(mGridDock);
        final RecyclerView grid = mGridViewHolder.getGridView();
        grid.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                // Only the view at adapter position 0 is handled. The focus request is posted and
                // made only if the root still exists and nothing in it has focus by then.
                if (grid.getChildAdapterPosition(view) == 0) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRoot != null && !mRoot.hasFocus()) {
                                view.requestFocus();
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // The grid view is added to the dock first and then bound to the current adapter, which
        // may be null.
        mGridDock.addView(mGridViewHolder.view);
        mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
    }
}
