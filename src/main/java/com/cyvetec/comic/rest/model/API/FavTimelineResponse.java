/*
 * Holds one page of followed-topic comics and an int cursor; comics starts as an empty list, so it
 * is not null when absent.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Comic;

import java.util.ArrayList;
import java.util.List;

/**
 * Newest comics of the followed topics; since <= 0 ends paging.
 */
public class FavTimelineResponse extends BaseModel {

    private List<Comic> comics = new ArrayList<Comic>();
    private int since;

    public List<Comic> getComicList() {
        return comics;
    }

    public int getSince() {
        return since;
    }

    /**
     * The only setter, so a caller can overwrite the cursor after mapping; for example, setting 0
     * makes the page the last one under the since <= 0 rule.
     */
    public void setSince(int since) {
        this.since = since;
    }
}
