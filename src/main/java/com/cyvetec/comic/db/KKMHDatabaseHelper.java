/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper and keeps its schema at
 * version 8. SQLiteOpenHelper calls onCreate on a fresh file, onUpgrade when the stored version is
 * lower and onDowngrade when it is higher. onCreate and onDowngrade end in createAllTables, while
 * onUpgrade walks a chain of per-version steps that brings an old schema to the layout
 * createAllTables builds. Every table is created with IF NOT EXISTS, so running a create step
 * again leaves an existing table and its rows as they are.
 */
package com.cyvetec.comic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvetec.comic.util.LogUtil;

public class KKMHDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = KKMHDatabaseHelper.class.getSimpleName();
	
	private static final String DATABASE_NAME = "kkmh.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
	 * next open, so upgradeDatabase needs a case for the previous top version, which case 7 ends
	 * with a return.
	 */
	private static final int DATABASE_VERSION = 8;
	
	/**
	 * volatile makes a fully built helper visible to threads that read this field outside the lock
	 * in getInstance.
	 */
	private static volatile KKMHDatabaseHelper instance = null;
	
	/**
	 * Double-checked locking: the unlocked check skips synchronisation once the helper exists, and
	 * the second check inside the lock stops two threads that both saw null from building two
	 * helpers. Only the context passed on the first call reaches the constructor.
	 */
	public static KKMHDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (KKMHDatabaseHelper.class) {
				if (instance == null) {
					instance = new KKMHDatabaseHelper(context);
				}
			}
		}
		return instance;
	}
	
	private KKMHDatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "create tables:");
		createAllTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "update database from " + oldVersion + " to " + newVersion);
		upgradeDatabase(db, oldVersion, newVersion);
	}
	
	/**
	 * SQLiteOpenHelper's own onDowngrade throws; here, a file with a newer version instead has the
	 * tables named in dropAllTables dropped and rebuilt at this version.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "drop all tables caused by download grade " + "from " + oldVersion + " to " + newVersion);
		dropAndCreateAllTables(db);
	}
	
	private void createAppDownloadTable(SQLiteDatabase db) {
		Log.i(TAG, "create download table");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "app_download "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "app_id INTEGER, "
				+ "package_name TEXT, "
				+ "url TEXT, "
				+ "path TEXT, "
				+ "hash TEXT, "
				+ "download_id INTEGER, "
				+ "status INTEGER "
				+ ");"
				);
	}
	
	private void createAuthorTable(SQLiteDatabase db) {
		Log.i(TAG, "create author table");
		// following and follower_count default to 0, the same value the case 5 upgrade gives rows
		// that existed before those columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "author "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "author_id INTEGER, "
				+ "avatar_url TEXT, "
				+ "nickname TEXT, "
				+ "intro TEXT, "
				+ "works TEXT, "
				+ "weibo TEXT, "
				+ "grade TEXT, "
				+ "u_intro TEXT, "
				+ "following INTEGER DEFAULT '0', "
				+ "follower_count INTEGER DEFAULT '0' "
				+ ");");
	}
	
	private void createTopicTable(SQLiteDatabase db) {
		Log.i(TAG, "create topic table");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "topic "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "topic_id INTEGER, "
                    + "author_id INTEGER, "
                    + "comics_count INTEGER, "
                    + "cover_image_url TEXT, "
                    + "created_at TEXT, "
                    + "description TEXT, "
                    + "topic_order INTEGER, "
                    + "title TEXT, "
                    + "updated_at TEXT, "
                    + "is_fav INTEGER "
				+ ");");
	}
	
	private void createComicTable(SQLiteDatabase db) {
		Log.i(TAG, "create comic table");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "comic "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "comic_id INTEGER, "
                    + "topic_id INTEGER, "
                    + "images TEXT, "
                    + "is_favourite BOOLEAN, "
                    + "next_comic_id INTEGER, "
                    + "previous_comic_id INTEGER, "
                    + "comments_count TEXT, "
                    + "cover_image_url TEXT, "
                    + "created_at TEXT, "
                    + "likes_count TEXT, "
                    + "title TEXT, "
                    + "updated_at TEXT, "
                    + "url TEXT, "
                    + "is_liked BOOLEAN, "
                    + "serial_no INTEGER DEFAULT '0' "
				+ ");");
	}
	
	private void createComicBriefTable(SQLiteDatabase db) {
		Log.i(TAG, "create comic brief table");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "comic_brief "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "comic_id INTEGER, "
                    + "topic_id INTEGER, "
                    + "comments_count TEXT, "
                    + "cover_image_url TEXT, "
                    + "created_at TEXT, "
                    + "likes_count TEXT, "
                    + "title TEXT, "
                    + "updated_at TEXT, "
                    + "url TEXT, "
                    + "is_liked BOOLEAN, "
                    + "shared_count TEXT, "
                    + "label_text TEXT, "
                    + "label_text_color TEXT, "
                    + "label_color TEXT, "
                    + "cache_index INTEGER, "
                    + "since INTEGER, "
                    + "serial_no INTEGER DEFAULT '0' "
				+ ");");
	}
	
	private void createSearchHistoryTable(SQLiteDatabase db) {
		Log.i(TAG, "create search history table");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "search_history "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "search_content TEXT "
				+ ");");
	}
	
	private void createFindBannerTable(SQLiteDatabase db) {
		Log.i(TAG, "create find banner table");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "find_banner "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, "
                    + "title TEXT, "
                    + "type INTEGER, "
                    + "value TEXT "
				+ ");");
	}
	
	private void createCacheTaskTable(SQLiteDatabase db) {
		Log.i(TAG, "create cache task table");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "cache_task "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+"time TEXT, "
                       + "status INTEGER, "
                       + "type INTEGER, "
                       + "images TEXT, "
                       + "total INTEGER, "
                       + "progress INTEGER, "
                       + "cached_comic_ids TEXT "
				+ ");");
	}
	
	private void createFeedTables(SQLiteDatabase db) {
		Log.i(TAG, "create feed table");
		
		// SQLite picks a column's affinity from its declared type name: NVARCHAR gets TEXT and
		// LONG gets NUMERIC. The quoted default '0' is therefore stored as the number 0 in LONG
		// and INTEGER columns but as the text '0' in account_id and user_grade.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "feed "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user_id INTEGER, "
                    + "feed_type INTEGER, "
                    + "identity NVARCHAR, "
                    + "image_base TEXT, "
                    + "content TEXT, "
                    + "create_at LONG, "
                    + "feed_id LONG DEFAULT '0', "
                    + "following INTEGER DEFAULT '0', "
                    + "account_id NVARCHAR DEFAULT '0', "
                    + "is_liked INTEGER DEFAULT '0', "
                    + "likes_count LONG DEFAULT '0', "
                    + "comments_count LONG DEFAULT '0', "
                    + "updated_at LONG DEFAULT '0', "
                    + "share_url NVARCHAR , "
                    + "shared_count LONG DEFAULT '0', "
                    + "user_grade NVARCHAR DEFAULT '0', "
                    + "user_nickname NVARCHAR DEFAULT '', "
                    + "user_avatar_url NVARCHAR , "
                    + "user_pub_feed INTEGER DEFAULT '0', "
                    + "user_reg_type NVARCHAR DEFAULT '', "
                    + "feed_source INTEGER DEFAULT '0', "
                    + "use_target INTEGER DEFAULT '-1', "
                    + "rank INTEGER DEFAULT '0' "
				+ ");");
		
		// feed_image is created together with feed, so the case 3 upgrade step, which calls this
		// method, brings in both tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "feed_image "
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "identity NVARCHAR, "
                    + "image_path TEXT, "
                    + "qiniu_key TEXT, "
                    + "status INTEGER, "
                    + "rank INTEGER, "
                    + "account_id NVARCHAR DEFAULT '0', "
                    + "feed_source INTEGER DEFAULT '0', "
                    + "use_target INTEGER DEFAULT '0' "
				+ ");");
	}
	
	private void createTopicHistoryTable(SQLiteDatabase db) {
		// _id here is a plain LONG NOT NULL column, not INTEGER PRIMARY KEY, so it is not the
		// rowid alias. SQLite assigns no value, duplicates are allowed, and an insert without it
		// fails.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "topic_history "
				+ "("
						+ "_id LONG NOT NULL, "
						+ "topic_title NVARCHAR, "
						+ "topic_image_url TEXT, "
						+ "comic_id LONG, "
						+ "comic_title NVARCHAR, "
						+ "update_comic_id LONG, "
                        + "update_comic_title TEXT, "
                        + "read_position INTEGER DEFAULT '0', "
                        + "read_at_y INTEGER DEFAULT '0', "
                        + "account_id LONG, "
                        + "read_time LONG DEFAULT '0' "
				+ ");");
	}
	
	/**
	 * No table here references another, so the order of these calls does not matter; onCreate and
	 * dropAndCreateAllTables both end here.
	 */
	private void createAllTables(SQLiteDatabase db) {
		createFeedTables(db);
		createComicBriefTable(db);
		createCacheTaskTable(db);
		createAuthorTable(db);
		createTopicTable(db);
		createComicTable(db);
		createSearchHistoryTable(db);
		createFindBannerTable(db);
		createAppDownloadTable(db);
		createTopicHistoryTable(db);
	}
	
	// Each case falls through to the next upgrade step; a failed step or an
	// unknown old version leaves the switch and rebuilds all tables.
	private void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: a stored version 4 opened as 8. Case 4 adds author.u_intro, case 5 adds
		// following and follower_count, case 6 adds the feed and feed_image columns, and case 7
		// creates topic_history and adds serial_no to comic and comic_brief, then returns.
		LogUtil.log("upGradeDB oldVersion " + oldVersion + " newVersion " + newVersion);
		
		switch (oldVersion) {
		case 1:
			// These guards stop the chain at the target version; e.g. an upgrade from 2 to 3 runs
			// case 2 and then returns at case 3's check.
			if (newVersion <= 1) {
				return;
			}
			// The finally block ends the transaction on both paths. setTransactionSuccessful runs
			// only after every statement in the step has succeeded, and without it the step is not
			// committed.
			db.beginTransaction();
			
			try {
				createAuthorTable(db);
				createTopicTable(db);
				createComicTable(db);
				createSearchHistoryTable(db);
				createFindBannerTable(db);
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log("upGradeDB oldVersion " + oldVersion + " newVersion " + e.getMessage());
				// break leaves the switch, not just the try: finally ends the transaction first,
				// and then control reaches the full rebuild after the switch.
				break;
			} finally {
				db.endTransaction();
			}
			
		case 2:
			if (newVersion <= 2) {
				return;
			}
			db.beginTransaction();
			
			try {
				// comic is dropped rather than altered, so its version 2 rows are lost and the
				// table comes back in the current layout.
				db.execSQL("DROP TABLE IF EXISTS comic;");
				createComicTable(db);
				createComicBriefTable(db);
				createCacheTaskTable(db);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log("upGradeDB oldVersion " + oldVersion + " newVersion " + e.getMessage());
				break;
			} finally {
				db.endTransaction();
			}
		case 3:
			if (newVersion <= 3) {
				return;
			}
			db.beginTransaction();
			
			try {
				// From version 3, this builds feed and feed_image in the current layout, which is
				// why case 6 skips its ALTERs for such databases.
				createFeedTables(db);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log("upGradeDB oldVersion " + oldVersion + " newVersion " + e.getMessage());
				break;
			} finally {
				db.endTransaction();
			}
		case 4:
			if (newVersion <= 4) {
				return;
			}
			db.beginTransaction();
			
			try {
				// ALTER TABLE ADD fills existing rows with the column default, or NULL where none
				// is given, as here.
				// From version 1, step 1 already created author in today's layout.
				if (oldVersion > 1) db.execSQL("ALTER TABLE author ADD u_intro TEXT;");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log("upGradeDB oldVersion " + oldVersion + " newVersion " + e.getMessage());
				break;
			} finally {
				db.endTransaction();
			}
		case 5:
			if (newVersion <= 5) {
				return;
			}
			db.beginTransaction();
			
			try {
				// From version 1 these columns already exist, and adding an existing column again
				// fails with a duplicate-column error, which would send the upgrade to the
				// rebuild.
				if (oldVersion > 1) db.execSQL("ALTER TABLE author ADD following INTEGER DEFAULT '0';");
				if (oldVersion > 1) db.execSQL("ALTER TABLE author ADD follower_count INTEGER DEFAULT '0';");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log("upGradeDB oldVersion " + oldVersion + " newVersion " + e.getMessage());
				break;
			} finally {
				db.endTransaction();
			}
		case 6:
			if (newVersion <= 6) {
				return;
			}
			db.beginTransaction();
			
			try {
				// Up to version 3, step 3 already created the feed tables in today's layout.
				if (oldVersion > 3) addFeedColumns(db);
				if (oldVersion > 3) addFeedImageColumns(db);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log("upGradeDB oldVersion " + oldVersion + " newVersion " + e.getMessage());
				break;
			} finally {
				db.endTransaction();
			}
		case 7:
			if (newVersion <= 7) {
				return;
			}
			db.beginTransaction();
			
			try {
				// This runs for every old version, since no earlier step creates topic_history; IF
				// NOT EXISTS keeps an existing table.
				createTopicHistoryTable(db);
				// Up to version 2, step 2 already created comic and comic_brief with serial_no.
				if (oldVersion > 2) db.execSQL("ALTER TABLE comic ADD serial_no INTEGER DEFAULT '0';");
				if (oldVersion > 2) db.execSQL("ALTER TABLE comic_brief ADD serial_no INTEGER DEFAULT '0';");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log("upGradeDB oldVersion " + oldVersion + " newVersion " + e.getMessage());
				break;
			} finally {
				db.endTransaction();
			}
			// Reaching here means every step succeeded, so the rebuild below is skipped.
			return;
		// Only old versions 1 to 7 have steps; any other value goes straight to the rebuild.
		default:
			break;
		}
		
		LogUtil.log("upGradeDB failed, dropAndCreateAllTables");
		dropAndCreateAllTables(db);
	}
	
	/**
	 * IF EXISTS lets this run on a schema of any version, including one where later tables were
	 * never created.
	 */
	private void dropAllTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS app_download;");
		db.execSQL("DROP TABLE IF EXISTS author;");
		db.execSQL("DROP TABLE IF EXISTS topic;");
		db.execSQL("DROP TABLE IF EXISTS comic;");
		db.execSQL("DROP TABLE IF EXISTS comic_brief;");
		db.execSQL("DROP TABLE IF EXISTS search_history;");
		db.execSQL("DROP TABLE IF EXISTS find_banner;");
		db.execSQL("DROP TABLE IF EXISTS cache_task;");
		db.execSQL("DROP TABLE IF EXISTS feed;");
		db.execSQL("DROP TABLE IF EXISTS feed_image;");
	}
	
	/**
	 * The drop must come first, because onCreate uses CREATE TABLE IF NOT EXISTS and would
	 * otherwise keep each old table with its old columns.
	 */
	private void dropAndCreateAllTables(SQLiteDatabase db) {
		dropAllTables(db);
		onCreate(db);
	}
	
	/**
	 * Adds, one ALTER per column as SQLite requires, every feed column that createFeedTables
	 * declares after create_at, with the same types and defaults, so an upgraded feed table
	 * matches a fresh one. Any of them already existing makes its ALTER throw.
	 */
	private void addFeedColumns(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE feed ADD feed_id LONG DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD following INTEGER DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD account_id NVARCHAR DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD is_liked INTEGER DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD likes_count LONG DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD comments_count LONG DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD updated_at LONG DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD share_url NVARCHAR; ");
		db.execSQL(" ALTER TABLE feed ADD shared_count LONG DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD user_grade NVARCHAR DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD user_nickname NVARCHAR DEFAULT ''; ");
		db.execSQL(" ALTER TABLE feed ADD user_avatar_url NVARCHAR; ");
		db.execSQL(" ALTER TABLE feed ADD user_pub_feed INTEGER DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD user_reg_type NVARCHAR DEFAULT ''; ");
		db.execSQL(" ALTER TABLE feed ADD feed_source INTEGER DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed ADD use_target INTEGER DEFAULT '-1'; ");
		db.execSQL(" ALTER TABLE feed ADD rank INTEGER DEFAULT '0'; ");
	}
	
	/**
	 * The same for feed_image: the three columns that createFeedTables declares after rank, with
	 * matching defaults.
	 */
	private void addFeedImageColumns(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE feed_image ADD account_id NVARCHAR DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed_image ADD feed_source INTEGER DEFAULT '0'; ");
		db.execSQL(" ALTER TABLE feed_image ADD use_target INTEGER DEFAULT '0'; ");
	}
}
