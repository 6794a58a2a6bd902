/*
 * Shows favourite comics from a list the caller passes in; setComics, addComics, clearComics and
 * removeComic change that same list in place. Binding fills cover, title and topic title, and
 * binding the last row calls IOnLoadData with the current size as the next offset once the list
 * has grown past offset. Taps and long presses look up the row through getComic and pass the comic
 * or position to the select or remove listener; removeComic takes an entry out only when called.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Comic;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Favourite comics: one row per comic (cover, title, topic). A tap opens the comic, a long press
 * asks to remove it, and binding the last row asks for the next page at the current size.
 */
public class FavComicListAdapter extends RecyclerView.Adapter<FavComicListAdapter.FavComicViewHolder> {

    private Activity activity;
    /**
     * The same object the caller passed to the constructor, so clearing or changing it here also
     * changes the caller's list.
     */
    private List<Comic> comics;
    private IOnLoadData loadListener;
    private FavComicRemoveListener removeListener;
    private IOnComicSelected selectListener;
    /**
     * Offset of the last page asked for; a page is asked for once per offset.
     */
    private int offset;

    public FavComicListAdapter(Activity activity, List<Comic> comics, IOnLoadData loadListener, FavComicRemoveListener removeListener, IOnComicSelected selectListener) {
        this.activity = activity;
        this.comics = comics;
        this.loadListener = loadListener;
        this.removeListener = removeListener;
        this.selectListener = selectListener;
    }

    /**
     * setComics and clearComics leave offset as it is, so after a refresh the host sets it back.
     * With offset 0 and a fresh page of 20, binding row 19 calls onLoadData(20).
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setComics(List<Comic> list) {
        comics.clear();
        if (list != null) {
            comics.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addComics(List<Comic> list) {
        if (list != null && list.size() > 0) {
            int start = comics.size();
            comics.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void clearComics() {
        comics.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null for -1 or any index outside the list, which the holder's tap handlers rely on.
     */
    public Comic getComic(int position) {
        return position >= 0 && position < comics.size() ? comics.get(position) : null;
    }

    public void removeComic(int position) {
        if (position >= 0 && position < comics.size()) {
            comics.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public FavComicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.listitem_fav_comic, parent, false);
        return new FavComicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavComicViewHolder holder, int position) {
        Comic comic = comics.get(position);
        holder.title.setText(comic.getTitle());
        holder.topic.setText(comic.getTopic() != null ? comic.getTopic().getTitle() : "");
        if (!TextUtils.isEmpty(comic.getCover_image_url())) {
            Picasso.with(activity).load(comic.getCover_image_url()).fit().centerCrop()
                    .placeholder(R.drawable.ic_common_placeholder_l).into(holder.cover);
        } else {
            Picasso.with(activity).cancelRequest(holder.cover);
            holder.cover.setImageResource(R.drawable.ic_common_placeholder_l);
        }
        // Example: offset 20 and a second page of 20 gives size 40 > 20, so binding row 39 sets
        // offset 40 and calls onLoadData(40). An empty page keeps the size at 20, which is not
        // above 20, so paging stops. After removeComic drops the size below offset, nothing is
        // asked for until it exceeds offset again.
        if (position == comics.size() - 1 && comics.size() > offset && loadListener != null) {
            offset = comics.size();
            loadListener.onLoadData(offset);
        }
    }

    @Override
    public int getItemCount() {
        return comics.size();
    }

    class FavComicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView cover;
        TextView title;
        TextView topic;

        FavComicViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.comic_cover);
            title = (TextView) itemView.findViewById(R.id.comic_title);
            topic = (TextView) itemView.findViewById(R.id.topic_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Comic comic = getComic(position);
            if (comic != null && selectListener != null) {
                selectListener.onComicSelected(comic, position);
            }
        }

        /**
         * Only reports the position; the comic stays in the list until the host calls removeComic.
         * Returning true consumes the press so the click does not fire too.
         */
        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (getComic(position) != null && removeListener != null) {
                removeListener.onFavComicRemove(position);
                return true;
            }
            return false;
        }
    }

    public interface IOnLoadData {
        void onLoadData(int offset);
    }

    public interface FavComicRemoveListener {
        void onFavComicRemove(int position);
    }

    public interface IOnComicSelected {
        void onComicSelected(Comic comic, int position);
    }
}
