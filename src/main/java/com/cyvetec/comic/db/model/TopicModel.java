/*
 * Maps one topic row to and from an object. toContentValues writes the fields under the topic
 * table's column names, and fromCursor reads them back by fixed column positions. The author is
 * kept as an AuthorModel but stored only as author_id, so reading a topic runs a second lookup
 * through AuthorModel, and saving a topic also saves its author. All database access goes through
 * the app-wide ContentResolver on DBConstants.Topic.uri.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;

/**
 * 专题表 topic, keyed by topic_id. The author is stored in the author table by author_id.
 */
public class TopicModel {
    private long id;
    private AuthorModel author;
    private int comicsCount;
    private String coverImageUrl;
    private long createdAt;
    private String description;
    /**
     * Kept as a String and written to the topic_order column, not to a column named order.
     */
    private String order;
    private String title;
    private long updatedAt;
    /**
     * An int flag written to is_fav and read back with getInt, so any int value round-trips
     * unchanged.
     */
    private int isFavourite;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public AuthorModel getAuthor() {
        return author;
    }

    public void setAuthor(AuthorModel author) {
        this.author = author;
    }

    public int getComicsCount() {
        return comicsCount;
    }

    public void setComicsCount(int comicsCount) {
        this.comicsCount = comicsCount;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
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

    public int getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("topic_id", id);
        // A topic without an author is written with author_id 0, and fromCursor later passes that
        // 0 to AuthorModel.queryById.
        values.put("author_id", author == null ? 0 : author.getId());
        values.put("comics_count", comicsCount);
        values.put("cover_image_url", coverImageUrl);
        values.put("created_at", createdAt);
        values.put("description", description);
        values.put("topic_order", order);
        values.put("title", title);
        values.put("updated_at", updatedAt);
        values.put("is_fav", isFavourite);
        return values;
    }

    /**
     * Reads the current row in the order of DBConstants.Topic.projection; the author is looked up
     * by its id.
     */
    public static TopicModel fromCursor(Cursor cursor) {
        TopicModel model = new TopicModel();
        // Positions 0 to 9 must match the column order of DBConstants.Topic.projection; adding or
        // reordering a projection column shifts every field read after it.
        model.id = cursor.getLong(0);
        // Each row read costs one extra author query, so reading n topics runs n further queries.
        model.author = AuthorModel.queryById(cursor.getLong(1));
        model.comicsCount = cursor.getInt(2);
        model.coverImageUrl = cursor.getString(3);
        model.createdAt = cursor.getLong(4);
        model.description = cursor.getString(5);
        model.order = cursor.getString(6);
        model.title = cursor.getString(7);
        model.updatedAt = cursor.getLong(8);
        model.isFavourite = cursor.getInt(9);
        return model;
    }

    /**
     * Inserts or updates the topic and its author; ids of 0 or less are not stored.
     */
    public static void insertOrUpdate(TopicModel model) {
        // A null model, or an id of 0 or less, returns without touching the database, so neither
        // the topic nor its author is saved.
        if (model != null && model.id > 0) {
            // Passes no selection and no selection arguments; which rows the update reaches is
            // left to the provider behind the topic URI.
            KKMHApp.getInstance().getContentResolver().update(DBConstants.Topic.uri, model.toContentValues(), null, null);
            AuthorModel.insertOrUpdate(model.author);
        }
    }

    public static TopicModel queryById(long topicId) {
        // The cursor is read at its current position, so queryFirst must leave it on the matching
        // row; a null cursor makes this method return null.
        Cursor cursor = AuthorModel.queryFirst(DBConstants.Topic.uri, DBConstants.Topic.projection, "topic_id", topicId);
        if (cursor == null) {
            return null;
        }
        try {
            return fromCursor(cursor);
        } finally {
            // Closed in finally, so the cursor is released even when fromCursor or the author
            // lookup throws.
            cursor.close();
        }
    }

    public static void deleteAll() {
        // Removes every topic row; the author rows written by insertOrUpdate stay.
        KKMHApp.getInstance().getContentResolver().delete(DBConstants.Topic.uri, null, null);
    }
}
