/*
 * Holds one page of community feeds with a long cursor for the next page; feeds has no initial
 * value and is null when absent.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Feed;

import java.util.List;

public class FeedListResponse extends BaseModel {

    private List<Feed> feeds;
    private long since;

    public List<Feed> getFeeds() {
        return feeds;
    }

    public long getSince() {
        return since;
    }
}
