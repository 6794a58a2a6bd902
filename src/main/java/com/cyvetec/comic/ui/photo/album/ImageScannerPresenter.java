package com.cyvetec.comic.ui.photo.album;

import android.content.Context;
import android.support.v4.app.LoaderManager;

/**
 * Scans the device's images and hands them to an AlbumView.
 */
public interface ImageScannerPresenter {

    void startScan(Context context, LoaderManager loaderManager);
}
