/*
 * Holds one named group of images in the order they were added, with the cover taken from the
 * first image ever added.
 */
package com.cyvetec.comic.ui.photo.album;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of images: its name, cover (the first image) and images.
 */
public class AlbumFolderInfo {
    private String name;
    private File cover;
    private List<ImageInfo> images = new ArrayList<ImageInfo>();

    public AlbumFolderInfo(String name) {
        this.name = name;
    }

    public void addImage(ImageInfo image) {
        // Later images never replace the cover, so when images arrive newest first the cover is
        // the newest image.
        if (cover == null) {
            cover = image.getFile();
        }
        images.add(image);
    }

    public String getName() {
        return name;
    }

    public File getCover() {
        return cover;
    }

    public List<ImageInfo> getImages() {
        return images;
    }
}
