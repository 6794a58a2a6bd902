/*
 * Shows album images as square cells and lets the user tick them. In multi-select mode up to
 * maxSelectCount images can be ticked; in single-select mode a tap moves the one selection. The
 * cell edge is computed once from the screen width and is used both to size each ImageView and to
 * resize the Picasso load. Selection state lives on each ImageInfo, and selectedCount counts ticks
 * in multi-select mode. Before an image can be selected, checkImageFile screens its size and
 * proportions. Each applied tap is reported to the hosting AlbumView.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.photo.album.AlbumView;
import com.cyvetec.comic.ui.photo.album.ImageInfo;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AlbumImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context context;
	private List<ImageInfo> images;
	private int itemSize;
	private int selectedCount;
	/**
	 * Default cap of 9 ticked images in multi-select mode; setMaxSelectCount replaces it.
	 */
	private int maxSelectCount = 9;
	private boolean multiSelect = true;
	public AlbumImageAdapter(Context context, List<ImageInfo> images) {

		// Four columns with four gaps. For example, a 1080 px screen and a 6 px item space give
		// (1080 - 24) / 4 = 264 px per cell, and integer division drops any remainder.
		itemSize = (Utility.getScreenWidth(context) - UIUtil.getDimensionPixelSize(R.dimen.album_image_item_space) * 4) / 4;
		this.context = context;
		this.images = images;
		selectedCount = 0;
	}
	
	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	/**
	 * onClick only moves the count by one per tap, so it must start equal to the number of images
	 * already ticked.
	 */
	public void setSelectedCount(int count) {
		selectedCount = count;
	}
	
	public void setMaxSelectCount(int count) {
		maxSelectCount = count;
	}

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_image_item, parent, false);
		return new ImageViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ImageViewHolder viewHolder = (ImageViewHolder)holder;
		ImageInfo image = getImage(position);
		if (image != null) {
			ImageView imageView = viewHolder.image;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			// Layout params are rewritten only when they are missing or have a different width, so
			// a recycled cell already at itemSize causes no extra layout pass. The cast relies on
			// the image's parent being a RelativeLayout.
			if (params == null) {
				imageView.setLayoutParams(params = new RelativeLayout.LayoutParams(itemSize, itemSize));
			} else if (params.width != itemSize) {
				params.width = itemSize;
				params.height = itemSize;
				imageView.requestLayout();
			}
			viewHolder.mSelected.setSelected(image.isSelected());
			// centerCrop plus resize fills the square cell while decoding only a cell-sized
			// bitmap. img_default shows until the file loads.
			Picasso.with(context).load(image.getFile()).priority(Picasso.Priority.HIGH).centerCrop().resize(itemSize, itemSize).placeholder(R.drawable.img_default).error(R.drawable.img_error).into(imageView);
		}
	}

	public ImageInfo getImage(int position) {
		return (ImageInfo) Utility.getListItem(images, position);
	}
	
	@Override
	public int getItemCount() {
		return Utility.sizeOf(images);
	}
	
	public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		@InjectView(R.id.iv_album_item)
		ImageView image;
		@InjectView(R.id.image_select)
		View mSelected;
		public ImageViewHolder(View view) {
			super(view);
			ButterKnife.inject(this, view);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// -1 is RecyclerView.NO_POSITION, returned while the row's adapter position is
			// unknown, for instance during removal. Such taps are ignored.
			if (position != -1) {
				ImageInfo image = getImage(position);
				if (image != null) {
					boolean selected = false;
					if (multiSelect) {
                        selected = !image.isSelected();
                        // The cap only blocks adding. With maxSelectCount 9 and selectedCount 9,
                        // tapping an unticked image shows the hint and returns, but tapping a
                        // ticked one still unticks it.
                        if (selected == true && selectedCount >= maxSelectCount) {
                            UIUtil.showToast(context, UIUtil.getFormattedString(R.string.photo_max_select_count, maxSelectCount));
                            return;
                        }
                        // A null file skips the check. A failing check returns before any state
                        // changes, and checkImageFile has already shown its hint.
                        if (image.getFile() != null && !checkImageFile(image.getFile())) {
                            return;
                        }
						image.setSelected(selected);
						mSelected.setSelected(selected);
						// The count follows each applied change by exactly one, matching the
						// single image toggled above.
						if (selected) {
							selectedCount++;
						} else {
							selectedCount--;
						}
					} else {
						selected = image.isSelected();
						// Tapping the image that is already selected changes nothing in
						// single-select mode, and AlbumView is not notified either.
						if (selected) {
							return;
						}
                        if (image.getFile() != null && !checkImageFile(image.getFile())) {
                            return;
                        }
						// Single-select mode: move the selection over from the previously selected image
						if (images != null) {
							selected = true;
							// The tapped image is selected even when none was before; the
							// selection is taken from the first other selected image found, and
							// only the old row is notified.
							image.setSelected(selected);
							mSelected.setSelected(selected);
							for (int i = 0; i < getItemCount(); i++) {
								ImageInfo selectedImage = getImage(i);
								if (selectedImage != null && selectedImage.isSelected()
										&& i != position) {
									selectedImage.setSelected(false);
									// The tapped row needs no notify because its marker was
									// already set directly through mSelected.
									AlbumImageAdapter.this.notifyItemChanged(i);
									break;
								}
							}
						}
					}
					
                    // Reached after every applied change in either mode, including an untick in
                    // multi-select mode; image carries its new selected state.
                    if (context instanceof AlbumView) {
                        ((AlbumView) context).onImageSelected(image);
                    }
				}
			}
		}
	}

    // Rejects files larger than 20 MB and overly tall images, showing a hint
    private boolean checkImageFile(File file) {
        long l = file.length();
        // 20971520 is 20 × 1024 × 1024 bytes; a file of exactly that length still passes.
        if (l > 20971520L) {
            UIUtil.showToast(context, R.string.image_max_length_limit);
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the header into outWidth and outHeight,
        // without allocating pixels.
        opts.inJustDecodeBounds =true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        if (LogUtil.DEBUG) {
            Log.d(AlbumImageAdapter.class.getSimpleName(), "width:"+width + ", height:"+ height);
        }
        // Both tests must hold. The second is done in integers, so the image is rejected when
        // height is more than about 6.1 times width. For example, 800 x 5000 gives 50000 / 800 =
        // 62 and is rejected, while 1000 x 5000 gives 50 and passes. Heights of 4000 or less never
        // reach the division.
        if (height > 4000 && height*10/width > 60) {
            UIUtil.showToast(context, R.string.image_limit);
            return false;
        }
        return true;
    }

}
