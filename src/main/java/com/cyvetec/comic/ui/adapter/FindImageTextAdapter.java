/*
 * Feeds a RecyclerView with topic rows, each showing a picture, title, author, description and a
 * coloured pill label. addTopics appends topics and refreshes the list. onBindViewHolder picks an
 * image URL by the quality setting, loads it with Picasso, and sizes the label background from the
 * label text length. A row click goes from the holder's listener to openTopic. openTopic fills the
 * ReadTopic tracking model, including the value given to setTriggerItem, then opens the topic
 * detail screen.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

/**
 * @see #openTopic(int)
 */
public class FindImageTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


	private Context context;
	private List<MixTopic> topics = new ArrayList<>();
	/**
	 * Copied into TriggerItem on every tracked open. It stays 0 until setTriggerItem is called.
	 */
	private int triggerItem;
	
	public FindImageTextAdapter(Context context) {
		this.context = context;
		Timber.tag(TopicRankByWeekItemAdapter.class.getSimpleName());
	}

	public void addTopics(MixFindInfo mixFindInfo) {
		if (mixFindInfo != null) {
			// At most the first 20 topics of each call are taken and appended after those already
			// held. For example, a response with 35 topics adds its topics 0 to 19. A null
			// argument changes nothing and triggers no refresh.
			for (int i = 0; i < mixFindInfo.getTopics().size() && i < 20; i++) {
				MixTopic mixTopic = mixFindInfo.getTopics().get(i);
				this.topics.add(mixTopic);
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// getItemViewType always returns FindImageTextList, so the switch below always assigns a
		// holder.
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType) {
			case FindImageTextList:
				viewHolder = new ImageTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_image_text, parent, false), new ImageTextViewHolder.TopicViewHolderClickListener() {
					@Override
					public void onTopicClicked(int position) {
						// Clicks are routed back into the adapter so openTopic can read the topics
						// list and triggerItem.
						openTopic(position);
					}
				});
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case FindImageTextList:
				ImageTextViewHolder viewHolder = (ImageTextViewHolder) holder;
				MixTopic topic = topics.get(position);
				// With a picture, the URL is rewritten for the current quality setting. Without
				// one, any pending load for this recycled view is cancelled first, so an earlier
				// request cannot later replace the placeholder.
				if (!TextUtils.isEmpty(topic.getPic())) {
					String url = topic.getPic();
					if (ImageQualityManager.getInstance().isHighQuality()) {
						url = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.POPULAR, url);
					} else {
						url = ImageQualityManager.getInstance().getLowQualityUrl(ImageQualityManager.FROM.POPULAR, url);
					}
					Picasso.with(context)
							.load(url)
							.priority(Picasso.Priority.HIGH)
							.fit().centerCrop()
							.placeholder(R.drawable.ic_common_placeholder_ss)
							.into(viewHolder.topicImage);
				} else {
					Picasso.with(context).cancelRequest(viewHolder.topicImage);
					viewHolder.topicImage.setImageResource(R.drawable.ic_common_placeholder_ss);
				}
				viewHolder.topicTitle.setText(topic.getTitle());
				viewHolder.topicAuthor.setText(topic.getUser().getNickname());
				// The description is shown only when it is non-empty; otherwise it is cleared.
				if (!TextUtils.isEmpty(topic.getDescription())) {
					viewHolder.topicDesc.setText(topic.getDescription());
				} else {
					viewHolder.topicDesc.setText("");
				}
				// For example, a per-character width of 12px, 6px padding and a 4-character label
				// give 12*4 + 6*2 = 60px.
				int computeLabelWidth = computeLabelWidth(topic.getLabel_text().length());
				// Color.parseColor throws IllegalArgumentException when the colour string is not
				// in a format it accepts.
				ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(computeLabelWidth, Color.parseColor(topic.getLabel_color())));
				// Keeps the layout at least as wide as the drawn pill, so the shape is not
				// clipped.
				viewHolder.labelLayout.setMinimumWidth(computeLabelWidth);
				viewHolder.labelLayout.setBackgroundDrawable(drawable);
				viewHolder.label.setText(topic.getLabel_text());
				viewHolder.label.setTextColor(Color.parseColor(topic.getLabel_text_color()));
				break;
		}
	}

	final void openTopic(int position) {
		MixTopic mixTopic = topics.get(position);
		if (mixTopic != null) {
			// The model is fetched from the tracker and updated in place before the detail screen
			// opens.
			ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
			model.TriggerPage = "Find";
			model.TriggerItemType = 5;
			model.TriggerItem = triggerItem;
			model.TriggerOrderNumber = position;
			CommonUtil.openTopicDetail(context, mixTopic.getTarget_id());
		}
	}
	
	@Override
	public int getItemCount() {
		return topics.size();
	}

	@Override
	public int getItemViewType(int position) {
		//在这里可以根据返回数据每个 Item 的 modelType 来区分不同类型 Item 的 ViewType
		//在上面 createViewHolder 方法中创建相应类型的 ViewHolder，就可以实现多种 Item
		return FindImageTextList;
	}
	/**
	 * View type shared by getItemViewType, onCreateViewHolder and onBindViewHolder. It is a final
	 * field with a constant initializer, which makes it a constant that can serve as a case label.
	 */
	final int FindImageTextList = 1001;
	
	/**
	 * Width is the per-character dimension times the character count, plus the padding dimension
	 * once for each side.
	 */
	private int computeLabelWidth(int labelLength) {
		// per-character width plus padding on both sides
		return context.getResources().getDimensionPixelSize(R.dimen.tab_cyvetec_list_item_label_text_width) * labelLength + context.getResources().getDimensionPixelSize(R.dimen.tab_cyvetec_label_text_padding) * 2;
	}

	/**
	 * The whole row is clickable, and it reports its layout position to the listener supplied by
	 * the adapter.
	 */
	public static class ImageTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public interface TopicViewHolderClickListener {
			/**
			 * @param position position of MixTopic in topics
			 */
			void onTopicClicked(int position);
		}

		@InjectView(R.id.topic_image)
		ImageView topicImage;
		@InjectView(R.id.topic_name)
		TextView topicTitle;
		@InjectView(R.id.topic_author)
		TextView topicAuthor;
		@InjectView(R.id.topic_desc)
		TextView topicDesc;
		
		@InjectView(R.id.comic_label_layout)LinearLayout labelLayout;
		@InjectView(R.id.comic_label)TextView label;
		
		TopicViewHolderClickListener listener;

		public ImageTextViewHolder(View itemView, TopicViewHolderClickListener listener) {
			super(itemView);
			ButterKnife.inject(this, itemView);
			itemView.setOnClickListener(this);
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			listener.onTopicClicked(getLayoutPosition());
		}
	}
	/**
	 * An inner class, so that it can read the label height from the adapter's context. It fills a
	 * width-by-labelHeight rectangle with the given colour.
	 */
	class RoundRectShape extends Shape{
		
		int color;
		int width;
		int labelHeight = context.getResources().getDimensionPixelSize(R.dimen.tab_cyvetec_list_item_label_height);
		public RoundRectShape(int width,int color) {
			this.width = width;
			this.color = color;
		}
		/* (non-Javadoc)
		 * @see android.graphics.drawable.shapes.Shape#draw(android.graphics.Canvas, android.graphics.Paint)
		 */
		@Override
		public void draw(Canvas canvas, Paint paint) {
			paint.setColor(color);
			RectF rectf = new RectF(0, 0, width, labelHeight);
			// A corner radius of half the height makes both ends fully round. For example, a
			// 20px-high label gets 10px radii.
			canvas.drawRoundRect(rectf, labelHeight/2.0F,labelHeight/2.0F, paint);
		}
		
	}

	public void setTriggerItem(int triggerItem) {
		this.triggerItem = triggerItem;
	}
}
