/*
 * Keeps only id, title, cover URL and creation time, all read-only after mapping; TopicDetail
 * holds a list of these.
 */
package com.cyvetec.comic.rest.model;

/**
 * A comic as listed in a topic detail.
 */
public class ComicBrief extends BaseModel {

    private long id;
    private String title;
    private String cover_image_url;
    private long created_at;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public long getCreated_at() {
        return created_at;
    }
}
