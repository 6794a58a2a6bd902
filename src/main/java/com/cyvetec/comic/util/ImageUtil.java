package com.cyvetec.comic.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers.
 */
public class ImageUtil {

    /**
     * Loads the image of url and writes it as a JPEG into the cache folder, named by the url's
     * MD5. Must run off the main thread. Returns the file path, or null when loading fails.
     */
    public static String downloadImage(Context context, String url) {
        File file = new File(context.getCacheDir(), Coder.md5(url) + ".jpg");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        FileOutputStream out = null;
        try {
            Bitmap bitmap = Picasso.with(context).load(url).get();
            if (bitmap == null) {
                return null;
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
