/*
 * Shows selected photo paths as square grid cells followed by one add cell, up to nine photos.
 * getItemCount is one more than the photo count, and onBindViewHolder draws the last position as
 * the add button and every earlier position as a thumbnail loaded from its file. ImageViewHolder
 * handles taps: the add cell opens AlbumActivity to pick photos, and a clear icon removes its
 * photo. updatePhotos replaces the list only while it holds fewer than nine photos.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.photo.album.AlbumActivity;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShowSelectPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * At this limit, the add cell at position 9 is hidden and updatePhotos stops accepting new
     * lists.
     */
    private final int maxCount = 9;

    private final int itemSize;
    private Context context;
    private List<String> photos;

    public ShowSelectPhotoAdapter(Context context, ArrayList<String> photos) {
        // Four columns with five gaps; for example, a 1080 px screen with 20 px spacing gives
        // (1080 - 100) / 4 = 245 px per cell.
        itemSize = (Utility.getScreenWidth(context) - UIUtil.getDimensionPixelSize(R.dimen.photo_select_item_space) * 5) / 4;
        this.context = context;
        this.photos = photos;
    }

    public ShowSelectPhotoAdapter(Context context) {
        this(context, null);
    }

    public void updatePhotos(List<String> photos) {
        // Skips the update when the current list already holds maxCount photos or when
        // Utility.isEmpty reports the new list empty, so an empty result never replaces existing
        // photos.
        if (this.photos == null || this.photos.size() < maxCount) {
            if (!Utility.isEmpty((Collection) photos)) {
                this.photos = photos;
                notifyDataSetChanged();
            }
        }
    }

    public List<String> getPhotos() {
        return photos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.photo_show_select_list_item, parent, false);
        return new ShowSelectPhotoAdapter.ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShowSelectPhotoAdapter.ImageViewHolder imageViewHolder = (ShowSelectPhotoAdapter.ImageViewHolder) holder;
        // The cast requires the image's parent to be a FrameLayout. Editing width and height on
        // existing params does not lay the view out again, hence requestLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageViewHolder.image.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(itemSize, itemSize);
            imageViewHolder.image.setLayoutParams(params);
        } else if (params.width != itemSize) {
            params.width = itemSize;
            params.height = itemSize;
            imageViewHolder.image.requestLayout();
        }

        // The last cell is the "add photo" button
        if(position == getItemCount() - 1) {
            imageViewHolder.clear.setVisibility(View.INVISIBLE);

            // Here position equals the photo count, so reaching maxCount means nine photos are
            // chosen; the add cell turns invisible but still occupies its slot.
            if (position >= maxCount) {
                imageViewHolder.image.setVisibility(View.INVISIBLE);
            } else {
                imageViewHolder.image.setVisibility(View.VISIBLE);
                imageViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViewHolder.image.setImageResource(R.drawable.ic_add_photo);
            }
        }else {
            imageViewHolder.clear.setVisibility(View.VISIBLE);
            imageViewHolder.image.setVisibility(View.VISIBLE);

            String path = getPhotoPath(position);

            File file = new File(path);
            // Decodes at cell size with high priority so thumbnails stay small and appear early.
            Picasso.with(context).load(file)
                    .centerCrop()
                    .resize(itemSize, itemSize)
                    .priority(Picasso.Priority.HIGH)
                    .into(imageViewHolder.image);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the add cell, so a null list still shows the add button alone.
        return (photos != null ? photos.size() + 1 : 1);
    }

    public String getPhotoPath(int position) {
        if (photos != null && position >= 0 && position < photos.size()) {
            return photos.get(position);
        }

        return null;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.image_item)
        ImageView image;
        @InjectView(R.id.image_clear)
        View clear;

        public ImageViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
            image.setOnClickListener(this);
            clear.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative when the holder no longer maps to an item, for
            // example during a removal, and such taps are ignored.
            int pos = getAdapterPosition();
            if (pos < 0) {
                return;
            }

            switch (v.getId()) {
                case R.id.image_item:
                    if(pos == getItemCount() - 1) {
                        // Only the last cell reacts to image taps; context must be an Activity for
                        // this cast to succeed.
                        AlbumActivity.startForResult((Activity) context, maxCount, true, (ArrayList) photos);
                    }
                    break;
                case R.id.image_clear:
                    if(photos != null && pos < photos.size()) {
                        // The last cell is refreshed because dropping below maxCount makes the add
                        // button visible again.
                        notifyItemRemoved(pos);
                        photos.remove(pos);
                        notifyItemChanged(getItemCount() - 1);
                    }
                    break;
            }
        }
    }

}
