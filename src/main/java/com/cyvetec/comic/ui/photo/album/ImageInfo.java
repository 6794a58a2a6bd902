package com.cyvetec.comic.ui.photo.album;

import java.io.File;

/**
 * One image file on the device and whether it is picked.
 */
public class ImageInfo {
    private File file;
    private boolean selected;

    public ImageInfo(File file, boolean selected) {
        this.file = file;
        this.selected = selected;
    }

    public File getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
