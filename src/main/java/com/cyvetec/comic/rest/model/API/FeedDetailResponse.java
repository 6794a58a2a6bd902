package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.Feed;

/**
 * The feed detail endpoint returns the feed itself.
 */
public class FeedDetailResponse extends Feed {
}
