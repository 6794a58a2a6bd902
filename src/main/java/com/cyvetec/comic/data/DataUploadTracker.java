package com.cyvetec.comic.data;

/**
 * Remembers which items have been reported, so each exposure is uploaded once.
 */
public interface DataUploadTracker<T> {

    public boolean shouldUpload(T data);

    public void markUploaded(T data);
}
