package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.util.DateUtil;

/**
 * 智能缓存任务表 cache_task, keyed by the task's start time. There is at most one task a day (GMT+8):
 * a new run deletes the old rows first.
 * state: 0 idle, 1 running, 2 paused, 3 failed, 4 succeeded, 5 succeeded but newer comics are out.
 */
public class CacheTaskModel {
    private long startTime;
    private int state;
    private int taskId;
    private int maxProgress;
    private int progress;
    /** JSON array of the cached comic ids, e.g. ["12","34"] */
    private String comicIds;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getComicIds() {
        return comicIds;
    }

    public void setComicIds(String comicIds) {
        this.comicIds = comicIds;
    }

    /**
     * Inserts or updates the row of model.startTime. The progress columns are written only when a
     * maximum is set, so a pause or a result keeps the last progress.
     */
    public static void save(CacheTaskModel model) {
        ContentValues values = new ContentValues();
        values.put("time", model.startTime);
        values.put("status", model.state);
        values.put("type", model.taskId);
        values.put("cached_comic_ids", model.comicIds);
        if (model.maxProgress > 0) {
            values.put("total", model.maxProgress);
            values.put("progress", model.progress);
        }
        KKMHApp.getInstance().getContentResolver().update(DBConstants.CacheTask.uri, values, null, null);
    }

    /**
     * The task started on the same day (GMT+8) as time, or null.
     */
    public static CacheTaskModel queryByDay(long time) {
        CacheTaskModel model = null;
        Cursor cursor = null;
        try {
            cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.CacheTask.uri, DBConstants.CacheTask.projection,
                    null, null, "_id DESC");
            while (model == null && cursor != null && cursor.moveToNext()) {
                if (DateUtil.isSameDay(cursor.getLong(0), time)) {
                    model = new CacheTaskModel();
                    model.startTime = cursor.getLong(0);
                    model.state = cursor.getInt(1);
                    model.taskId = cursor.getInt(2);
                    model.maxProgress = cursor.getInt(4);
                    model.progress = cursor.getInt(5);
                    model.comicIds = cursor.getString(6);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    public static boolean hasTaskOnDay(long time) {
        return queryByDay(time) != null;
    }

    /**
     * True when the task of that day has cached all its comics.
     */
    public static boolean isCompleted(long time) {
        CacheTaskModel model = queryByDay(time);
        return model != null && (model.state == 4 || model.state == 5);
    }

    public static boolean hasUpdatedComics(long time) {
        CacheTaskModel model = queryByDay(time);
        return model != null && model.state == 5;
    }

    /**
     * Sets the state of the task of the same day as time; nothing happens without one.
     */
    public static void updateState(long time, int state) {
        CacheTaskModel model = queryByDay(time);
        if (model != null) {
            model.state = state;
            save(model);
        }
    }

    public static void deleteAll() {
        KKMHApp.getInstance().getContentResolver().delete(DBConstants.CacheTask.uri, null, null);
    }
}
