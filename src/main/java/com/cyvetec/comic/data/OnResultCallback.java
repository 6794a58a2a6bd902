package com.cyvetec.comic.data;

/**
 * Receives the result of an asynchronous load or write.
 */
public interface OnResultCallback<T> {

    public void onResult(T result);
}
