/*
 * Holds one search keyword and reads, appends and wipes the search history table through the app's
 * content resolver and DatabaseExecutor. loadAll queries synchronously on the calling thread and
 * turns the first projected column of each row into a model, while save writes only non-empty
 * keywords into the search_content column, and clear removes every row under the history URI.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史
 */
public class SearchHistoryModel {
    /** 搜索关键字 */
    private String searchContent;

    /**
     * 设置搜索关键字
     */
    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    /**
     * 获取搜索关键字
     */
    public String getSearchContent() {
        return searchContent;
    }

    /**
     * 加载所有搜索历史数据
     */
    public static List<SearchHistoryModel> loadAll() {
        List<SearchHistoryModel> list = new ArrayList<>();
        String item;
        Cursor cursor = null;
        try {
            // No selection and no sort order are passed, so every row comes back in whatever order
            // the provider returns.
            cursor = KKMHApp.getInstance().getContentResolver()
                    .query(DBConstants.SearchHistory.uri, DBConstants.SearchHistory.projection, null, null,
                            null);
            // A null cursor, a closed one or zero rows all yield the empty list rather than null.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                SearchHistoryModel model;
                do {
                    item = cursor.getString(0);
                    model = new SearchHistoryModel();
                    model.setSearchContent(item);
                    // Rows whose stored text is null or empty are skipped, so the list can be
                    // shorter than the cursor's count.
                    if (!TextUtils.isEmpty(model.getSearchContent())) {
                        list.add(model);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 保存搜索历史关键字
     */
    public static void save(SearchHistoryModel model) {
        // A null model or an empty keyword is ignored silently and nothing is inserted.
        if (model != null && !TextUtils.isEmpty(model.getSearchContent())) {
            ContentValues values = new ContentValues();
            values.put("search_content", model.getSearchContent());
            DatabaseExecutor.insert(DBConstants.SearchHistory.uri, values);
        }
    }

    /**
     * 清空搜索历史
     */
    public static void clear() {
        DatabaseExecutor.delete(DBConstants.SearchHistory.uri);
    }
}
