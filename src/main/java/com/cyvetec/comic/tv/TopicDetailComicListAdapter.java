/*
 * Lists the comics of one TopicDetail as clickable title rows in a RecyclerView. setTopicDetail
 * swaps the data and refreshes every row; until then getItemCount reports 0, so onBindViewHolder
 * never runs against a null detail. A click on a title opens ComicDetailActivity for that comic
 * and then tells the optional OnItemClickListener.
 */
package com.cyvetec.comic.tv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.rest.model.ComicBrief;
import com.cyvetec.comic.rest.model.TopicDetail;

public class TopicDetailComicListAdapter extends RecyclerView.Adapter {
    private Handler handler;
    private int textSizeNormal, textSizeFocused;
    private int textColorNormal, textColorFocused, textColorFocusedShadow;
    private TopicDetail topicDetail;
    private OnItemClickListener itemClickListener;

    /**
     * Resolves pixel text sizes and colors for the normal and focused states once, from the given
     * context's resources.
     */
    public TopicDetailComicListAdapter(Context context) {
        handler = new Handler();

        Resources resources = context.getResources();
        textSizeNormal = resources.getDimensionPixelSize(R.dimen.tv_topic_detail_comic_list_text_size_normal);
        textSizeFocused = resources.getDimensionPixelSize(R.dimen.tv_topic_detail_comic_list_text_size_focused);

        textColorNormal = resources.getColor(R.color.tv_topic_detail_comic_list_text_color_normal);
        textColorFocused = resources.getColor(R.color.tv_topic_detail_comic_list_text_color_focused);
        textColorFocusedShadow = resources.getColor(R.color.tv_topic_detail_comic_list_text_color_focused_shadow);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_topic_detail_comic_list_item, parent, false);
        return new ComicItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComicItemHolder comicItemHolder = (ComicItemHolder) holder;
        // The position indexes straight into the comics list that getItemCount measured.
        ComicBrief comic = topicDetail.getComics().get(position);
        comicItemHolder.titleView.setText(comic.getTitle());
    }

    @Override
    public int getItemCount() {
        return (topicDetail != null && topicDetail.getComics() != null) ? topicDetail.getComics().size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the data wholesale; notifyDataSetChanged rebinds all rows because no finer change
     * is known.
     */
    public void setTopicDetail(TopicDetail topicDetail) {
        this.topicDetail = topicDetail;

        notifyDataSetChanged();
    }

    /**
     * Callback for a title click, invoked after the detail screen has been started.
     */
    public interface OnItemClickListener {
        public void onItemClick(ComicBrief comic);
    }

    public class ComicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;

        public ComicItemHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.comic_title);
            // The click listener sits on the title view, not the whole row, so only the title
            // reacts to clicks.
            titleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the data, which can differ
            // from the position it was bound at after updates.
            ComicBrief comic = topicDetail.getComics().get(getAdapterPosition());

            Intent intent = new Intent(v.getContext(), ComicDetailActivity.class);
            intent.putExtra("comic_id", comic.getId());
            v.getContext().startActivity(intent);

            if (itemClickListener != null) {
                itemClickListener.onItemClick(comic);
            }
        }
    }
}
