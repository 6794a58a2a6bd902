package com.cyvetec.library.ui.view.ninegrid;

import java.io.Serializable;

/**
 * One image of a NineGridView: the thumbnail shown in the grid (url), the full-size image, and
 * the on-screen bounds of its cell, filled in before the preview opens.
 */
public class ImageInfo implements Serializable {
    /** Thumbnail url, the one shown in the grid. */
    public String url;
    public String bigImageUrl;
    public int width;
    public int height;
    public int locationX;
    public int locationY;

    public void setThumbnailUrl(String thumbnailUrl) {
        this.url = thumbnailUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }
}
