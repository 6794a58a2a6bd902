/*
 * Keeps one download record per positive app ID in a process-wide cache. The cache is loaded
 * lazily from the app-download content provider the first time any lookup or update needs it.
 * Every setter writes through the nested Cache, which puts the object in a concurrent map and,
 * once a non-zero download ID is set, saves it to the database; remove deletes both the map entry
 * and the row. Lookup by app ID is a direct map hit, while lookups by download ID or package name
 * scan every cached record. A record made by getOrCreate enters the cache only on its first setter
 * call.
 */
package com.cyvetec.comic.distribution;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.util.LogUtil;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadInfo {
	/**
	 * Static and shared by all instances; every setter calls into it.
	 */
	private static Cache cache = new Cache();
	private int appId;
	private String packageName;
	private String url;
	private String path;
	private String hash;
	private String appName;
	private int downloadId;
	/**
	 * -2 means no status is known; getStatusByAppId returns the same value for an unknown app, and
	 * saveToDatabase leaves the status column out while it holds.
	 */
	private int status = -2;

	private DownloadInfo(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getHash() {
		return hash;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public String getAppName() {
		return appName;
	}

	public DownloadInfo setDetails(String packageName, String url, String path,
			String hash, String appName) {
		// All five fields are set before a single cache update, so the map and database see one
		// write instead of one per field.
		this.packageName = packageName;
		this.url = url;
		this.path = path;
		this.hash = hash;
		this.appName = appName;
		cache.update(this);
		return this;
	}

	/**
	 * 设置下载安装包地址
	 */
	public DownloadInfo setPath(String path) {
		this.path = path;
		cache.update(this);
		return this;
	}

	/**
	 * 设置下载ID
	 */
	public DownloadInfo setDownloadId(int downloadId) {
		this.downloadId = downloadId;
		cache.update(this);
		return this;
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 *            如果状态没有改变，则不写数据到数据库
	 */
	public DownloadInfo setStatus(int status) {
		// An unchanged status skips the map put and the database save.
		if (status != this.status) {
			this.status = status;
			cache.update(this);
		}
		return this;
	}

	@Override
	public String toString() {
		// Starts from Object.toString, so the text begins with the class name and identity hash.
		String result = super.toString();
		result += "AppId = " + appId + ", " + "PName = " + packageName + ", "
				+ "Url = " + url + ", " + "DownloadID = " + downloadId + ", "
				+ "Hash = " + hash + ", " + "Path = " + path + ", " + "Status = "
				+ status;
		return result;
	}

	/**
	 * 根据软件ID获取对应的下载信息，如果没有，则返回null。
	 */
	public static DownloadInfo getByAppId(int appId) {
		return cache.get(appId);
	}

	/**
	 * 根据下载ID获取对应的下载信息，如果没有，则返回null。
	 */
	public static DownloadInfo getByDownloadId(int downloadId) {
		// Linear scan over all cached records, returning the first whose download ID matches; map
		// iteration order decides which one if several match.
		for (DownloadInfo info : cache.getAll()) {
			if (info.getDownloadId() == downloadId) {
				return info;
			}
		}
		return null;
	}

	public static DownloadInfo getByPackageName(String packageName) {
		for (DownloadInfo info : cache.getAll()) {
			// TextUtils.equals treats two nulls as equal, so a null packageName matches the first
			// record that has no package name.
			if (TextUtils.equals(packageName, info.getPackageName())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 返回所有记录
	 */
	public static Collection<DownloadInfo> getAll() {
		return cache.getAll();
	}

	/**
	 * 根据软件ID获取对应的下载信息，如果没有，新建一个后返回
	 */
	public static DownloadInfo getOrCreate(int appId) {
		DownloadInfo info = getByAppId(appId);
		// A new record is not cached here; lookups see it only after a setter calls Cache.update,
		// and only if appId is positive.
		return info == null ? new DownloadInfo(appId) : info;
	}

	/**
	 * 根据软件ID删除对应的下载信息（删除缓存，并删除对应的数据库记录）
	 */
	public static DownloadInfo remove(int appId) {
		return cache.remove(appId);
	}

	/**
	 * 根据软件ID获取当前的下载状态
	 */
	public static int getStatusByAppId(int appId) {
		DownloadInfo info = getByAppId(appId);
		return info == null ? -2 : info.getStatus();
	}

	/**
	 * Holds the map and its lazy-load flag in static fields, so every DownloadInfo shares one
	 * copy.
	 */
	private static class Cache {
		private static final String TAG = "KKMHDownloadInfo"
				+ Cache.class.getSimpleName();
		private static ConcurrentHashMap<Integer, DownloadInfo> infoMap = null;
		/**
		 * volatile so the double-checked test in ensureLoaded sees loaded as true only after the
		 * map has been filled.
		 */
		private static volatile boolean loaded = false;

		private DownloadInfo get(int appId) {
			// Non-positive IDs are never stored, so they return null without triggering a load.
			if (appId <= 0) {
				return null;
			}
			ensureLoaded();
			return infoMap.get(appId);
		}

		private Collection<DownloadInfo> getAll() {
			ensureLoaded();
			return infoMap.values();
		}

		private DownloadInfo update(DownloadInfo info) {
			LogUtil.log(TAG, "DownloadInfo update called");
			ensureLoaded();
			// Records with appId <= 0 are returned unchanged but neither cached nor saved.
			if (info != null && info.appId > 0) {
				infoMap.put(info.appId, info);
				saveToDatabase(info);
			}
			return info;
		}

		private DownloadInfo remove(int appId) {
			LogUtil.log(TAG, "DownloadInfo remove called");
			if (appId <= 0) {
				return null;
			}
			ensureLoaded();
			DownloadInfo info = infoMap.remove(appId);
			// The row is addressed by appending the app ID to the table URI, for example 42
			// becomes the path segment "42"; the delete runs even when no cached entry existed.
			DatabaseExecutor.delete(Uri.withAppendedPath(
					DBConstants.AppDownload.uri, String.valueOf(appId)));
			return info;
		}

		/**
		 * The map is created and filled inside the lock before loaded is set, so a second thread
		 * either waits on the lock or sees a full map.
		 */
		private void ensureLoaded() {
			if (!loaded) {
				synchronized (Cache.class) {
					if (!loaded) {
						infoMap = new ConcurrentHashMap<Integer, DownloadInfo>();
						reloadFromDatabase();
						loaded = true;
					}
				}
			}
		}

		private void reloadFromDatabase() {
			if (LogUtil.DEBUG) {
				Log.i(TAG, "start reload all from database");
			}
			Cursor cursor = null;
			try {
				cursor = KKMHApp.getInstance().getContentResolver()
						.query(DBConstants.AppDownload.uri,
								DBConstants.AppDownload.projection, null,
								null, null);
				// moveToFirst followed by do-while reads every row once; the count check keeps an
				// empty cursor from reading row 0.
				if (cursor != null && !cursor.isClosed()
						&& cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						DownloadInfo info = fromCursor(cursor);
						if (info != null && info.appId > 0) {
							infoMap.put(info.appId, info);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		private DownloadInfo fromCursor(Cursor cursor) {
			// Columns are read by position, so the order must match
			// DBConstants.AppDownload.projection: app ID, package name, url, path, hash, download
			// ID, status.
			int appId = cursor.getInt(0);
			DownloadInfo info = new DownloadInfo(appId);
			info.packageName = cursor.getString(1);
			info.downloadId = cursor.getInt(5);
			info.hash = cursor.getString(4);
			info.path = cursor.getString(3);
			info.url = cursor.getString(2);
			info.status = cursor.getInt(6);
			return info;
		}

		private void saveToDatabase(DownloadInfo info) {
			// Nothing is written until a download ID is set, so setDetails or setPath alone only
			// change memory. An empty url, path or hash and the unknown status -2 are left out of
			// the values, so the save gets only known columns.
			if (info.appId > 0 && info.downloadId != 0) {
				ContentValues values = new ContentValues();
				values.put("app_id", info.appId);
				values.put("package_name", info.packageName);
				values.put("download_id", info.downloadId);
				if (!TextUtils.isEmpty(info.url)) {
					values.put("url", info.url);
				}
				if (!TextUtils.isEmpty(info.path)) {
					values.put("path", info.path);
				}
				if (!TextUtils.isEmpty(info.hash)) {
					values.put("hash", info.hash);
				}
				if (info.status != -2) {
					values.put("status", info.status);
				}
				DatabaseExecutor.save(DBConstants.AppDownload.uri, values);
			}
		}
	}
}
