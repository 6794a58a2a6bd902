package com.cyvetec.library.ui.view.ninegrid;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Supplies the images of a NineGridView: subclasses load each image into its cell and handle a
 * tap on a cell.
 */
public abstract class NineGridViewAdapter {
    private List<ImageInfo> imageInfo;

    public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.imageInfo = imageInfo;
    }

    /** Loads the image at position into the cell's ImageView. */
    public abstract void onDisplayImage(Context context, int position, ImageView imageView, ImageInfo imageInfo);

    /** Called when the cell at position is tapped; does nothing unless overridden. */
    protected void onItemImageClick(Context context, NineGridView nineGridView, int position, List<ImageInfo> imageInfo) {
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }
}
