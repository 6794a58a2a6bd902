/*
 * Shows topics from a list the adapter owns, each row with cover, title, author nickname and a
 * follow button. setTopics clears the list and reuses addTopics, so both end in a full
 * notifyDataSetChanged, even when given null. The button's text and enabled state come from
 * is_favourite, and setTopicFavourite changes that flag on matching topics and rebinds their rows.
 * One click handler serves the row and the button, telling them apart by view identity.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.CommonUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of topics: cover, title, author and a follow button. A tap opens the topic; the button
 * goes to the TopicAttentionListener.
 */
public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.TopicViewHolder> {

    public interface TopicAttentionListener {
        void onTopicAttention(Topic topic);
    }

    private Context mContext;
    private TopicAttentionListener mAttentionListener;
    private List<Topic> mTopics = new ArrayList<Topic>();

    public TopicListAdapter(Context context, TopicAttentionListener attentionListener) {
        mContext = context;
        mAttentionListener = attentionListener;
    }

    /**
     * Clearing first and then calling addTopics gives one notify for the whole change; null leaves
     * the list empty.
     */
    public void setTopics(List<Topic> topics) {
        mTopics.clear();
        addTopics(topics);
    }

    /**
     * Rebinds every row rather than announcing a range, even when nothing was added.
     */
    public void addTopics(List<Topic> topics) {
        if (topics != null) {
            mTopics.addAll(topics);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks a topic favourited after the server accepted it.
     */
    public void setTopicFavourite(long topicId, boolean favourite) {
        // Every topic with this id is updated and rebound; an unknown id changes nothing.
        for (int i = 0; i < mTopics.size(); i++) {
            if (mTopics.get(i).getId() == topicId) {
                mTopics.get(i).setIsFavourite(favourite);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_topic_list, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        Topic topic = mTopics.get(position);
        holder.mTitle.setText(topic.getTitle());
        holder.mAuthor.setText(topic.getUser() == null ? "" : topic.getUser().getNickname());
        // A favourited topic shows the followed text and a disabled button.
        holder.mAttention.setText(topic.is_favourite() ? R.string.topic_favourited : R.string.topic_favourite);
        // While disabled the button stops sending taps to onTopicAttention, until
        // setTopicFavourite(id, false) rebinds it enabled.
        holder.mAttention.setEnabled(!topic.is_favourite());
        if (!TextUtils.isEmpty(topic.getCover_image_url())) {
            Picasso.with(mContext).load(topic.getCover_image_url()).placeholder(R.drawable.ic_common_placeholder_l).into(holder.mCover);
        } else {
            holder.mCover.setImageResource(R.drawable.ic_common_placeholder_l);
        }
    }

    @Override
    public int getItemCount() {
        return mTopics.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mCover;
        TextView mTitle;
        TextView mAuthor;
        TextView mAttention;

        public TopicViewHolder(View itemView) {
            super(itemView);
            mCover = (ImageView) itemView.findViewById(R.id.topic_cover);
            mTitle = (TextView) itemView.findViewById(R.id.topic_title);
            mAuthor = (TextView) itemView.findViewById(R.id.topic_author);
            mAttention = (TextView) itemView.findViewById(R.id.topic_attention);
            itemView.setOnClickListener(this);
            // The button takes its own clicks, so tapping it does not also open the topic.
            mAttention.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Ignores taps while the position is -1 or outside the list.
            if (position < 0 || position >= mTopics.size()) {
                return;
            }
            Topic topic = mTopics.get(position);
            // The button is compared by reference; any other view is taken as the row and opens
            // the topic by id.
            if (v == mAttention) {
                if (mAttentionListener != null) {
                    mAttentionListener.onTopicAttention(topic);
                }
            } else {
                CommonUtil.openTopicDetail(mContext, topic.getId());
            }
        }
    }
}
