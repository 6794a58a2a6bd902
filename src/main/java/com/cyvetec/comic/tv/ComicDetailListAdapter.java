/*
 * Adapts a ComicDetailResponse to a RecyclerView with one image row for each page image. Each bind
 * gives the ImageView the normal or large width for the current readType and loads the page with
 * Picasso at that width, or shows a placeholder when there is no URL. setComicDetail and
 * setReadType both cause a full rebind. With no detail the list has zero rows.
 */
package com.cyvetec.comic.tv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.squareup.picasso.Picasso;

public class ComicDetailListAdapter extends RecyclerView.Adapter {
    private ComicDetailResponse comicDetail;
    /**
     * 0 selects the normal width dimension; any other value selects the large one.
     */
    int readType = 0;
    private Context context;

    ComicDetailListAdapter(Context c, int readType) {
        this.context = c;
        this.readType = readType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_comic_detail_list_item, parent, false);

        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int width;
        if (readType == 0) {
            width = context.getResources().getDimensionPixelSize(R.dimen.tv_comic_detail_width_normal);
        } else {
            width = context.getResources().getDimensionPixelSize(R.dimen.tv_comic_detail_width_large);
        }

        ImageViewHolder ivh = (ImageViewHolder) holder;
        // The layout params of a recycled view are changed in place, so the width is set again on
        // every bind to follow the current readType.
        ViewGroup.LayoutParams params = ivh.mImage.getLayoutParams();
        params.width = width;
        ivh.mImage.setLayoutParams(params);

        ivh.mImage.setFocusable(true);

        // comicDetail is not null here, because getItemCount returns 0 while it is null, so no
        // rows are bound.
        String imageUrl = comicDetail.getImage(position);
        if (!TextUtils.isEmpty(imageUrl)) {
            // resize(width, 0) scales the image to the row width and keeps its aspect ratio; the
            // placeholder shows while it loads.
            Picasso.with(context).load(imageUrl)
                    .priority(Picasso.Priority.HIGH).resize(width, 0).placeholder(R.drawable.tv_comic_item_ph)
                    .into(ivh.mImage);
        } else {
            // Cancels any load still pending on this recycled view, so an image from another
            // position cannot arrive after the placeholder is set.
            Picasso.with(context).cancelRequest(ivh.mImage);
            ivh.mImage.setImageResource(R.drawable.tv_comic_item_ph);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows while no detail is set, including after setComicId passes null.
        return comicDetail != null ? comicDetail.getImageSize() : 0;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.comic_image)
        ImageView mImage;

        public ImageViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Accepts null to empty the list; it always rebinds every row.
     */
    public void setComicDetail(ComicDetailResponse comicDetail) {
        this.comicDetail = comicDetail;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only when the type really changes.
     */
    public void setReadType(int readType) {
        if (this.readType != readType) {
            this.readType = readType;
            notifyDataSetChanged();
        }
    }
}
