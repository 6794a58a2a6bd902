/*
 * Keeps the offline detail of one comic as a row of the comic table, with its topic stored
 * separately and linked by id. toContentValues and fromCursor convert the fields. insertOrUpdate
 * writes the row and then the topic through ComicBriefModel.run, so the caller chooses
 * DatabaseExecutor or its own thread. queryById fetches one row through AuthorModel.queryFirst.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;

/**
 * 漫画表 comic: the offline copy of a comic detail, keyed by comic_id. The topic is stored in the
 * topic table by topic_id.
 */
public class ComicModel {
    /**
     * Written as comic_id, the column that queryById looks the row up by.
     */
    private long id;
    private TopicModel topic;
    /** JSON array of the page image urls */
    private String imagesJson;
    private boolean favourite;
    /**
     * Stored and read back as longs in next_comic_id and previous_comic_id. No other comic row is
     * read or written for them.
     */
    private long nextComicId;
    private long previousComicId;
    private int commentsCount;
    private String coverImageUrl;
    private long createdAt;
    private int likesCount;
    private String title;
    private long updatedAt;
    private String url;
    private boolean liked;
    private int serialNo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public TopicModel getTopic() {
        return topic;
    }

    public void setTopic(TopicModel topic) {
        this.topic = topic;
    }

    public String getImagesJson() {
        return imagesJson;
    }

    public void setImagesJson(String imagesJson) {
        this.imagesJson = imagesJson;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public long getNextComicId() {
        return nextComicId;
    }

    public void setNextComicId(long nextComicId) {
        this.nextComicId = nextComicId;
    }

    public long getPreviousComicId() {
        return previousComicId;
    }

    public void setPreviousComicId(long previousComicId) {
        this.previousComicId = previousComicId;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("comic_id", id);
        // A null topic is stored as topic id 0, and none of the topic's fields are copied into
        // this row.
        values.put("topic_id", topic == null ? 0 : topic.getId());
        // The image list stays one JSON string in one column and is stored as given, without
        // parsing.
        values.put("images", imagesJson);
        // Booleans are stored as 1 or 0, and fromCursor treats only 1 as true.
        values.put("is_favourite", favourite ? 1 : 0);
        values.put("next_comic_id", nextComicId);
        values.put("previous_comic_id", previousComicId);
        values.put("comments_count", commentsCount);
        values.put("cover_image_url", coverImageUrl);
        values.put("created_at", createdAt);
        values.put("likes_count", likesCount);
        values.put("title", title);
        values.put("updated_at", updatedAt);
        values.put("url", url);
        values.put("is_liked", liked ? 1 : 0);
        values.put("serial_no", serialNo);
        return values;
    }

    /**
     * Reads the current row in the order of DBConstants.Comic.projection; the topic is looked up by
     * its id.
     */
    public static ComicModel fromCursor(Cursor cursor) {
        ComicModel model = new ComicModel();
        model.id = cursor.getLong(0);
        // Column 1 holds only the topic id, so the topic is rebuilt through TopicModel.queryById
        // once for each comic read.
        model.topic = TopicModel.queryById(cursor.getLong(1));
        model.imagesJson = cursor.getString(2);
        model.favourite = cursor.getInt(3) == 1;
        model.nextComicId = cursor.getLong(4);
        model.previousComicId = cursor.getLong(5);
        model.commentsCount = cursor.getInt(6);
        model.coverImageUrl = cursor.getString(7);
        model.createdAt = cursor.getLong(8);
        model.likesCount = cursor.getInt(9);
        model.title = cursor.getString(10);
        model.updatedAt = cursor.getLong(11);
        model.url = cursor.getString(12);
        model.liked = cursor.getInt(13) == 1;
        // Each index is tied to a position in the projection, so adding or moving a column there
        // means renumbering these reads.
        model.serialNo = cursor.getInt(14);
        return model;
    }

    /**
     * Inserts or updates the comic and its topic, on DatabaseExecutor when async is true.
     */
    public static void insertOrUpdate(boolean async, final ComicModel model) {
        if (model == null) {
            return;
        }
        // Uses ComicBriefModel's switch: async true queues the work on DatabaseExecutor, and false
        // writes before returning.
        ComicBriefModel.run(async, new Runnable() {
            @Override
            public void run() {
                // Both writes share one Runnable, so the topic is written right after its comic
                // and on the same thread.
                KKMHApp.getInstance().getContentResolver().update(DBConstants.Comic.uri, model.toContentValues(), null, null);
                TopicModel.insertOrUpdate(model.topic);
            }
        });
    }

    public static ComicModel queryById(long comicId) {
        // queryFirst returns a cursor already on the matching row, or null when no comic has that
        // id.
        Cursor cursor = AuthorModel.queryFirst(DBConstants.Comic.uri, DBConstants.Comic.projection, "comic_id", comicId);
        if (cursor == null) {
            return null;
        }
        // finally closes the cursor after fromCursor, even if reading a column throws.
        try {
            return fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    public static void deleteAll() {
        // Removes every stored comic detail on the calling thread. Topic rows are not touched
        // here.
        KKMHApp.getInstance().getContentResolver().delete(DBConstants.Comic.uri, null, null);
    }
}
