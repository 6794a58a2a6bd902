/*
 * Queries MediaStore through a CursorLoader for the file path of every external image, newest
 * first, and groups the files that still exist by parent directory, keeping directories in the
 * order their first image was met. The result always starts with an all-images folder made of the
 * same ImageInfo objects, and paths listed in selectedPaths come back marked as selected.
 * startScan must run first because it stores the context that onCreateLoader and onLoadFinished
 * use; the finished list is then handed to the AlbumView.
 */
package com.cyvetec.comic.ui.photo.album;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.cyvetec.comic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads MediaStore images (newest first) and groups them by parent folder. The first folder
 * ("所有图片") holds every image. Paths passed in start selected.
 */
public class ImageScannerPresenterImpl implements ImageScannerPresenter, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Only the DATA column is requested, so cursor column 0 is the file path.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA};

    private AlbumView albumView;
    private List<String> selectedPaths;
    private Context context;

    public ImageScannerPresenterImpl(AlbumView albumView, ArrayList<String> selectedPaths) {
        this.albumView = albumView;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public void startScan(Context context, LoaderManager loaderManager) {
        this.context = context;
        // initLoader with id 0 reuses an existing loader of that id, so a second startScan on the
        // same LoaderManager gets the last cursor delivered again instead of starting a new query.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        AlbumFolderInfo all = new AlbumFolderInfo(context.getString(R.string.album_all_images));
        Map<String, AlbumFolderInfo> folders = new LinkedHashMap<String, AlbumFolderInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) continue;
                File file = new File(path);
                // Rows whose file no longer exists on disk are skipped, so they appear in no
                // folder.
                if (!file.exists()) continue;
                // Matched against the absolute path, so an entry in selectedPaths matches only
                // when it is written as an absolute path.
                boolean selected = selectedPaths != null && selectedPaths.contains(file.getAbsolutePath());
                ImageInfo image = new ImageInfo(file, selected);
                all.addImage(image);
                File parent = file.getParentFile();
                // Keyed by full directory path, so two directories with the same name stay
                // separate; a file without a parent goes into a folder with no name.
                String folderPath = parent == null ? "" : parent.getAbsolutePath();
                AlbumFolderInfo folder = folders.get(folderPath);
                if (folder == null) {
                    folder = new AlbumFolderInfo(parent == null ? "" : parent.getName());
                    folders.put(folderPath, folder);
                }
                // The same ImageInfo sits in both folders, so a pick shows in either.
                folder.addImage(image);
            }
        }
        List<AlbumFolderInfo> list = new ArrayList<AlbumFolderInfo>();
        list.add(all);
        // LinkedHashMap keeps folders in first-seen order; with newest-first rows, the folder
        // holding the newest image comes right after the all-images folder.
        list.addAll(folders.values());
        albumView.showAlbumData(new AlbumViewData(list));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
