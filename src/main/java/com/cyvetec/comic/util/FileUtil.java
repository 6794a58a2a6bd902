package com.cyvetec.comic.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File and storage helpers.
 */
public class FileUtil {
    /** the app's folder on external storage */
    public static String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CyvetecComic";

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    /**
     * Bytes of all files under the folder (or of the file itself).
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * e.g. 1536 gives "1.5KB", 3145728 gives "3MB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * The lower-case extension of the file a url or path names, without query, e.g. "apk"; "" when
     * there is none.
     */
    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase() : "";
    }
}
