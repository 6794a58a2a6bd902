package com.cyvetec.comic.rest;

import android.content.Context;
import android.net.http.HttpResponseCache;

import java.io.File;
import java.io.IOException;

/**
 * The disk cache of Picasso's default downloader (an HttpResponseCache in "picasso-cache", which
 * Picasso installs on its first download): where it is, its size, and clearing it.
 */
public class PicassoProvider {

    private static File sCacheDir;

    public static void init(Context context) {
        sCacheDir = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
    }

    public static File getCacheDir() {
        return sCacheDir;
    }

    public static long getCacheSize(Context context) {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        return cache == null ? 0 : cache.size();
    }

    public static long getMaxCacheSize(Context context) {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        return cache == null ? 0 : cache.maxSize();
    }

    /**
     * Deletes the cached images and installs an empty cache in the same place.
     */
    public static void clearCache() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache == null) {
            return;
        }
        long maxSize = cache.maxSize();
        try {
            cache.delete();
            HttpResponseCache.install(sCacheDir, maxSize);
        } catch (IOException e) {
            // The next Picasso download installs a new cache.
        }
    }
}
