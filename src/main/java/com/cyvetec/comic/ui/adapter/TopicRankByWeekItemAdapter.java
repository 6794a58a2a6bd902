/*
 * Feeds a RecyclerView with weekly-ranked topics followed by one fixed row that opens the full
 * weekly ranking. appendTopics fills the shared topics list, and getItemCount and getItemViewType
 * derive both row kinds from its size. onBindViewHolder paints each topic row with its 1-based
 * rank, cover, title and author. A click on a topic row goes through the holder's listener to
 * openTopic, which fills the ReadTopic tracking model, including the value from setTriggerItem,
 * before opening the topic detail.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.MixFindInfo;
import com.cyvetec.comic.rest.model.MixTopic;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TopicRankByWeekItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Picasso loads and for opening the topic or ranking screens.
     */
    private Context context;
    /**
     * List index equals adapter position for topic rows and equals the shown rank minus one.
     */
    private List<MixTopic> topics;
    /**
     * Copied into every ReadTopic event; stays 0 until setTriggerItem is called.
     */
    private int triggerItem;

    /**
     * Row kinds returned by getItemViewType; the all row sits after every topic.
     */
    public static final int VIEW_TYPE_TOPIC = 1001;
    public static final int VIEW_TYPE_ALL = 1002;

    public TopicRankByWeekItemAdapter(Context context) {
        topics = new ArrayList<>();
        this.context = context;
        Timber.tag(TopicRankByWeekItemAdapter.class.getSimpleName());
    }

    /**
     * Appends the first 20 topics of info in order, so 35 topics add indexes 0 to 19. It never
     * replaces existing entries, so repeated calls grow the list beyond 20. A null info is ignored
     * with no refresh.
     */
    public void appendTopics(MixFindInfo info) {
        if (info != null) {
            for (int i = 0; i < info.getTopics().size() && i < 20; i++){
                topics.add(info.getTopics().get(i));
            }

            // A full refresh is used because the trailing all row shifts as well.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_TOPIC:
                // The listener routes the clicked position back to openTopic.
                holder = new WeekRankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_week_rank_topic, parent, false), new WeekRankViewHolder.TopicViewHolderClickListener() {
                    @Override
                    public void onTopicClick(int index) {
                        openTopic(index);
                    }
                });
                break;
            case VIEW_TYPE_ALL:
                holder = new AllWeekRankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_all_week_rank_topic, parent, false));
                break;
            default:
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);

        switch (type) {
            case VIEW_TYPE_TOPIC:
                WeekRankViewHolder viewHolder = (WeekRankViewHolder) holder;
                MixTopic topic = topics.get(position);
                // With no pic URL, any pending load into this recycled view is cancelled first, so
                // an earlier row's image cannot land here afterwards.
                if (!TextUtils.isEmpty(topic.getPic())) {
                    String picUrl = topic.getPic();
                    // The URL is rewritten by the global quality setting before loading.
                    if (ImageQualityManager.getInstance().isHighQuality()){
                        picUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.WEEK_RANK, picUrl);
                    } else {
                        picUrl = ImageQualityManager.getInstance().getNormalQualityUrl(ImageQualityManager.FROM.WEEK_RANK, picUrl);
                    }
                    Picasso.with(context).load(picUrl).priority(Picasso.Priority.HIGH).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_s_115).into(viewHolder.topicImage);
                } else {
                    Picasso.with(context).cancelRequest(viewHolder.topicImage);
                    viewHolder.topicImage.setImageResource(R.drawable.ic_common_placeholder_s_115);
                }
                // Position 0 shows rank 1.
                viewHolder.topicRank.setText(String.valueOf(position + 1));
                viewHolder.topicRank.getPaint().setFakeBoldText(true);
                viewHolder.topicTitle.setText(topic.getTitle());
                viewHolder.topicAuthor.setText(topic.getUser().getNickname());
                break;
            // Nothing to bind; this row's click is wired in its holder.
            case VIEW_TYPE_ALL:
                break;
        }
    }

    /**
     * index is the clicked layout position. The tracking model is filled before navigation, and
     * TriggerOrderNumber stays 0-based: the third row shows 3 but records 2.
     */
    final void openTopic(int index) {
        MixTopic topic = topics.get(index);
        if (topic != null){
            ReadTopicModel readTopicModel = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
            readTopicModel.TriggerPage = "Find";
            readTopicModel.TriggerItemType = 2;
            readTopicModel.TriggerItem = triggerItem;
            readTopicModel.TriggerOrderNumber = index;
            CommonUtil.openTopicDetail(context, (long) topic.getTarget_id());
        }
    }

    // One extra row at the end links to the full weekly ranking.
    @Override
    public int getItemCount() {
        // With no topics the list shows only the all row.
        return topics.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Equivalent to position >= topics.size(), so with 20 topics only position 20 is the all
        // row.
        if (position > topics.size() - 1) {
            return VIEW_TYPE_ALL;
        } else {
            return VIEW_TYPE_TOPIC;
        }
    }

    public void setTriggerItem(int triggerItem){
        this.triggerItem = triggerItem;
    }

    /**
     * Static, so it reaches the adapter only through the listener passed in.
     */
    public static class WeekRankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.topic_image)
        ImageView topicImage;
        @InjectView(R.id.topic_rank)
        TextView topicRank;
        @InjectView(R.id.topic_name)
        TextView topicTitle;
        @InjectView(R.id.topic_author)
        TextView topicAuthor;

        TopicViewHolderClickListener listener;

        public WeekRankViewHolder(View itemView, TopicViewHolderClickListener topicViewHolderClickListener) {
            super(itemView);
            ButterKnife.inject(this, itemView);

            itemView.setOnClickListener(this);
            this.listener = topicViewHolderClickListener;
        }

        @Override
        public void onClick(View view) {
            // The layout position matches the topics index for topic rows.
            listener.onTopicClick(getLayoutPosition());
        }

        public interface TopicViewHolderClickListener {
           void onTopicClick(int index);
        }
    }

    /**
     * Non-static so its click can use the adapter's context.
     */
    public class AllWeekRankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.layout)
        RelativeLayout layout;

        public AllWeekRankViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // Only the inner layout view takes the click.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            CommonUtil.openWeekRank(context);
        }
    }
}
