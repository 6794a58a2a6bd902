/*
 * Stores the comics of the offline lists as rows of one table, where the cache_index column, set
 * from type, tells which list a row is in. toContentValues and fromCursor map the fields to and
 * from a row, and insertOrUpdate writes the row and its topic together. deleteByType and
 * queryByType work on one list at a time, and the day variants are the same calls with a day
 * index. run lets each write go to DatabaseExecutor or stay on the caller's thread, and ComicModel
 * shares it.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画列表表 comic_brief: the offline copy of the comic lists. The list a row belongs to is kept
 * in cache_index: 0 to 6 are the days of the recommend list (6 = today), then the followed and the
 * favourite comics. Rows are keyed by (comic_id, cache_index).
 */
public class ComicBriefModel {
    /** today's recommended comics, the same rows as day 6 of the recommend list */
    public static final int TYPE_RECOMMEND = 6;
    /**
     * Both list types sit just past the day indexes 0 to 6, so one cache_index value picks out any
     * single list.
     */
    public static final int TYPE_ATTENTION = 7;
    public static final int TYPE_FAV = 8;

    private long id;
    private TopicModel topic;
    private int commentsCount;
    private String coverImageUrl;
    private long createdAt;
    private int likesCount;
    private String title;
    private long updatedAt;
    private String url;
    private boolean liked;
    private int sharedCount;
    private String labelText;
    private String labelTextColor;
    private String labelColor;
    /**
     * Written as cache_index. It holds either a list type or a day index, which share one range of
     * numbers.
     */
    private int type;
    private long since;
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

    public int getSharedCount() {
        return sharedCount;
    }

    public void setSharedCount(int sharedCount) {
        this.sharedCount = sharedCount;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public String getLabelTextColor() {
        return labelTextColor;
    }

    public void setLabelTextColor(String labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The day of the recommend list, 0 to 6 (6 = today). */
    public void setDayIndex(int dayIndex) {
        // Writes the same field as setType, so one model can't keep both a day index and a list
        // type. Day 6 ends up in the same list as TYPE_RECOMMEND.
        this.type = dayIndex;
    }

    public long getSince() {
        return since;
    }

    public void setSince(long since) {
        this.since = since;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * The same comic is equal whatever list it was collected from.
     */
    @Override
    public boolean equals(Object o) {
        // Type, counts and labels are ignored, so a HashSet filled with rows from several lists
        // keeps one entry per comic.
        return o instanceof ComicBriefModel && ((ComicBriefModel) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does: id 0x100000002 gives 2 ^ 1 =
        // 3. The hash depends on the id alone, which keeps it consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("comic_id", id);
        // Only the topic id is kept in this row, and a missing topic is stored as 0. The topic
        // itself is written by TopicModel.insertOrUpdate in insertOrUpdate.
        values.put("topic_id", topic == null ? 0 : topic.getId());
        values.put("comments_count", commentsCount);
        values.put("cover_image_url", coverImageUrl);
        values.put("created_at", createdAt);
        values.put("likes_count", likesCount);
        values.put("title", title);
        values.put("updated_at", updatedAt);
        values.put("url", url);
        values.put("is_liked", liked ? 1 : 0);
        values.put("shared_count", sharedCount);
        values.put("label_text", labelText);
        values.put("label_text_color", labelTextColor);
        values.put("label_color", labelColor);
        values.put("cache_index", type);
        values.put("since", since);
        values.put("serial_no", serialNo);
        return values;
    }

    /**
     * Reads the current row in the order of DBConstants.ComicBrief.projection; the topic is looked
     * up by its id.
     */
    public static ComicBriefModel fromCursor(Cursor cursor) {
        ComicBriefModel model = new ComicBriefModel();
        model.id = cursor.getLong(0);
        // The topic is resolved through TopicModel.queryById from the stored topic id, once for
        // every row read.
        model.topic = TopicModel.queryById(cursor.getLong(1));
        model.commentsCount = cursor.getInt(2);
        model.coverImageUrl = cursor.getString(3);
        model.createdAt = cursor.getLong(4);
        model.likesCount = cursor.getInt(5);
        model.title = cursor.getString(6);
        model.updatedAt = cursor.getLong(7);
        model.url = cursor.getString(8);
        model.liked = cursor.getInt(9) == 1;
        model.sharedCount = cursor.getInt(10);
        model.labelText = cursor.getString(11);
        model.labelTextColor = cursor.getString(12);
        model.labelColor = cursor.getString(13);
        model.type = cursor.getInt(14);
        model.since = cursor.getLong(15);
        model.serialNo = cursor.getInt(16);
        return model;
    }

    /** Runs runnable on DatabaseExecutor when async is true, else here; ComicModel uses it too. */
    static void run(boolean async, Runnable runnable) {
        // With async false the work is done before this returns, so a read right after sees the
        // change. With async true it is queued behind earlier DatabaseExecutor work.
        if (async) {
            DatabaseExecutor.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Inserts or updates the row of this comic in its list, and its topic; on DatabaseExecutor
     * when async is true.
     */
    public static void insertOrUpdate(boolean async, final ComicBriefModel model) {
        if (model == null) {
            return;
        }
        run(async, new Runnable() {
            @Override
            public void run() {
                // The comic row is written before its topic. Both writes are in the same Runnable,
                // so they run on the same thread in this order.
                KKMHApp.getInstance().getContentResolver().update(DBConstants.ComicBrief.uri, model.toContentValues(), null, null);
                TopicModel.insertOrUpdate(model.topic);
            }
        });
    }

    public static void deleteByType(boolean async, final int type) {
        run(async, new Runnable() {
            @Override
            public void run() {
                // Removes only the rows of that list: type 7 deletes the followed comics and
                // leaves the recommend days untouched.
                KKMHApp.getInstance().getContentResolver().delete(DBConstants.ComicBrief.uri, "cache_index = ? ",
                        new String[]{String.valueOf(type)});
            }
        });
    }

    public static void deleteByDay(boolean async, int dayIndex) {
        // A day index is just a cache_index value, so this is deleteByType called with a value
        // from 0 to 6.
        deleteByType(async, dayIndex);
    }

    /**
     * The rows of one list in the order they were stored; empty when there are none.
     */
    public static List<ComicBriefModel> queryByType(int type) {
        List<ComicBriefModel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The provider does the filtering and sorting. The loop only maps each row, and the
            // cursor is closed even when fromCursor throws.
            cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.ComicBrief.uri, DBConstants.ComicBrief.projection,
                    "cache_index = ? ", new String[]{String.valueOf(type)}, "_id ASC");
            // A null cursor leaves the list empty instead of failing.
            while (cursor != null && cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static List<ComicBriefModel> queryByDay(int dayIndex) {
        return queryByType(dayIndex);
    }

    public static void deleteAll() {
        // Clears every list at once, on the calling thread.
        KKMHApp.getInstance().getContentResolver().delete(DBConstants.ComicBrief.uri, null, null);
    }
}
