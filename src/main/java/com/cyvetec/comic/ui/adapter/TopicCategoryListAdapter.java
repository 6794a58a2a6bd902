/*
 * Backs a RecyclerView of topics for one category, with a header always at position 0 and either
 * one row per topic or a single empty-state row after it. Callers load data through replaceTopics
 * or appendTopics and switch to the empty state with showEmptyState; displayMode chooses between
 * the two layouts, and getItemViewType, getItemCount and onBindViewHolder all read it. Binding the
 * last topic row calls TopicRefreshListener.onLoadMore so the caller can fetch and append the next
 * page. Clicks on a row fill the tracking model and open the topic, and clicks on the follow icon
 * go to TopicAttentionListener, whose result comes back through markFavourite or updateFavourite.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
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
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1001;
    private static final int TYPE_CONTENT = 1002;
    private static final int TYPE_EMPTY = 1003;

    private List<Topic> topics;
    private Transformation imageTransformation;
    /**
     * Holds either TYPE_CONTENT or TYPE_EMPTY; replaceTopics sets content mode and showEmptyState
     * sets empty mode.
     */
    private int displayMode;
    private Context context;
    private TopicRefreshListener refreshListener;

    public TopicCategoryListAdapter(Context context, TopicRefreshListener l, TopicAttentionListener attentionListener) {
        topics = new ArrayList<Topic>();
        this.displayMode = TYPE_CONTENT;
        this.context = context;
        refreshListener = l;
        this.attentionListener = attentionListener;
        // Each cover image gets this transform: 8-unit corner radius, no border, not oval.
        imageTransformation = new RoundedTransformationBuilder().borderWidthDp(0.0F).cornerRadius(8.0F).oval(false).build();
    }

    /**
     * A null list is ignored, and the mode and the old topics stay as they were. Otherwise the old
     * topics are replaced in place and the whole list is redrawn.
     */
    public void replaceTopics(List<Topic> topics) {
        if (topics != null) {
            displayMode = TYPE_CONTENT;
            if (this.topics == null)
                this.topics = new ArrayList<Topic>();

            this.topics.clear();
            appendTopics(topics, true);
        }
    }

    public void showEmptyState() {
        this.displayMode = TYPE_EMPTY;
        this.notifyDataSetChanged();
    }

    /**
     * Only the first topic with a matching id is changed, and only to favourite; the whole list is
     * then redrawn.
     */
    public void markFavourite(long topicId) {
        if (topics == null) {
            return;
        }
        for (Topic t : topics) {
            if (t.getId() == topicId) {
                t.setIsFavourite(true);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * this.topics must be non-null, which the constructor ensures. currentCount is the old item
     * count including the header, and size is the new one. For example, with 10 topics and 5
     * appended, currentCount is 11 and size is 16, so notifyItemRangeInserted(11, 5) is called.
     */
    public void appendTopics(List<Topic> topics, boolean refreashUiWholeHeart) {
        int startIndex = this.topics.size();
        int currentCount = getItemCount();
        this.topics.addAll(startIndex, topics);
        int size = 1 + this.topics.size();
        if (refreashUiWholeHeart) {
            notifyDataSetChanged();
        } else {
            this.notifyItemRangeInserted(currentCount, size - currentCount);
        }
    }

    String categoryName = "\u5168\u90e8";  // 记录当前分类，用于追踪

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than header or content gets the empty-content layout.
        if (viewType == TYPE_HEADER) {
            return new ComicHeaderViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.view_scroll_toolbar_header, parent, false));
        } else if (viewType == TYPE_CONTENT) {
            return new TopicHorizontalViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.listitem_fav_topic, parent, false));
        } else {
            return new EmptyContentViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.view_empty_content, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header in both modes, so topic rows start at position 1.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return displayMode != TYPE_CONTENT ? TYPE_EMPTY : TYPE_CONTENT;
        }
    }

    private void openTopic(int index) {
        // index is a list index, already shifted by one for the header.
        Topic t = topics.get(index);
        if (t != null) {
            CommonUtil.openTopicDetail(context, t.getId());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TYPE_HEADER needs no binding, because the header's background is set once when its
        // holder is built.
        switch (getItemViewType(position)) {
            case TYPE_CONTENT:
                // 位置0为头部，列表下标需减一
                final int listIndex = position - 1;
                final TopicHorizontalViewHolder viewHolder = (TopicHorizontalViewHolder) holder;
                final Topic topic = topics.get(listIndex);

                viewHolder.mTitle.setText(topic.getTitle());
                viewHolder.mDetail.setText(topic.getUser().getNickname());
                String url = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.TOPIC_ITEM_BANNER, topic.getCover_image_url());
                Picasso.with(context).load(url).transform(imageTransformation).into(viewHolder.mImageIcon);

                // The listener holds the listIndex from this bind, and rebinding the holder
                // replaces it. TriggerOrderNumber gets that zero-based index, not the adapter
                // position.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReadTopicModel readTopicModel = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                        readTopicModel.TriggerPage = "CategoryPage";
                        readTopicModel.TriggerOrderNumber = listIndex;
                        readTopicModel.Category = categoryName;

                        openTopic(listIndex);
                    }
                });

                viewHolder.mTopicLikeCommentLayout.setVisibility(View.VISIBLE);
                viewHolder.mTopicCommentCount.setText(UIUtil.formatCount(topic.getComments_count()));
                viewHolder.mTopicLikeCount.setText(UIUtil.formatCount(topic.getLikes_count()));
                // In content mode getItemCount() - 2 equals topics.size() - 1. With 10 topics the
                // count is 11, so binding listIndex 9, the last topic, asks for more.
                // refreshListener is called without a null check.
                if (listIndex == getItemCount() - 2) {
                    refreshListener.onLoadMore();
                }

                // Followed topics hide the follow icon; other topics show it with the follow
                // drawable.
                if (topic.is_favourite()) {
                    viewHolder.mTopicAttention.setVisibility(View.GONE);
                } else {
                    viewHolder.mTopicAttention.setVisibility(View.VISIBLE);
                    viewHolder.mTopicAttention.setImageResource(R.drawable.ic_me_follow);
                }
                // This listener holds the Topic object itself, not an index; a null
                // attentionListener turns the click into a no-op.
                viewHolder.mTopicAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (attentionListener != null) {
                            attentionListener.onAttentionClick(topic);
                        }
                    }
                });
                break;
            case TYPE_EMPTY:
                EmptyContentViewHolder emptyHolder = (EmptyContentViewHolder) holder;
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // 空状态时为头部加一个空内容项
        return displayMode == TYPE_CONTENT ? topics.size() + 1 : 2;
    }

    /**
     * The holder is not static because it reads the adapter's context to colour the header
     * background.
     */
    public class ComicHeaderViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.recommend_guide_scroll)
        View headerBG;

        public ComicHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            headerBG.setBackgroundColor(context.getResources().getColor(R.color.background));
        }
    }

    public static class EmptyContentViewHolder extends RecyclerView.ViewHolder {
        public EmptyContentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public static class TopicHorizontalViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.topic_cover)
        ImageView mImageIcon;

        @InjectView(R.id.topic_name)
        TextView mTitle;

        @InjectView(R.id.topic_author)
        TextView mDetail;
        @InjectView(R.id.topic_attention)
        ImageView mTopicAttention;
        @InjectView(R.id.topic_like_comment_layout)
        LinearLayout mTopicLikeCommentLayout;
        @InjectView(R.id.topic_like_count)
        TextView mTopicLikeCount;
        @InjectView(R.id.topic_comment_count)
        TextView mTopicCommentCount;

        public TopicHorizontalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * The caller supplies this in the constructor, and it must not be null, because
     * onBindViewHolder calls onLoadMore without checking.
     */
    public interface TopicRefreshListener {
        public void onLoadMore();
    }

    TopicAttentionListener attentionListener;
    public interface TopicAttentionListener{
        public void onAttentionClick(Topic t);
    }

    /**
     * Ids of zero or below are ignored. Every topic with a matching id is updated, not just the
     * first, and each redraw uses i + 1 to skip the header row.
     */
    public void updateFavourite(long topicId, boolean isFav){
        if(topicId <= 0 || topics == null) return;
        for(int i = 0; i < topics.size(); i++){
            Topic t = topics.get(i);
            if(t != null && topicId == t.getId()){
                t.setIsFavourite(isFav);
                notifyItemChanged(i + 1);
            }
        }
    }

    /**
     * Only the backing list is emptied; no notify call is made here, so the RecyclerView redraws
     * only on a later notify or replaceTopics.
     */
    public void clearTopics(){
        if(topics != null){
            topics.clear();
        }
    }
}
