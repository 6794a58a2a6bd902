/*
 * Shows a list of past search strings followed by one clear row, and reports changes instead of
 * acting on them. setHistory supplies the list and redraws. Deleting an entry or clearing the list
 * changes that list in place and then calls onHistoryChanged. Tapping an entry passes its text to
 * onHistoryItemSelected. The count, the view type and the binding all assume the last position is
 * the clear row.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    List<String> historyItems;

    private VIEW_MODE viewMode = VIEW_MODE.HISTORY_MODE;
    /**
     * May be null; every callback is guarded, so a null listener only suppresses notifications.
     */
    SearchHistoryChangeListener changeListener;

    public SearchHistoryAdapter(Context context, SearchHistoryChangeListener changeListener) {
        this.context = context;
        this.changeListener = changeListener;
    }

    /**
     * Stores the caller's list, so the delete and clear actions change that same list.
     */
    public void setHistory(List<String> histories) {
        this.viewMode = VIEW_MODE.HISTORY_MODE;
        this.historyItems = histories;
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 1002 makes a history row; any other code, including the default 1004, makes the clear
        // row.
        switch (viewType) {
            case 1002:
                holder = new HistoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.search_history_item_view, parent, false));
                break;
            default:
                holder = new ClearViewHolder(LayoutInflater.from(this.context).inflate(R.layout.view_clear, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (viewMode == VIEW_MODE.HISTORY_MODE) {
            if (position >= 0 && position < historyItems.size()) {
                final HistoryViewHolder holderHis = (HistoryViewHolder) holder;
                holderHis.mHistoryItemTv.setText(historyItems.get(position));
                holderHis.mHistoryDelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current position, not the one it was bound with, so
                        // the right entry is removed even after other rows were deleted.
                        // NO_POSITION means the holder is no longer in the adapter, so the click
                        // is ignored.
                        int currentPosition = holderHis.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        historyItems.remove(currentPosition);
                        notifyDataSetChanged();
                        if (changeListener != null) {
                            changeListener.onHistoryChanged();
                        }
                    }
                });

                holderHis.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (changeListener != null) {
                            changeListener.onHistoryItemSelected(historyItems.get(position));
                        }
                    }
                });

            } else {

                ClearViewHolder clearViewHolder = (ClearViewHolder) holder;
                clearViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the list empty, getItemCount drops to 0 and the clear row vanishes
                        // too.
                        historyItems.clear();
                        notifyDataSetChanged();
                        if (changeListener != null) {
                            changeListener.onHistoryChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the entries falls to 1004: with 3 entries, positions 0 to 2 are 1002
        // and position 3 is the clear row.
        int itemType = 1004;

        switch (viewMode) {
            case HISTORY_MODE:
                if (position < historyItems.size()) {
                    itemType = 1002;
                }
                break;
        }

        return itemType;
    }

    @Override
    public int getItemCount() {
        // n entries give n + 1 rows, and a null or empty list gives 0. In EMPTY_MODE there is one
        // row, which getItemViewType makes a clear row.
        int count = 0;

        switch (viewMode) {
            case HISTORY_MODE:
                if (historyItems != null && historyItems.size() > 0) {
                    count = historyItems.size() + 1;
                }
                break;
            case EMPTY_MODE:
                count = 1;
                break;
        }

        return count;
    }

    enum VIEW_MODE {
        HISTORY_MODE, EMPTY_MODE
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.search_history_item_tv) TextView mHistoryItemTv;
        @InjectView(R.id.search_history_item_del) ImageView mHistoryDelTv;

        public HistoryViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    public class ClearViewHolder extends RecyclerView.ViewHolder {
        public ClearViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * onHistoryChanged follows each removal or clear of the shared list; onHistoryItemSelected
     * carries the tapped entry's text.
     */
    public interface SearchHistoryChangeListener {
        void onHistoryChanged();
        void onHistoryItemSelected(String item);
    }
}
