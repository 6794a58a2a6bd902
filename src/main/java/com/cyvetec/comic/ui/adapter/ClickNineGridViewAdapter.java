/*
 * Loads the images of a nine-grid feed item and opens the full-screen preview when one is tapped.
 * onDisplayImage picks an image quality from how many images the grid holds and from the
 * low-traffic setting, then loads the result with Picasso. onItemImageClick stores each image's
 * on-screen size and window position in its ImageInfo. It then passes the whole list and the
 * tapped index to ImagePreviewActivity.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.ui.photo.preview.ImagePreviewActivity;
import com.cyvetec.library.ui.view.ninegrid.ImageInfo;
import com.cyvetec.library.ui.view.ninegrid.NineGridView;
import com.cyvetec.library.ui.view.ninegrid.NineGridViewAdapter;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

//九宫格适配器
public class ClickNineGridViewAdapter extends NineGridViewAdapter {
    /**
     * Read once when the adapter is built, so later changes to Client.statusBarHeight are not seen
     * here.
     */
    private int statusBarHeight = Client.statusBarHeight;

    public ClickNineGridViewAdapter(Context context, List<ImageInfo> mList) {
		super(context, mList);
	}

	@Override
	public void onDisplayImage(Context context, int position, ImageView imageView, ImageInfo imageInfo) {
        String url = imageInfo.url;
        ImageQualityManager.FROM from;
        // A lone image gets the single-image quality; each of several images the many-image one.
        if (getImageInfo().size() == 1) {
            from = ImageQualityManager.FROM.FEED_IMAGE_SINGLE;
        } else {
            from = ImageQualityManager.FROM.FEED_IMAGE_MANY;
        }
        if (ImageQualityManager.getInstance().isLowTrafficEnabled()) {
            url = ImageQualityManager.getInstance().getLowQualityUrl(from, url);
        } else {
            url = ImageQualityManager.getInstance().getImageUrl(from, url);
        }
		Picasso.with(context).load(url).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_s_115).into(imageView);
	}

	@Override
	protected void onItemImageClick(Context context, NineGridView nineGridView, int position, List<ImageInfo> mList) {
		for (int i = 0; i < mList.size(); i++) {
			ImageInfo imageInfo=mList.get(i);
            View v;
            // Only the first getMaxSize() images have their own cell, and the rest borrow the last
            // cell's bounds; e.g. with a max of 9 and 12 images, images 9 to 11 all take child 8's
            // size and position.
            if(i<nineGridView.getMaxSize()) {
               v= nineGridView.getChildAt(i);
            }else{
                v=nineGridView.getChildAt(nineGridView.getMaxSize()-1);
            }
            imageInfo.width = v.getWidth();
            imageInfo.height = v.getHeight();
            int location[] = new int[2];
            v.getLocationInWindow(location);
            imageInfo.locationX = location[0];
            // Window coordinates include the status bar, so its height is subtracted to give a Y
            // measured from just below it.
            imageInfo.locationY = location[1] - statusBarHeight;
        }
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("IMAGE_INFO", (Serializable) mList);
		bundle.putInt("CURRENT_ITEM", position);
		intent.putExtras(bundle);
		// The cast on the next line needs context to be an Activity; passing 0,0 turns off the
		// default window transition.
		context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0,0);
	}
}
