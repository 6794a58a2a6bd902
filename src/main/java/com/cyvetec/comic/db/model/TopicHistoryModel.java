/*
 * Persists topic reading history through the app's content provider, extending the TopicHistory
 * data type with conversion to and from provider rows. loadPage, save, loadById, deleteById,
 * updateComicTitles and clearAll hand their work to DatabaseExecutor.execute, and those taking an
 * OnResultCallback call it from inside the submitted task. queryPage, queryById and update run
 * synchronously on the caller's thread. save chooses between insert and update by first looking up
 * the row with the same _id, and update leaves untouched the two update_comic columns that
 * updateComicTitles maintains on its own.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 : 专题历史记录表
 */
public class TopicHistoryModel extends TopicHistory {

    /**
     * Builds a full row keyed by topicId, storing several fields under differently named columns
     * (createdAt in comic_id, description in comic_title, updatedAt in update_comic_id,
     * comicsCount in read_position, order in read_at_y, commentsCount in account_id). read_time is
     * stamped with the current clock on every call, and that is the column queryPage sorts on.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", topicId);
        values.put("topic_title", title);
        values.put("topic_image_url", coverImageUrl);
        values.put("comic_id", createdAt);
        values.put("comic_title", description);
        values.put("update_comic_id", updatedAt);
        values.put("update_comic_title", latestComicTitle);
        values.put("read_position", comicsCount);
        values.put("read_at_y", order);
        values.put("account_id", commentsCount);
        values.put("read_time", System.currentTimeMillis());
        return values;
    }

    /**
     * Reads columns strictly by index 0 to 10, so it depends on
     * DBConstants.TopicHistory.projection listing at least eleven columns in this order. The
     * cursor must already be positioned on a row.
     */
    public static TopicHistoryModel fromCursor(Cursor cursor) {
        TopicHistoryModel model = new TopicHistoryModel();
        model.topicId = cursor.getLong(0);
        model.title = cursor.getString(1);
        model.coverImageUrl = cursor.getString(2);
        model.createdAt = cursor.getLong(3);
        model.description = cursor.getString(4);
        model.updatedAt = cursor.getLong(5);
        model.latestComicTitle = cursor.getString(6);
        model.comicsCount = cursor.getInt(7);
        model.order = cursor.getInt(8);
        model.commentsCount = cursor.getLong(9);
        model.likesCount = cursor.getLong(10);
        return model;
    }

    /**
     * 批量加载
     *
     * @param position 页码
     * @param callback 回调
     */
    public static void loadPage(final int position, final OnResultCallback<List<TopicHistory>> callback) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Always asks for 20 rows per page; when the page is empty the list is null and
                // that null is passed to the callback unchanged.
                List<TopicHistory> list = queryPage(position, 20);
                if (callback != null) {
                    callback.onResult(list);
                }
            }
        });
    }

    /**
     * 保存或者更新
     *
     * @param model    model
     * @param callback callback
     */
    public static void save(final TopicHistoryModel model, final OnResultCallback<Boolean> callback) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    // Looking the row up by _id first keeps a topic from getting a second row; an
                    // existing row goes through update, which keeps its update_comic fields.
                    TopicHistoryModel m = queryById(model.topicId);
                    if (m == null) {
                        KKMHApp.getInstance().getContentResolver().insert(DBConstants.TopicHistory.uri, model.toContentValues());
                    } else {
                        update(model);
                    }
                    // result only becomes true when neither the lookup nor the write threw; on an
                    // exception the finally block still reports false and the exception then
                    // leaves the task.
                    result = true;
                } finally {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * 根据话题id加载
     * 
     * @param topicId
     *            话题id
     * @param callback
     *            回调
     */
    public static void loadById(final long topicId, final OnResultCallback<TopicHistoryModel> callback) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The callback receives null when no row has this topic id.
                TopicHistoryModel model = queryById(topicId);
                if (callback != null) {
                    callback.onResult(model);
                }
            }
        });
    }

    /**
     * 根据话题id删除
     * @param topicId   话题id
     * @param callback  回调
     */
    public static void deleteById(final long topicId, final OnResultCallback<Boolean> callback) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deletes the row whose _id equals the topic id; the deleted count is ignored,
                    // so matching no row still reports true.
                    KKMHApp.getInstance().getContentResolver().delete(DBConstants.TopicHistory.uri, "_id = ? ", new String[] { String.valueOf(topicId) });
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    throw e;
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    /**
     * 批量更新漫画信息（根据ID比对）
     *
     * @param topicHistories 待更新的
     */
    public static void updateComicTitles(final List<TopicHistory> topicHistories) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                // Builds one update per entry, each setting only update_comic_title on the row
                // whose _id matches; an empty list produces an empty batch.
                for (TopicHistory topicHistory : topicHistories) {
                    operations.add(ContentProviderOperation.newUpdate(DBConstants.TopicHistory.uri)
                            .withSelection("_id = ? ", new String[]{String.valueOf(topicHistory.topicId)})
                            .withValue("update_comic_title", topicHistory.latestComicTitle)
                            .build());
                }

                try {
                    // All operations go to the provider authority in a single applyBatch call.
                    // Failures are printed only when LogUtil.DEBUG is set, and no callback reports
                    // them.
                    KKMHApp.getInstance().getContentResolver().applyBatch("com.cyvetec.comic.provider", operations);
                } catch (Exception e) {
                    if (LogUtil.DEBUG) {
                        e.printStackTrace();
                    }
                } finally {
                    operations.clear();
                }
            }
        });
    }

    /**
     * 清空所有话题记录
     *
     * @param callback 回调函数
     */
    public static void clearAll(final OnResultCallback<Boolean> callback) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null selection deletes every row of the topic history table.
                    KKMHApp.getInstance().getContentResolver().delete(DBConstants.TopicHistory.uri, null, null);
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    throw e;
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    /**
     * 批量加载话题记录
     *
     * @param page     页码
     * @param pageSize 页大小
     */
    public static List<TopicHistory> queryPage(int page, int pageSize) {
        List<TopicHistory> list = null;
        // Turns the 1-based page number into a row offset: with size 20, page 1 gives offset 0 and
        // page 3 gives offset 40.
        int limit = (page - 1) * pageSize;
        Cursor cursor = null;
        try {
            // Newest reads come first because rows are ordered by read_time descending; the "LIMIT
            // offset, count" clause rides on the end of the sort order string.
            cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.TopicHistory.uri, DBConstants.TopicHistory.projection, null, null, "read_time DESC LIMIT " + limit + ", " + pageSize);
            if (cursor != null && !cursor.isClosed()) {
                int cnt = cursor.getCount();
                // An empty page leaves list null instead of an empty list, so callers must check
                // for null.
                if (cnt > 0) {
                    list = new ArrayList<>(cnt);
                    TopicHistory item;
                    // The cursor starts before the first row, so moveToNext alone visits every row
                    // of the page.
                    while (cursor.moveToNext()) {
                        item = fromCursor(cursor);
                        list.add(item);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据话题id加载
     *
     * @param topicId topicId
     */
    public static TopicHistoryModel queryById(long topicId) {
        TopicHistoryModel model = null;
        Cursor cursor = null;
        try {
            // The LIMIT 1 appended to the sort order reads at most one row even if several share
            // this _id.
            cursor = KKMHApp.getInstance().getContentResolver().query(DBConstants.TopicHistory.uri, DBConstants.TopicHistory.projection, "_id = ? ", new String[]{String.valueOf(topicId)}, "read_time DESC LIMIT 1 ");
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                model = fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    public static void update(TopicHistoryModel model) {
        // All columns are overwritten, including read_time, except the update fields that
        // updateComicTitles keeps: the reader does not know them.
        ContentValues values = model.toContentValues();
        values.remove("update_comic_id");
        values.remove("update_comic_title");
        // The row is matched by topicId, so a topic with no existing row is not created here; save
        // handles that case by inserting.
        KKMHApp.getInstance().getContentResolver().update(DBConstants.TopicHistory.uri, values, "_id = ? ", new String[]{String.valueOf(model.topicId)});
    }
}
