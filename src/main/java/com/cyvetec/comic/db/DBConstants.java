/*
 * Holds, for each table, the provider content URI and the column list to request, as constants.
 * Interface fields are implicitly public, static and final, and each Uri is parsed once, when its
 * nested interface is first initialised. Callers pair a table's uri with its projection when
 * querying the provider.
 */
package com.cyvetec.comic.db;

import android.net.Uri;

/**
 * Content URIs and column projections for each table served under the com.cyvetec.comic.provider
 * authority. Every projection entry must name a column that KKMHDatabaseHelper creates for that
 * table, or the query fails.
 */
public interface DBConstants {
	interface Feed {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/feed");
		
		/**
		 * Names carry the table prefix, so each stays unambiguous in a query that names more than
		 * one table.
		 */
		String[] projection = {
			"feed._id",
			"feed.user_id",
			"feed.feed_type",
			"feed.identity",
			"feed.image_base",
			"feed.content",
			"feed.create_at",
			"feed.feed_id",
			"feed.following",
			"feed.account_id",
			"feed.is_liked",
			"feed.likes_count",
			"feed.comments_count",
			"feed.updated_at",
			"feed.share_url",
			"feed.shared_count",
			"feed.user_grade",
			"feed.user_nickname",
			"feed.user_avatar_url",
			"feed.user_pub_feed",
			"feed.user_reg_type",
			"feed.feed_source",
			"feed.use_target"
		};
	}
	
	interface FeedImage {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/feed_image");
		
		/**
		 * For older feed_image tables, account_id, feed_source and use_target are added by the
		 * case 6 upgrade step in KKMHDatabaseHelper.
		 */
		String[] projection = { 
				"feed_image._id",
				"feed_image.identity",
				"feed_image.image_path",
				"feed_image.qiniu_key",
				"feed_image.status",
				"feed_image.rank",
				"feed_image.account_id",
				"feed_image.feed_source",
				"feed_image.use_target"
				};
	}
	
	interface CacheTask {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/cache_task");
		
		String[] projection = { 
				"cache_task.time",
				"cache_task.status",
				"cache_task.type",
				"cache_task.images",
				"cache_task.total",
				"cache_task.progress",
				"cache_task.cached_comic_ids"
				};
	}
	
	interface FindBanner {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/find_banner");
		
		String[] projection = { 
				"find_banner.url",
				"find_banner.title",
				"find_banner.type",
				"find_banner.value"
				};
	}
	
	interface SearchHistory {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/search_history");
		
		String[] projection = { 
				"search_history.search_content"
				};
	}
	
	interface ComicBrief {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/comic_brief");
		
		/**
		 * For older comic_brief tables, serial_no is added by the case 7 upgrade step, with 0 in
		 * the existing rows.
		 */
		String[] projection = { 
				"comic_brief.comic_id",
				"comic_brief.topic_id",
				"comic_brief.comments_count",
				"comic_brief.cover_image_url",
				"comic_brief.created_at",
				"comic_brief.likes_count",
				"comic_brief.title",
				"comic_brief.updated_at",
				"comic_brief.url",
				"comic_brief.is_liked",
				"comic_brief.shared_count",
				"comic_brief.label_text",
				"comic_brief.label_text_color",
				"comic_brief.label_color",
				"comic_brief.cache_index",
				"comic_brief.since",
				"comic_brief.serial_no"
				};
	}
	
	interface Comic {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/comic");
		
		/**
		 * images, next_comic_id and previous_comic_id exist only here, while comic_brief carries
		 * list fields such as label_text, cache_index and since instead.
		 */
		String[] projection = { 
				"comic.comic_id",
				"comic.topic_id",
				"comic.images",
				"comic.is_favourite",
				"comic.next_comic_id",
				"comic.previous_comic_id",
				"comic.comments_count",
				"comic.cover_image_url",
				"comic.created_at",
				"comic.likes_count",
				"comic.title",
				"comic.updated_at",
				"comic.url",
				"comic.is_liked",
				"comic.serial_no"
				};
	}
	
	interface Topic {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/topic");
		
		/**
		 * is_fav has no default in the table, so a row inserted without it reads as null.
		 */
		String[] projection = {
			"topic.topic_id",
			"topic.author_id",
			"topic.comics_count",
			"topic.cover_image_url",
			"topic.created_at",
			"topic.description",
			"topic.topic_order",
			"topic.title",
			"topic.updated_at",
			"topic.is_fav"
		};
	}
	
	interface Author {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/author");
		
		/**
		 * For older author tables, u_intro, following and follower_count are the columns that the
		 * later upgrade steps add.
		 */
		String[] projection = { 
				"author.author_id",
				"author.avatar_url",
				"author.nickname",
				"author.intro",
				"author.weibo",
				"author.works",
				"author.grade",
				"author.u_intro",
				"author.following",
				"author.follower_count"
				};
	}
	
	interface AppDownload {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/app_download");
		
		String[] projection = { 
				"app_download.app_id",
				"app_download.package_name",
				"app_download.url",
				"app_download.path",
				"app_download.hash",
				"app_download.download_id",
				"app_download.status"
				};
	}
	
	interface TopicHistory {
		Uri uri = Uri.parse("content://com.cyvetec.comic.provider/topic_history");
		
		/**
		 * read_position, read_at_y and read_time default to 0, so a row inserted without them
		 * reads 0 there.
		 */
		String[] projection = {
			"topic_history._id",
			"topic_history.topic_title",
			"topic_history.topic_image_url",
			"topic_history.comic_id",
			"topic_history.comic_title",
			"topic_history.update_comic_id",
			"topic_history.update_comic_title",
			"topic_history.read_position",
			"topic_history.read_at_y",
			"topic_history.account_id",
			"topic_history.read_time"
		};
	}
}
