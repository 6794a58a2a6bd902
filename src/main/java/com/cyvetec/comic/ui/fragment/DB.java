package com.cyvetec.comic.ui.fragment;

import com.cyvetec.comic.cache.JsonSD;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.util.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Local copy of the feed lists, one JSON file per user id, read back in pages. Called on
 * DatabaseExecutor by AbstractFeedFragment.
 */
final class DB {
    static final int DEFAULT_PAGE_SIZE = 20;

    private DB() {
    }

    private static String path(long userId) {
        return JsonSD.getCachePath("FEEDS_" + userId);
    }

    /**
     * Up to size feeds from offset; empty when nothing is stored.
     */
    static List<Feed> queryFeeds(long userId, int offset, int size) {
        Feed[] stored = GsonUtil.fromJson(JsonSD.read(path(userId)), Feed[].class);
        List<Feed> feeds = new ArrayList<Feed>();
        if (stored != null && offset >= 0 && offset < stored.length) {
            feeds.addAll(Arrays.asList(stored).subList(offset, Math.min(stored.length, offset + size)));
        }
        return feeds;
    }

    static void saveFeeds(long userId, ArrayList<Feed> feeds) {
        JsonSD.write(path(userId), GsonUtil.toJson(feeds));
    }
}
