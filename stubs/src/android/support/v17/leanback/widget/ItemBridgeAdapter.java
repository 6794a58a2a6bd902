// Stand-in for leanback's android.support.v17.leanback.widget.ItemBridgeAdapter (not served by any registry).
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows an ObjectAdapter in a RecyclerView, creating and binding views through the adapter's
 * presenter. Focusable item views report clicks and focus (selection) to the Listener.
 */
public class ItemBridgeAdapter extends RecyclerView.Adapter<ItemBridgeAdapter.ViewHolder> {

    public static abstract class Listener {
        public void onBind(Presenter.ViewHolder holder, Object item) {
        }

        public void onItemClicked(Presenter.ViewHolder holder, Object item) {
        }

        public void onItemSelected(Presenter.ViewHolder holder, Object item) {
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final Presenter mPresenter;
        final Presenter.ViewHolder mHolder;
        Object mItem;

        ViewHolder(Presenter presenter, Presenter.ViewHolder holder) {
            super(holder.view);
            mPresenter = presenter;
            mHolder = holder;
        }
    }

    private ObjectAdapter mAdapter;
    private Listener mListener;
    private final ArrayList<Presenter> mPresenters = new ArrayList<Presenter>();

    private final ObjectAdapter.DataObserver mObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public void setAdapter(ObjectAdapter adapter) {
        if (adapter == mAdapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerObserver(mObserver);
        }
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.size();
    }

    @Override
    public int getItemViewType(int position) {
        Presenter presenter = mAdapter.getPresenter(mAdapter.get(position));
        int type = mPresenters.indexOf(presenter);
        if (type < 0) {
            mPresenters.add(presenter);
            type = mPresenters.size() - 1;
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Presenter presenter = mPresenters.get(viewType);
        final ViewHolder holder = new ViewHolder(presenter, presenter.onCreateViewHolder(parent));
        View view = holder.mHolder.view;
        if (view.isFocusable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && holder.mItem != null) {
                        mListener.onItemClicked(holder.mHolder, holder.mItem);
                    }
                }
            });
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && mListener != null && holder.mItem != null) {
                        mListener.onItemSelected(holder.mHolder, holder.mItem);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mItem = mAdapter.get(position);
        holder.mPresenter.onBindViewHolder(holder.mHolder, holder.mItem);
        if (mListener != null) {
            mListener.onBind(holder.mHolder, holder.mItem);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.mItem != null) {
            holder.mPresenter.onUnbindViewHolder(holder.mHolder);
            holder.mItem = null;
        }
    }
}
