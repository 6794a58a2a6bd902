package com.cyvetec.comic.cache;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.util.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Keeps the last JSON answer of a list as a file, so the list shows at once on the next start.
 */
public class JsonSD {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public enum CATEGORY {
        FIND_RECOMMEND_TAB_LIST, FIND_TAB_CATEGORY
    }

    /**
     * The file for a cache name, in the app's json folder.
     */
    public static String getCachePath(String name) {
        File dir = new File(KKMHApp.getInstance().getFilesDir(), "json");
        dir.mkdirs();
        return new File(dir, name + ".json").getAbsolutePath();
    }

    /**
     * The saved text, or null when there is none.
     */
    public static synchronized String read(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int count;
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) > 0) {
                offset += count;
            }
            return new String(data, 0, offset, UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static synchronized void write(String path, String json) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(json == null ? new byte[0] : json.getBytes(UTF_8));
        } catch (IOException e) {
            LogUtil.log("JsonSD write failed: " + e.getMessage());
        } finally {
            close(out);
        }
    }

    public static String getJson(CATEGORY category) {
        return read(getCachePath(category.name()));
    }

    public static void saveJson(CATEGORY category, String json) {
        write(getCachePath(category.name()), json);
    }

    /**
     * Reads the saved text on DatabaseExecutor and hands it (or null) to the callback there.
     */
    public static void load(final CATEGORY category, final OnResultCallback<String> callback) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(getJson(category));
            }
        });
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
