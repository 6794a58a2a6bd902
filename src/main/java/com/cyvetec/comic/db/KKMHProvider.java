/*
 * Exposes the app's local SQLite tables to content resolver callers under the
 * com.cyvetec.comic.provider authority, mapping each URI path to a table through a static
 * UriMatcher. onCreate stores a shared database helper, and each query, insert, delete and update
 * call opens a database from it and switches on the matched code. Reads and table deletes pass the
 * caller's selection straight through, while item URIs delete by a key column taken from the last
 * path segment. Update works as an upsert: a private helper looks the row up by a key, inserts
 * when none exists and otherwise updates the first match by its _id. SQLite errors are logged and
 * swallowed, while an unmatched URI throws IllegalArgumentException from query, delete and update.
 */
package com.cyvetec.comic.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

public class KKMHProvider extends ContentProvider {
	/**
	 * Tag used by the Log.e call in every catch block below.
	 */
	private static final String logTag = KKMHProvider.class.getSimpleName();

	/**
	 * The upsert helpers fetch only the row id, which is all they need to choose between insert
	 * and update by _id.
	 */
	private static final String[] idProjection = new String[] { "_id" };

	/**
	 * Codes ending in 0 name a whole table, and most codes ending in 1 name the same table with
	 * one extra path segment, so author/7 matches AUTHOR_ID 21; FEED_IMAGE_TABLE at 91 is a
	 * separate table, not an item form of feed.
	 */
	private static final int APP_DOWNLOAD_TABLE = 10;
	private static final int APP_DOWNLOAD_ITEMS = 11;
	private static final int AUTHOR_TABLE = 20;
	private static final int AUTHOR_ID = 21;
	private static final int TOPIC_TABLE = 30;
	private static final int TOPIC_ID = 31;
	private static final int COMIC_TABLE = 40;
	private static final int COMIC_ID = 41;
	private static final int SEARCH_HISTORY_TABLE = 50;
	private static final int SEARCH_HISTORY_ITEMS = 51;
	private static final int FIND_BANNER_TABLE = 60;
	private static final int COMIC_BRIEF_TABLE = 70;
	private static final int COMIC_BRIEF_ID = 71;
	private static final int CACHE_TASK_TABLE = 80;
	private static final int FEED_TABLE = 90;
	private static final int FEED_IMAGE_TABLE = 91;
	private static final int TOPIC_HISTORY_TABLE = 100;

	/**
	 * With NO_MATCH, an unregistered path matches as -1, which falls to each switch's default
	 * branch.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.cyvetec.comic.provider", "app_download", APP_DOWNLOAD_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "app_download" + "/*",
				APP_DOWNLOAD_ITEMS);
		uriMatcher.addURI("com.cyvetec.comic.provider", "author", AUTHOR_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "author" + "/*", AUTHOR_ID);
		uriMatcher.addURI("com.cyvetec.comic.provider", "topic", TOPIC_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "topic" + "/*", TOPIC_ID);
		uriMatcher.addURI("com.cyvetec.comic.provider", "comic", COMIC_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "comic" + "/*", COMIC_ID);
		uriMatcher.addURI("com.cyvetec.comic.provider", "search_history", SEARCH_HISTORY_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "search_history" + "/*",
				SEARCH_HISTORY_ITEMS);
		// find_banner, cache_task, feed, feed_image and topic_history are registered only as whole
		// tables and have no item URI.
		uriMatcher.addURI("com.cyvetec.comic.provider", "find_banner", FIND_BANNER_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "comic_brief", COMIC_BRIEF_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "comic_brief" + "/*", COMIC_BRIEF_ID);
		uriMatcher.addURI("com.cyvetec.comic.provider", "cache_task", CACHE_TASK_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "feed", FEED_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "feed_image", FEED_IMAGE_TABLE);
		uriMatcher.addURI("com.cyvetec.comic.provider", "topic_history", TOPIC_HISTORY_TABLE);
	}

	/**
	 * Static, so all provider instances share the helper set by the most recent onCreate; every
	 * method below relies on onCreate having run first.
	 */
	private static KKMHDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// No database is opened here; each call asks the helper for a readable or writable one
		// when it runs.
		dbHelper = KKMHDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Stays null if SQLite throws, so callers must check the cursor for null. Item URIs such
		// as author/5 have no case here and reach default.
		Cursor ret = null;

		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			switch (uriMatcher.match(uri)) {
			case APP_DOWNLOAD_TABLE:
				ret = db.query("app_download", projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case AUTHOR_TABLE:
				ret = db.query("author", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case TOPIC_TABLE:
				ret = db.query("topic", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case COMIC_TABLE:
				ret = db.query("comic", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case SEARCH_HISTORY_TABLE:
				ret = db.query("search_history", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case FIND_BANNER_TABLE:
				ret = db.query("find_banner", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case COMIC_BRIEF_TABLE:
				ret = db.query("comic_brief", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case CACHE_TASK_TABLE:
				ret = db.query("cache_task", projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case FEED_TABLE:
				ret = db.query("feed", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case FEED_IMAGE_TABLE:
				ret = db.query("feed_image", projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case TOPIC_HISTORY_TABLE:
				ret = db.query("topic_history", projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			default:
				// IllegalArgumentException is not a SQLiteException, so it escapes the catch below
				// and reaches the caller.
				throw new IllegalArgumentException("Unknown URL " + uri);
			}
		} catch (SQLiteException e) {
			Log.e(logTag, "KKMHProvider.query failed - " + e.toString());
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the six whole-table cases below accept inserts; item URIs and tables such as author
		// or comic fall to default and yield null. Any exception is caught, so a failure shows up
		// only as a null result.
		Uri ret = null;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			switch (uriMatcher.match(uri)) {
			case SEARCH_HISTORY_TABLE: {
				long id = db.insert("search_history", null, values);
				// db.insert returns -1 on failure, so the id > 0 test yields a URI only for a real
				// row; row 12 gives the SearchHistory base URI with /12 appended.
				if (id > 0) {
					ret = ContentUris.appendId(DBConstants.SearchHistory.uri.buildUpon(), id).build();
				}
				break;
			}
			case FIND_BANNER_TABLE: {
				long id = db.insert("find_banner", null, values);
				if (id > 0) {
					ret = ContentUris.appendId(DBConstants.FindBanner.uri.buildUpon(), id).build();
				}
				break;
			}
			case CACHE_TASK_TABLE: {
				long id = db.insert("cache_task", null, values);
				if (id > 0) {
					ret = ContentUris.appendId(DBConstants.CacheTask.uri.buildUpon(), id).build();
				}
				break;
			}
			case FEED_TABLE: {
				long id = db.insert("feed", null, values);
				if (id > 0) {
					ret = ContentUris.appendId(DBConstants.Feed.uri.buildUpon(), id).build();
				}
				break;
			}
			case FEED_IMAGE_TABLE: {
				long id = db.insert("feed_image", null, values);
				if (id > 0) {
					ret = ContentUris.appendId(DBConstants.FeedImage.uri.buildUpon(), id).build();
				}
				break;
			}
			case TOPIC_HISTORY_TABLE: {
				long id = db.insert("topic_history", null, values);
				if (id > 0) {
					ret = ContentUris.appendId(DBConstants.TopicHistory.uri.buildUpon(), id).build();
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			Log.e(logTag, "KKMHProvider.insert failed - " + e.toString());
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Table URIs delete using the caller's selection, and a null selection deletes every row
		// in that table. Item URIs ignore selection and delete by a key column. The result is the
		// count of rows removed, or 0 when the segment is empty or SQLite throws.
		int ret = 0;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			switch (uriMatcher.match(uri)) {
			case APP_DOWNLOAD_ITEMS: {
				// app_download/42 deletes the rows whose app_id equals "42"; the segment is bound
				// as a parameter, not concatenated into the SQL.
				String id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(id)) {
					ret = db.delete("app_download", "app_id" + " = ? ",
							new String[] { String.valueOf(id) });
				}
				break;
			}
			// APP_DOWNLOAD_TABLE and SEARCH_HISTORY_ITEMS have no delete case here and reach
			// default.
			case AUTHOR_TABLE:
				ret = db.delete("author", selection, selectionArgs);
				break;
			case AUTHOR_ID: {
				String id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(id)) {
					ret = db.delete("author", "author_id" + " = ? ",
							new String[] { String.valueOf(id) });
				}
				break;
			}
			case TOPIC_TABLE:
				ret = db.delete("topic", selection, selectionArgs);
				break;
			case TOPIC_ID: {
				String id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(id)) {
					ret = db.delete("topic", "topic_id" + " = ? ",
							new String[] { String.valueOf(id) });
				}
				break;
			}
			case COMIC_TABLE:
				ret = db.delete("comic", selection, selectionArgs);
				break;
			case COMIC_ID: {
				String id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(id)) {
					ret = db.delete("comic", "comic_id" + " = ? ",
							new String[] { String.valueOf(id) });
				}
				break;
			}
			case SEARCH_HISTORY_TABLE:
				ret = db.delete("search_history", selection, selectionArgs);
				break;
			case FIND_BANNER_TABLE:
				ret = db.delete("find_banner", selection, selectionArgs);
				break;
			case COMIC_BRIEF_TABLE:
				ret = db.delete("comic_brief", selection, selectionArgs);
				break;
			// Deleting by comic_id alone removes every comic_brief row for that comic, whatever
			// its cache_index.
			case COMIC_BRIEF_ID:
				String id = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(id)) {
					ret = db.delete("comic_brief", "comic_id" + " = ? ",
							new String[] { String.valueOf(id) });
				}
				break;
			case CACHE_TASK_TABLE:
				ret = db.delete("cache_task", selection, selectionArgs);
				break;
			case FEED_TABLE:
				ret = db.delete("feed", selection, selectionArgs);
				break;
			case FEED_IMAGE_TABLE:
				ret = db.delete("feed_image", selection, selectionArgs);
				break;
			case TOPIC_HISTORY_TABLE:
				ret = db.delete("topic_history", selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
			}
		} catch (SQLiteException e) {
			Log.e(logTag, "KKMHProvider.delete failed - " + e.toString());
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The first seven cases ignore selection and selectionArgs. They read a key from values
		// and upsert through a helper. ret becomes 1 once the helper is called, whether it
		// inserted or updated. It stays 0 when the key check skips the write or the database
		// cannot be opened.
		int ret = 0;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			switch (uriMatcher.match(uri)) {
			case APP_DOWNLOAD_TABLE: {
				// A key of 0 or less skips the write and leaves ret at 0.
				int appId = values.getAsInteger("app_id");
				if (appId <= 0)
					break;
				insertOrUpdateAppDownload(db, appId, values);
				ret = 1;
				break;
			}
			case AUTHOR_TABLE: {
				int authorId = values.getAsInteger("author_id");
				if (authorId <= 0)
					break;
				insertOrUpdateAuthor(db, authorId, values);
				ret = 1;
				break;
			}
			case TOPIC_TABLE: {
				int topicId = values.getAsInteger("topic_id");
				if (topicId <= 0)
					break;
				insertOrUpdateTopic(db, topicId, values);
				ret = 1;
				break;
			}
			case COMIC_TABLE: {
				int comicId = values.getAsInteger("comic_id");
				if (comicId <= 0)
					break;
				insertOrUpdateComic(db, comicId, values);
				ret = 1;
				break;
			}
			case COMIC_BRIEF_TABLE: {
				int comicId = values.getAsInteger("comic_id");
				if (comicId <= 0)
					break;
				insertOrUpdateComicBrief(db, comicId, values);
				ret = 1;
				break;
			}
			case CACHE_TASK_TABLE: {
				// cache_task rows are keyed by their long time value, not by an id column.
				long time = values.getAsLong("time");
				if (time <= 0)
					break;
				insertOrUpdateCacheTask(db, time, values);
				ret = 1;
				break;
			}
			case FEED_TABLE: {
				// feed rows are keyed by the identity string; a null or empty identity skips the
				// write.
				String identity = values.getAsString("identity");
				if (TextUtils.isEmpty(identity))
					break;
				insertOrUpdateTable("feed", db, "identity" + "= ? ",
                        new String[] { identity }, values);
				ret = 1;
				break;
			}
			// Here the caller's selection picks the row. A null selection matches every row, so
			// the first row returned is updated, and on an empty table the values are inserted.
			case FEED_IMAGE_TABLE:
				insertOrUpdateTable("feed_image", db, selection, selectionArgs, values);
				ret = 1;
				break;
			case TOPIC_HISTORY_TABLE:
				insertOrUpdateTable("topic_history", db, selection, selectionArgs, values);
				ret = 1;
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
			}
		} catch (SQLiteException e) {
			Log.e(logTag, "KKMHProvider.update failed - " + e.toString());
		}
		return ret;
	}

	/**
	 * Looks up app_download by app_id, inserts values when no row matches and otherwise updates
	 * the first match by _id. values is changed in place, so the caller's ContentValues object
	 * gains the app_id entry.
	 */
	private void insertOrUpdateAppDownload(SQLiteDatabase db, int appId, ContentValues values) {
		String whereClause = "app_id" + " = ? ";
		String[] whereArgs = new String[] { String.valueOf(appId) };
		Cursor c = null;
		try {
			c = db.query("app_download", idProjection, whereClause, whereArgs, null, null, null);
			// When no cursor comes back, nothing is written and the method returns; the finally
			// block still runs.
			if (c == null) {
				return;
			}

			// Writing the looked-up key into values makes the inserted or updated row hold exactly
			// that app_id.
			values.put("app_id", appId);

			if (c.getCount() == 0) {
				db.insert("app_download", null, values);
			} else {
				// If several rows share this app_id, only the first one the cursor returns is
				// updated.
				c.moveToFirst();
				long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				db.update("app_download", values, BaseColumns._ID + " = ? ", new String[] { String
						.valueOf(id) });
			}
		} catch (SQLiteException e) {
			Log.e(logTag, "insertOrUpdateAppDownloadInfo Exception - " + e.toString());
		} finally {
			// Runs on every exit, including the early return and a caught exception, so the lookup
			// cursor is always released.
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Same lookup-then-write pattern as the app_download helper, keyed by author_id in the author
	 * table.
	 */
	private void insertOrUpdateAuthor(SQLiteDatabase db, int authorId, ContentValues values) {
		String whereClause = "author_id" + " = ? ";
		String[] whereArgs = new String[] { String.valueOf(authorId) };
		Cursor c = null;
		try {
			c = db.query("author", idProjection, whereClause, whereArgs, null, null, null);
			if (c == null) {
				return;
			}

			values.put("author_id", authorId);

			if (c.getCount() == 0) {
				db.insert("author", null, values);
			} else {
				c.moveToFirst();
				long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				db.update("author", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(id) });
			}
		} catch (SQLiteException e) {
			Log.e(logTag, "insertOrUpdateAuthor Exception - " + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Same pattern keyed by topic_id in the topic table.
	 */
	private void insertOrUpdateTopic(SQLiteDatabase db, int topicId, ContentValues values) {
		String whereClause = "topic_id" + " = ? ";
		String[] whereArgs = new String[] { String.valueOf(topicId) };
		Cursor c = null;
		try {
			c = db.query("topic", idProjection, whereClause, whereArgs, null, null, null);
			if (c == null) {
				return;
			}

			values.put("topic_id", topicId);

			if (c.getCount() == 0) {
				db.insert("topic", null, values);
			} else {
				c.moveToFirst();
				long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				db.update("topic", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(id) });
			}
		} catch (SQLiteException e) {
			Log.e(logTag, "insertOrUpdateTopic Exception - " + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Same pattern keyed by comic_id in the comic table.
	 */
	private void insertOrUpdateComic(SQLiteDatabase db, int comicId, ContentValues values) {
		String whereClause = "comic_id" + " = ? ";
		String[] whereArgs = new String[] { String.valueOf(comicId) };
		Cursor c = null;
		try {
			c = db.query("comic", idProjection, whereClause, whereArgs, null, null, null);
			if (c == null) {
				return;
			}

			values.put("comic_id", comicId);

			if (c.getCount() == 0) {
				db.insert("comic", null, values);
			} else {
				c.moveToFirst();
				long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				db.update("comic", values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(id) });
			}
		} catch (SQLiteException e) {
			Log.e(logTag, "insertOrUpdateComic Exception - " + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * A comic can have several comic_brief rows. When values holds cache_index, the lookup matches
	 * both columns, so comic 7 with cache_index 2 touches only that row. Without cache_index, the
	 * first row with comic_id 7 is updated, or a new row is inserted.
	 */
	private void insertOrUpdateComicBrief(SQLiteDatabase db, int comicId, ContentValues values) {
		String whereClause = "comic_id" + " = ? ";
		String[] whereArgs = new String[] { String.valueOf(comicId) };
		if (values.containsKey("cache_index")) {
			whereClause = "comic_id" + " = ? " + " and "
					+ "cache_index" + " = ? ";
			whereArgs = new String[] { String.valueOf(comicId),
					String.valueOf(values.getAsInteger("cache_index")) };
		}
		Cursor c = null;
		try {
			c = db.query("comic_brief", idProjection, whereClause, whereArgs, null, null, null);
			if (c == null) {
				return;
			}

			values.put("comic_id", comicId);
			// The existing cache_index entry is put back as an Integer, so the write uses the same
			// value the lookup bound.
			if (values.containsKey("cache_index")) {
				values.put("cache_index",
						values.getAsInteger("cache_index"));
			}

			if (c.getCount() == 0) {
				db.insert("comic_brief", null, values);
			} else {
				c.moveToFirst();
				long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				db.update("comic_brief", values, BaseColumns._ID + " = ? ",
						new String[] { String.valueOf(id) });
			}
		} catch (SQLiteException e) {
			Log.e(logTag, "insertOrUpdateComicBrief Exception - " + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Upsert for cache_task keyed by time. The time value is put back into values so the written
	 * row carries the key it was found by.
	 */
	private void insertOrUpdateCacheTask(SQLiteDatabase db, long time, ContentValues values) {
		String whereClause = "time" + " = ? ";
		String[] whereArgs = new String[] { String.valueOf(time) };
		Cursor c = null;
		try {
			c = db.query("cache_task", idProjection, whereClause, whereArgs, null, null, null);
			if (c == null) {
				return;
			}

			values.put("time", time);

			if (c.getCount() == 0) {
				db.insert("cache_task", null, values);
			} else {
				c.moveToFirst();
				long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				db.update("cache_task", values, BaseColumns._ID + " = ? ",
						new String[] { String.valueOf(id) });
			}
		} catch (SQLiteException e) {
			Log.e(logTag, "insertOrUpdateCacheTask Exception - " + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Generic upsert used by feed, feed_image and topic_history, with the where clause supplied by
	 * the caller. Unlike the typed helpers, it adds no key column to values and writes them as
	 * given. The same pattern applies: insert when the lookup finds nothing, otherwise update the
	 * first matching row by _id.
	 */
	private void insertOrUpdateTable(String tableName, SQLiteDatabase db, String whereClause, String[] whereArgs,
			ContentValues values) {
		Cursor c = null;
		try {
			c = db.query(tableName, idProjection, whereClause, whereArgs, null, null, null);
			if (c == null) {
				return;
			}

			if (c.getCount() == 0) {
				db.insert(tableName, null, values);
			} else {
				c.moveToFirst();
				long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				db.update(tableName, values, BaseColumns._ID + " = ? ", new String[] { String.valueOf(id) });
			}
		} catch (SQLiteException e) {
			// The table name is part of the log message, so a logged failure shows which of the
			// three tables was involved.
			Log.e(logTag, "insertOrUpdate " + tableName + " Exception - " + e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
