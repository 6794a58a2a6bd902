/*
 * Shows the comics of one topic from a list the adapter owns, which setComics replaces and reverse
 * flips in place. A row tap goes through openComic: when the static flag is set and NetWorkUtil
 * reports a mobile network, a MobileNetworkDialog is shown with the comic's id, title and
 * position; otherwise the comic detail opens directly. The flag is static, so
 * setMobileDialogEnabled changes it for every instance for as long as the process lives.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.ComicBrief;
import com.cyvetec.comic.ui.view.MobileNetworkDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The comics of one topic. A tap opens the comic; on mobile data the MobileNetworkDialog asks
 * first until the user accepts it once (setMobileDialogEnabled(false) for every instance).
 */
public class TopicDetailListAdapter extends RecyclerView.Adapter<TopicDetailListAdapter.ComicViewHolder> {
    /**
     * Shared by all instances and true at start; setMobileDialogEnabled(false) turns the
     * mobile-data dialog off everywhere.
     */
    private static boolean mobileDialogEnabled = true;

    private Context mContext;
    private List<ComicBrief> mComics = new ArrayList<ComicBrief>();

    public TopicDetailListAdapter(Context context) {
        mContext = context;
    }

    public static void setMobileDialogEnabled(boolean enabled) {
        mobileDialogEnabled = enabled;
    }

    public void setComics(List<ComicBrief> comics) {
        mComics.clear();
        if (comics != null) {
            mComics.addAll(comics);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the list between newest first and oldest first.
     */
    public void reverse() {
        // Every row moves, so the whole list is rebound. Positions passed on later by taps are
        // positions in the current order.
        Collections.reverse(mComics);
        notifyDataSetChanged();
    }

    @Override
    public ComicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_topic_detail_comic, parent, false);
        return new ComicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComicViewHolder holder, int position) {
        ComicBrief comic = mComics.get(position);
        holder.mTitle.setText(comic.getTitle());
        // A created_at of 0 or less shows a blank time instead of a formatted one.
        holder.mTime.setText(comic.getCreated_at() > 0 ? DateUtil.formatSeconds(comic.getCreated_at()) : "");
        // A null or empty cover URL shows the placeholder picture.
        if (comic.getCover_image_url() != null && comic.getCover_image_url().length() > 0) {
            Picasso.with(mContext).load(comic.getCover_image_url()).placeholder(R.drawable.ic_common_placeholder_l).into(holder.mCover);
        } else {
            holder.mCover.setImageResource(R.drawable.ic_common_placeholder_l);
        }
    }

    @Override
    public int getItemCount() {
        return mComics.size();
    }

    final void openComic(ComicBrief comic, int position) {
        // Only shows the dialog when both hold; on Wi-Fi, or once the flag is off, the comic opens
        // at once.
        if (mobileDialogEnabled && NetWorkUtil.isMobileNetwork(mContext)) {
            MobileNetworkDialog dialog = new MobileNetworkDialog(mContext);
            // The owner activity is set only when the context is an Activity; any other context
            // leaves the dialog without an owner.
            if (mContext instanceof Activity) {
                dialog.setOwnerActivity((Activity) mContext);
            }
            dialog.setComicParams(comic.getId(), comic.getTitle(), position);
            dialog.show();
        } else {
            CommonUtil.openComicDetail(mContext, comic.getId(), comic.getTitle());
        }
    }

    public class ComicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mCover;
        TextView mTitle;
        TextView mTime;

        public ComicViewHolder(View itemView) {
            super(itemView);
            mCover = (ImageView) itemView.findViewById(R.id.comic_cover);
            mTitle = (TextView) itemView.findViewById(R.id.comic_title);
            mTime = (TextView) itemView.findViewById(R.id.comic_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps while the position is -1 or outside the list, such as during a change.
            int position = getAdapterPosition();
            if (position >= 0 && position < mComics.size()) {
                openComic(mComics.get(position), position);
            }
        }
    }
}
