/*
 * Carries a topic's own fields together with its author and its list of ComicBrief entries, all
 * read through plain getters.
 */
package com.cyvetec.comic.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic with its comics, as the topic detail endpoint returns it. user and comics are never null.
 */
public class TopicDetail extends BaseModel {

    private long id;
    private String title;
    private String description;
    private int comics_count;
    private String cover_image_url;
    private String vertical_image_url;
    private boolean is_favourite;
    /**
     * User and comics are created with the object rather than in a constructor, so data that omits
     * them leaves an empty User with id 0 and an empty list.
     */
    private User user = new User();
    private List<ComicBrief> comics = new ArrayList<ComicBrief>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getComics_count() {
        return comics_count;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public boolean is_favourite() {
        return is_favourite;
    }

    public User getUser() {
        return user;
    }

    public List<ComicBrief> getComics() {
        return comics;
    }
}
