/*
 * Feeds a RecyclerView with reading-history topics, one row per TopicHistory, showing a rounded
 * cover, the title, the latest chapter and how far the user has read. Items arrive through
 * addItems and are then edited by updateItem, removeItem and refreshItems, each sending the
 * matching change notification so the affected rows rebind. The list stays null until the first
 * addItems call, which is why readers guard against it. Row holders route taps to the detail or
 * topic screens, store a history-view tap's row in selectedPosition for getSelectedPosition, and
 * pass long presses to an optional listener.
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
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.listener.OnItemLongClickListener;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RoundedTransformation;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TopicHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TopicHistory> items;
    /**
     * Holds NO_POSITION until a history-view tap stores its row; clearSelection puts it back.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private RoundedTransformation transformation;
    private OnItemLongClickListener longClickListener;

    public TopicHistoryAdapter(Context context) {
        this.context = context;
        // One transformation is built up front and shared by every cover load, rounding all
        // corners by 2dp converted to pixels for this context.
        transformation = new RoundedTransformation(UIUtil.dpToPx(this.context, 2f), RoundedTransformation.Corners.ALL);
    }

    public int getSelectedPosition(){
        return  selectedPosition;
    }

    public void clearSelection(){
        selectedPosition = RecyclerView.NO_POSITION;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void clearItems() {
        // Before any addItems call the list is still null, so there is nothing to clear or notify.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void addItems(List<TopicHistory> itemList) {
        // Created lazily, so even an empty or null first batch leaves a list that later edits can
        // use.
        if (items == null) {
            items = new ArrayList<>();
        }
        // A full notifyDataSetChanged is sent only when rows were actually appended.
        if (!Utility.isEmpty(itemList)) {
            items.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comic_history_list_item, parent, false);
        return new HistoryComicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only history holders are bound; onCreateViewHolder returns no other kind, whatever the
        // viewType.
        if (holder instanceof HistoryComicViewHolder) {
            bindHistory((HistoryComicViewHolder) holder, getItem(position));
        }
    }

    public TopicHistory getItem(int position) {
        return Utility.getListItem(items, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    private void bindHistory(HistoryComicViewHolder holder, TopicHistory item) {
        if (holder != null && item != null) {
            String coverImageUrl = item.coverImageUrl;
            // The raw cover URL is mapped through the image-quality manager for the
            // topic-item-banner slot before loading.
            String transferUrl = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.TOPIC_ITEM_BANNER, coverImageUrl);
            // fit waits for the cover view's laid-out size, centerCrop fills it before the
            // rounding transform runs, and the placeholder shows while loading.
            Picasso.with(context).load(transferUrl).fit().centerCrop().transform(transformation).placeholder(R.drawable.ic_common_placeholder_l).into(holder.conver);
            holder.title.setText(item.title);
            // A null latest title is replaced with an empty string and written back to the item,
            // so the prefix never formats null text.
            if (item.latestComicTitle == null)
                item.latestComicTitle = "";
            holder.update.setText(UIUtil.getFormattedString(R.string.update_to_prefix, item.latestComicTitle));
            holder.readHistory.setText(UIUtil.getFormattedString(R.string.read_to_prefix, item.description));
        }
    }

    public void updateItem(int position, TopicHistory item) {
        // For position 3: the old entry is removed, the new one inserted at 0, and rows 0 through
        // 3 all change content, so a range of position + 1 = 4 rows is refreshed.
        if (position > 0) {
            // Move the updated item to the top of the list
            Utility.removeAt(items, position);
            items.add(0, item);
            notifyItemRangeChanged(0, position + 1);
        } else {
            // At the top the item is replaced in place, and the row is rebound only when
            // isContentEqual reports a difference from the old entry.
            TopicHistory oldItem = getItem(position);
            items.set(position, item);
            if (!item.isContentEqual(oldItem))
                notifyItemChanged(position);
        }
    }

    public void removeItem(int position) {
        // Removal and notification use the same index, so callers pass the row's adapter position.
        Utility.removeAt(items, position);
        notifyItemRemoved(position);
    }

    public void refreshItems(List<TopicHistory> latestInfos) {
        // Nothing is done before any history is loaded or when no updates arrive.
        if (Utility.isEmpty(items)) {
            return;
        }
        if (Utility.isEmpty(latestInfos)) {
            return;
        }
        int[] changeIndexs = new int[latestInfos.size()];
        int size = latestInfos.size();
        for (int i = 0; i < size; i++) {
            TopicHistory latestInfo = latestInfos.get(i);
            // Matches by TopicHistory.equals; updates with no match in the list are skipped.
            int index = items.indexOf(latestInfo);
            if (index >= 0) {
                TopicHistory historyInfo = items.get(index);
                // Only the latest chapter title is copied across; the stored entry object stays in
                // the list.
                historyInfo.setLatestComicTitle(latestInfo.latestComicTitle);
                changeIndexs[i] = index;
            }
        }
        // Each collected index gets its own notifyItemChanged, so a row matched by several updates
        // is notified more than once.
        for (int changeIndex : changeIndexs) {
            notifyItemChanged(changeIndex);
        }
    }

    /**
     * Holds one row's views, bound by ButterKnife on creation, and handles clicks and long clicks
     * for the row and its history view.
     */
    class HistoryComicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @InjectView(R.id.view_history)
        View cominue;
        @InjectView(R.id.comic_title)
        TextView title;
        @InjectView(R.id.read_history)
        TextView readHistory;
        @InjectView(R.id.comic_cover)
        ImageView conver;
        @InjectView(R.id.comic_update)
        TextView update;

        public HistoryComicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The history view and the whole row share this handler, and onClick tells them apart
            // by view id.
            cominue.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time because rows may have moved since binding;
            // NO_POSITION means the row is mid-change, so the tap is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                final TopicHistory item = getItem(position);
                if (item == null)
                    return;
                switch (v.getId()) {
                    case R.id.view_history:
                        // Opens the comic detail screen with the item's createdAt and description
                        // values, then remembers this row as selected.
                        ComicDetailActivity.start(context, item.createdAt, item.description, true);
                        selectedPosition = position;
                        break;
                    case R.id.layout_container:
                        // The tracker's ReadTopic model is tagged with this page name and the row
                        // position before the topic page opens.
                        ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                        model.TriggerPage = "TopicHistoryPage";
                        model.TriggerOrderNumber = position;
                        CommonUtil.openTopicDetail(context, item.topicId);
                        break;
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The press is consumed only when a listener exists to receive the row position.
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position);
                    return true;
                }
            }
            // Returning false leaves an unhandled long press unconsumed, so a normal click can still
            // follow when the press ends.
            return false;
        }
    }
}
