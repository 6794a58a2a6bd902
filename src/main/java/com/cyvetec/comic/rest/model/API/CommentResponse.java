/*
 * Holds one page of comments together with the int cursor for the next page.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * since is the next page cursor, -1 at the end.
 */
public class CommentResponse extends BaseModel {

    /**
     * Starts as an empty list, so getComments returns an empty list rather than null when the data
     * has no comments key.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private int since;

    public List<Comment> getComments() {
        return comments;
    }

    public int getSince() {
        return since;
    }
}
