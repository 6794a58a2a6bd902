package com.cyvetec.comic.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvetec.comic.KKMHApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the app icon once to share_default.png in the cache dir and keeps its path as the
 * default share image, used when no cover has been downloaded.
 */
class ShareManager$1 extends Thread {
    final ShareManager manager;

    ShareManager$1(ShareManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        File file = new File(KKMHApp.getInstance().getCacheDir(), "share_default.png");
        if (!file.exists()) {
            int icon = KKMHApp.getInstance().getApplicationInfo().icon;
            Bitmap bitmap = icon != 0 ? BitmapFactory.decodeResource(KKMHApp.getInstance().getResources(), icon) : null;
            if (bitmap == null) {
                return;
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // already written
                    }
                }
            }
        }
        manager.defaultImagePath = file.getAbsolutePath();
    }
}
