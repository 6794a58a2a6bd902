/*
 * Drives a RecyclerView that shows either past search strings or a paged list of matching topics,
 * and viewMode selects between the two. In history mode, getItemCount and getItemViewType add a
 * trailing clear row after the entries; in result mode, each row is one topic. showSearchResults
 * switches to result mode and replaces the list, while appendResults and the load-more check in
 * onBindViewHolder extend it. markTopicFavourite and updateFavouriteState change flags on shown
 * topics and refresh their rows. The listeners passed to the constructor receive load-more
 * requests, item clicks and follow taps.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.TopicListActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The mode decides row count, view types and binding; it starts as HISTORY_MODE, and in this
     * class only showSearchResults changes it.
     */
    static enum VIEW_MODE {
        HISTORY_MODE,
        SEARCH_RESULT_MODE,
    };
    /**
     * These are the view-type ids returned by getItemViewType; onCreateViewHolder maps
     * TYPE_HISTORY and TYPE_CLEAR to their layouts and treats any other value, including
     * TYPE_RESULT, as a result row.
     */
    private final static int TYPE_HISTORY = 1002;
    private final static int TYPE_RESULT = 1003;
    private final static int TYPE_CLEAR = 1004;

    /**
     * This class reads and edits this list in place through delete and clear taps but never
     * assigns it; while it is null, getItemCount reports no history rows.
     */
    List<String> historyList;
    List<Topic> resultTopics;
    private VIEW_MODE viewMode = VIEW_MODE.HISTORY_MODE;
    public Context context;
    TopicListAdapter.TopicAttentionListener attentionListener;
    private DataLoadListener dataLoadListener;
    ItemClickListener itemClickListener;

    /**
     * Receives the current number of results, which a listener can use as the offset of the next
     * page.
     */
    public interface DataLoadListener {
        void onLoadMore(int currentCount);
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Any of the three listeners may be null, because each use checks for null before calling it.
     */
    public SearchTopicsAdapter(Context context, TopicListAdapter.TopicAttentionListener attentionListener, DataLoadListener dataLoadListener, ItemClickListener itemClickListener) {
        this.context = context;
        this.attentionListener = attentionListener;
        this.dataLoadListener = dataLoadListener;
        this.itemClickListener = itemClickListener;
    }

    /**
     * The passed list is kept by reference rather than copied, so later appends and favourite
     * updates change the caller's list; the whole view then redraws in result mode.
     */
    public void showSearchResults(List<Topic> topics) {
        viewMode = VIEW_MODE.SEARCH_RESULT_MODE;
        if(resultTopics != null) {
            resultTopics.clear();
        }
        resultTopics = topics;
        notifyDataSetChanged();
    }

    /**
     * Inserts at the current item count, which in result mode equals resultTopics.size(), so new
     * topics land at the end; for example, 20 shown plus 10 new notifies positions 20 to 29. A
     * list must already have been set by showSearchResults.
     */
    public void appendResults(List<Topic> topics) {
        int pos = getItemCount();
        resultTopics.addAll(pos, topics);
        notifyItemRangeInserted(pos, topics.size());
    }

    /**
     * Empties the results but keeps result mode, so the view shows zero rows rather than falling
     * back to history.
     */
    public void clearResults() {
        if(resultTopics != null) {
            resultTopics.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Sets the flag only on the first topic with a matching id and redraws every row; unlike
     * updateFavouriteState, it cannot clear the flag.
     */
    public void markTopicFavourite(long id) {
        if(resultTopics != null) {
            for (Topic topic : resultTopics) {
                if (topic.getId() == id) {
                    topic.setIsFavourite(true);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        ResultViewHolder resultViewHolder;
        HistoryViewHolder historyViewHolder;
        ClearViewHolder clearViewHolder;
        switch (viewType) {
            case TYPE_HISTORY:
                historyViewHolder = new HistoryViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.search_history_item_view, parent, false));
                viewHolder = historyViewHolder;
                break;
            case TYPE_CLEAR:
                clearViewHolder = new ClearViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.view_clear, parent, false));
                viewHolder = clearViewHolder;
                break;
            default:
                resultViewHolder = new ResultViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.listitem_fav_topic, parent, false));
                viewHolder = resultViewHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions below historyList.size() are entries and the one after them is the clear row;
        // for example, 3 entries give rows 0 to 2 as entries and row 3 as clear.
        if(viewMode == VIEW_MODE.HISTORY_MODE) {
            if(position >= 0 && position < historyList.size()) {
                final HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
                viewHolder.mHistoryItemTv.setText(historyList.get(position));
                viewHolder.mHistoryDelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry at the position captured when the row was bound, then
                        // redraws all rows so positions and the clear row are recomputed.
                        historyList.remove(position);
                        notifyDataSetChanged();
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, TopicListActivity.class);
                        // Passes search type 4 and the tapped string to TopicListActivity.
                        intent.putExtra("topic_list_search_type", 4);
                        intent.putExtra("topic_list_search_str", historyList.get(position));
                        context.startActivity(intent);
                    }
                });
            } else {
                ClearViewHolder viewHolder = (ClearViewHolder) holder;
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty list makes getItemCount return 0, so the clear row disappears
                        // along with the entries.
                        historyList.clear();
                        notifyDataSetChanged();
                    }
                });
            }
        }else if(viewMode == VIEW_MODE.SEARCH_RESULT_MODE) {
            final Topic topic = resultTopics.get(position);
            ResultViewHolder viewHolder = (ResultViewHolder) holder;
            viewHolder.mTopicAuthor.setText(resultTopics.get(position).getUser().getNickname());
            viewHolder.mTopicName.setText(resultTopics.get(position).getTitle());
            // Fake bold draws the title bold through the paint without needing a bold typeface.
            viewHolder.mTopicName.getPaint().setFakeBoldText(true);
            // Loads the cover scaled to fill the view, centre-cropped, with the shared
            // rounded-corner transform.
            Picasso.with(context).load(resultTopics.get(position).getCover_image_url()).fit().centerCrop().transform(UIUtil.roundedCorner).into(viewHolder.mTopicCover);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener is told first, and the topic detail then opens whether or
                        // not a listener is set.
                        itemClickListener.onItemClick(position);
                    }
                    CommonUtil.openTopicDetail(context, resultTopics.get(position).getId());
                }
            });

            // Set on every bind because holders are recycled between rows.
            viewHolder.mTopicLikeCommentLayout.setVisibility(View.VISIBLE);
            viewHolder.mTopicCommentCount.setText(UIUtil.formatCount(topic.getComments_count()));
            viewHolder.mTopicLikeCount.setText(UIUtil.formatCount(topic.getLikes_count()));

            // Followed topics hide the follow button and others show it; both branches set
            // visibility because a reused holder may carry the other state.
            if (topic.is_favourite()) {
                viewHolder.mTopicAttention.setVisibility(View.GONE);
            } else {
                viewHolder.mTopicAttention.setVisibility(View.VISIBLE);
                viewHolder.mTopicAttention.setBackgroundDrawable(UIUtil.getDrawable(R.drawable.ic_subscribe_button_normal));
            }

            viewHolder.mTopicAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(attentionListener != null) {
                        // Passes the topic captured at bind time rather than looking it up again
                        // by position.
                        attentionListener.onTopicAttention(topic);
                    }
                }
            });

            // Near the end of the list: ask for the next page
            if(resultTopics != null && dataLoadListener != null &&
                    position == (getItemCount() - 2)) {
                // Fires when the second-to-last row binds; for example, with 20 results, binding
                // row 18 calls onLoadMore(20).
                dataLoadListener.onLoadMore(resultTopics.size());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every reachable case reassigns this starting value.
        int type = position;
        switch (viewMode) {
            case HISTORY_MODE:
                if(position < historyList.size()) {
                    type = TYPE_HISTORY;
                } else {
                    type = TYPE_CLEAR;
                }
                break;
            case SEARCH_RESULT_MODE:
                type = TYPE_RESULT;
                break;
            default:
                type = super.getItemViewType(position);
                break;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        switch (viewMode) {
            case HISTORY_MODE:
                // A null or empty history yields 0 rows, so the clear row appears only when there
                // is at least one entry.
                if(historyList != null && historyList.size() > 0) {
                    size = historyList.size() + 1;  //Extra 1 for Clear Button
                }
                break;
            case SEARCH_RESULT_MODE:
                if(resultTopics != null) {
                    size = resultTopics.size();
                }
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    /**
     * Ignores ids of 0 or below. Unlike markTopicFavourite, it visits every topic, updates each
     * match, refreshes only the changed rows, and can set or clear the flag.
     */
    public void updateFavouriteState(long topicId, boolean isFavourite) {
        if (topicId > 0 && resultTopics != null) {
            int size = resultTopics.size();
            for (int i=0; i<size; i++) {
                Topic topic = resultTopics.get(i);
                if (topic != null && topicId == topic.getId()) {
                    topic.setIsFavourite(isFavourite);
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * The constructor fills these fields from the item view through ButterKnife.inject.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.search_history_item_tv)
        TextView mHistoryItemTv;
        @InjectView(R.id.search_history_item_del)
        ImageView mHistoryDelTv;

        public HistoryViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Has no bound fields; onBindViewHolder uses only its itemView as the tap target that clears
     * the history.
     */
    public class ClearViewHolder extends RecyclerView.ViewHolder {
        public ClearViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.topic_cover)
        ImageView mTopicCover;
        @InjectView(R.id.topic_name)
        TextView mTopicName;
        @InjectView(R.id.topic_author)
        TextView mTopicAuthor;
        @InjectView(R.id.topic_attention)
        ImageView mTopicAttention;
        @InjectView(R.id.topic_like_comment_layout)
        LinearLayout mTopicLikeCommentLayout;
        @InjectView(R.id.topic_like_count)
        TextView mTopicLikeCount;
        @InjectView(R.id.topic_comment_count)
        TextView mTopicCommentCount;

        public ResultViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
