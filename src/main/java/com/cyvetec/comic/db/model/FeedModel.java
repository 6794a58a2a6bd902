/*
 * Stores a feed waiting to be published, with its images, both in the feed tables and in a static
 * map by key. create writes the feed row and one image row per image, ranked by position, then
 * puts the feed in the map. listByKey and nextPending hand out that same image list, so upload
 * state set on it is what getImages reports. clear drops the feed from the map and deletes its
 * rows.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 待发布的动态 (feed table, keyed by identity = key) with its images (feed_image table). Feeds being
 * published are also kept in memory by key, so the upload state of their images is shared with
 * FeedTaskManager.
 */
public class FeedModel {
    /**
     * ConcurrentHashMap rejects null keys, which is why every access checks the key for null
     * first.
     */
    private static final Map<String, FeedModel> publishing = new ConcurrentHashMap<>();

    public String key;
    public String content;
    public int type;
    public String imageBase;
    public String extra;
    private List<FeedImageModel> images = new ArrayList<>();

    public FeedModel(String key, String content, int type, List<String> filePaths) {
        this.key = key;
        this.content = content;
        this.type = type;
        if (filePaths != null) {
            for (String path : filePaths) {
                images.add(new FeedImageModel(path));
            }
        }
    }

    public void setImages(List<FeedImageModel> images) {
        // A null list becomes an empty one, so getImages and create can loop over it without a
        // null check.
        this.images = images == null ? new ArrayList<FeedImageModel>() : images;
    }

    /**
     * The uploaded images as a JSON array of urls (image base + upload key).
     */
    public String getImages() {
        List<String> urls = new ArrayList<>();
        for (FeedImageModel image : images) {
            if (image.uploaded) {
                // Only uploaded images count. A null imageBase adds no prefix; otherwise base
                // "img/" and key "a1" give "img/a1".
                urls.add((imageBase == null ? "" : imageBase) + image.qiniuKey);
            }
        }
        return GsonUtil.toJson(urls);
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public boolean equals(Object o) {
        // Feeds are equal by key alone, matching hashCode. Content and images are ignored.
        return o instanceof FeedModel && key != null && key.equals(((FeedModel) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    /**
     * Stores the feed and its images and keeps it in memory until clear(key).
     */
    public static boolean create(FeedModel feed) {
        if (feed == null || feed.key == null) {
            return false;
        }
        ContentResolver resolver = KKMHApp.getInstance().getContentResolver();
        // The feed row and each image row are tagged with the current account id.
        String accountId = UserUtil.getUserId(KKMHApp.getInstance());
        ContentValues values = new ContentValues();
        values.put("identity", feed.key);
        values.put("feed_type", feed.type);
        values.put("content", feed.content);
        values.put("image_base", feed.imageBase);
        values.put("create_at", System.currentTimeMillis());
        values.put("account_id", accountId);
        // If the feed update reports no rows changed, no image rows are written and the feed is
        // not kept in memory.
        if (resolver.update(DBConstants.Feed.uri, values, null, null) <= 0) {
            return false;
        }
        for (int i = 0; i < feed.images.size(); i++) {
            FeedImageModel image = feed.images.get(i);
            ContentValues imageValues = new ContentValues();
            imageValues.put("identity", feed.key);
            imageValues.put("image_path", image.filePath);
            imageValues.put("qiniu_key", image.qiniuKey);
            imageValues.put("status", image.uploaded ? 1 : 0);
            // rank is the image's position in the list, and together with identity it selects the
            // row to update: the third image of key k is (k, 2).
            imageValues.put("rank", i);
            imageValues.put("account_id", accountId);
            resolver.update(DBConstants.FeedImage.uri, imageValues, "identity = ? and rank = ? ",
                    new String[]{feed.key, String.valueOf(i)});
        }
        // The feed is kept in memory only after its rows are written. The results of the image
        // updates are not checked.
        publishing.put(feed.key, feed);
        return true;
    }

    /**
     * Removes a published feed and its images.
     */
    public static void clear(String key) {
        if (key == null) {
            return;
        }
        // Once the feed is dropped from memory, listByKey returns an empty list, even before the
        // rows are deleted.
        publishing.remove(key);
        ContentResolver resolver = KKMHApp.getInstance().getContentResolver();
        resolver.delete(DBConstants.Feed.uri, "identity = ? ", new String[]{key});
        resolver.delete(DBConstants.FeedImage.uri, "identity = ? ", new String[]{key});
    }

    public static class FeedImageModel {
        public String filePath;
        /** the key the upload was stored under */
        public String qiniuKey;
        public boolean uploaded;

        public FeedImageModel(String filePath) {
            this.filePath = filePath;
        }

        /**
         * The next image of the feed that is not uploaded yet, or null.
         */
        public static FeedImageModel nextPending(String key) {
            for (FeedImageModel image : listByKey(key)) {
                if (!image.uploaded) {
                    return image;
                }
            }
            return null;
        }

        public static List<FeedImageModel> listByKey(String key) {
            FeedModel feed = key == null ? null : publishing.get(key);
            // Returns the feed's own list rather than a copy, so setting uploaded on an entry
            // changes what getImages reports. An unknown or cleared key gets a new empty list.
            return feed == null ? new ArrayList<FeedImageModel>() : feed.images;
        }
    }
}
