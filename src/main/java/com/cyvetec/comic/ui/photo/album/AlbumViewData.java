package com.cyvetec.comic.ui.photo.album;

import java.util.List;

/**
 * What a scan found: the folders, the first one holding every image.
 */
public class AlbumViewData {
    private List<AlbumFolderInfo> folders;

    public AlbumViewData(List<AlbumFolderInfo> folders) {
        this.folders = folders;
    }

    public List<AlbumFolderInfo> getFolders() {
        return folders;
    }
}
