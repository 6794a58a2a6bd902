/*
 * Lays out an author page as one list. Position 0 is a header whose minimum height is set from
 * outside. Position 1 shows the author summary, or hides it when empty. Each later position is a
 * topic card, offset by two into the topics list. setSummary and setTopics only store data, so
 * callers must notify the adapter themselves; setMinHeight, by contrast, rebinds the header at
 * once. Topic covers load in low or high quality as ImageQualityManager decides, rounded by a
 * shared Picasso transformation, and a tap fills tracking fields before opening the topic detail.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class AuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private String summary;
    private List<Topic> topics;
    private Context context;
    /**
     * Built once and reused for every topic cover: rounded corners of radius 8, no border, not
     * oval.
     */
    Transformation transformation;
    
    public AuthorAdapter(Context context) {
        this.context = context;
        transformation = new RoundedTransformationBuilder().borderWidthDp(0f).cornerRadius(8f).oval(false).build();
    }
    
    public void setSummary(String summary) {
        this.summary = summary;
    }
    
    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }
    
    private static int TYPE_TOPIC = 2;
    private static int TYPE_INTRO = 1;
    private static int TYPE_HEADER = 0;
    
    public void setMinHeight(float height){
        // The float is truncated toward zero, so 120.7 becomes 120. Only row 0 is notified,
        // because the header is the only row that reads minHeight.
        minHeight = (int)height;
        notifyItemChanged(0);
    }
    
    /**
     * Empties the stored list in place, so the very list passed to setTopics is emptied, and drops
     * the summary without notifying. Once a list has been set, getItemCount reports 2 afterwards:
     * header and intro remain.
     */
    public void clear() {
        if (topics != null) {
            topics.clear();
        }
        
        summary = null;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on position alone, so rows 0 and 1 are header and intro even when there
        // are no topics.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_INTRO;
        } else {
            return TYPE_TOPIC;
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.author_header_view, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_INTRO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.author_info_item, parent, false);
            return new IntroductionViewHolder(v);
        } 
        
        // Any other view type falls through to a topic row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_author_topic, parent, false);
        return new TopicViewHolder(v);
    }
    
    /**
     * Minimum header height in pixels, applied on each header bind; it is 0 until setMinHeight is
     * called.
     */
    private int minHeight = 0;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicHolder = (TopicViewHolder)holder;
            // Topic rows start after the header and intro, so adapter row 2 reads the first topic.
            final Topic topic = getTopic(position - 2);
            if (topic != null) {
                topicHolder.title.setText(topic.getTitle());
                topicHolder.description.setText(topic.getDescription());
                String cover = topic.getCover_image_url();
                // Both branches use the same transformation; only the cover URL variant differs.
                if (ImageQualityManager.getInstance().isLowTrafficEnabled()) {
                    String url = ImageQualityManager.getInstance().getLowQualityUrl(ImageQualityManager.FROM.AUTHOR_TOPIC_ITEM, cover);
                    LogUtil.log("load low url " + url);
                    Picasso.with(context).load(url).transform(transformation).into(topicHolder.cover);
                } else {
                    String url = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.AUTHOR_TOPIC_ITEM, cover);
                    LogUtil.log("load high url " + url);
                    Picasso.with(context).load(url).transform(transformation).into(topicHolder.cover);
                }
                // A new listener is set on each bind, so a recycled holder opens the topic it
                // currently shows.
                topicHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tracker's ReadTopic model is filled in before navigating, naming the
                        // author page as the trigger with order 0.
                        ReadTopicModel model = (ReadTopicModel)KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                        model.TriggerPage = "AuthorHomePage";
                        model.TriggerOrderNumber = 0;
                        openAuthor(topic.getId());
                    }
                });
            }
        } else if (holder instanceof IntroductionViewHolder) {
            IntroductionViewHolder introHolder = (IntroductionViewHolder)holder;
            // TextUtils.isEmpty treats null and "" alike, so a summary dropped by clear() hides
            // all four intro views.
            if (TextUtils.isEmpty(summary)) {
                introHolder.hideIntro();
            } else {
                introHolder.showIntro();
                introHolder.summary.setText(summary);
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
            headerHolder.headerView.setMinimumHeight(minHeight);
            // On API level 15 and below, the header is also asked for a new layout after its
            // minimum height is set.
            if (Build.VERSION.SDK_INT <= 15){
                headerHolder.headerView.requestLayout();
            }
            
        }
    }

    public Topic getTopic(int position) {
        return (Topic) Utility.getListItem(topics, position);
    } 
    
    @Override
    public int getItemCount() {
        // There are no rows at all until a topic list is set; n topics give n + 2 rows, so 3
        // topics give 5.
        return topics != null ? topics.size() + 2 : 0;
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.topic_cover)
        ImageView cover;
        @InjectView(R.id.topic_name)
        TextView title;
        @InjectView(R.id.topic_description)
        TextView description;
        public TopicViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }
    
    public class IntroductionViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.line1)
        View line1;
        @InjectView(R.id.line2)
        View line2;
        @InjectView(R.id.author_intro)
        TextView intro;
        @InjectView(R.id.author_summary)
        EmojiconTextView summary;
        public IntroductionViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
        
        /**
         * Brings back all four views that hideIntro collapses.
         */
        public void showIntro() {
            intro.setVisibility(View.VISIBLE);
            summary.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }
        
        public void hideIntro() {
            // Each view is changed only when it is not already GONE, so repeated binds with an
            // empty summary make no redundant visibility changes.
            if (intro.getVisibility() != View.GONE) {
                intro.setVisibility(View.GONE);
            }
            if (summary.getVisibility() != View.GONE) {
                summary.setVisibility(View.GONE);
            }
            if (line1.getVisibility() != View.GONE) {
                line1.setVisibility(View.GONE);
            }
            if (line2.getVisibility() != View.GONE) {
                line2.setVisibility(View.GONE);
            }
        }
        
    }
    
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.header_view)
        View headerView;
        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
        
    }

    /**
     * Opens the topic detail screen for the given topic id through CommonUtil.
     */
    private void openAuthor(long id) {
        CommonUtil.openTopicDetail(context, id);
    }
}
