/*
 * Queues content provider writes onto one background executor, so callers return at once and the
 * writes keep the order they were handed in. init stores the resolver that every queued insert,
 * delete and save uses, so it must run before the first of those tasks executes. Each write method
 * wraps its single resolver call in a Runnable and passes it to execute.
 */
package com.cyvetec.comic.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.cyvetec.comic.util.ThreadExecutors;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs database work on one background thread, in the order it is handed in.
 */
public class DatabaseExecutor {
    private static final ThreadPoolExecutor executor = ThreadExecutors.createExecutor(1, "DatabaseExecutor");
    /**
     * Set by init from the application context. It is read only when a queued task runs, not when
     * the task is queued.
     */
    private static ContentResolver resolver;

    public static void init(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void insert(final Uri uri, final ContentValues values) {
        execute(new Runnable() {
            @Override
            public void run() {
                resolver.insert(uri, values);
            }
        });
    }

    public static void delete(final Uri uri) {
        execute(new Runnable() {
            @Override
            public void run() {
                resolver.delete(uri, null, null);
            }
        });
    }

    /**
     * The provider's update is an insert-or-update keyed by the table's id column in values.
     */
    public static void save(final Uri uri, final ContentValues values) {
        execute(new Runnable() {
            @Override
            public void run() {
                resolver.update(uri, values, null, null);
            }
        });
    }
}
