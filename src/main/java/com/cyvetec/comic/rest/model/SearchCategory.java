/*
 * Describes one category tab with its tag id, title and vertical image URL; title alone has a
 * setter, so a caller can relabel a tab after mapping.
 */
package com.cyvetec.comic.rest.model;

/**
 * A topic category (tab). tag_id 0 is "all".
 */
public class SearchCategory extends BaseModel {

    private int tag_id;
    private String title;
    private String vertical_image_url;

    public int getTag_id() {
        return tag_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVertical_image_url() {
        return vertical_image_url;
    }
}
