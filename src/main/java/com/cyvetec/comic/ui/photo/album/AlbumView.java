package com.cyvetec.comic.ui.photo.album;

/**
 * The album screen as seen by the scanner and the album adapters.
 */
public interface AlbumView {

    void showAlbumData(AlbumViewData viewData);

    void onFolderSelected(AlbumFolderInfo folderInfo);

    void onImageSelected(ImageInfo imageInfo);
}
