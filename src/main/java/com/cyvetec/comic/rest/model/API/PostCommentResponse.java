/*
 * Holds the single Comment returned by the comment posting call.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Comment;

public class PostCommentResponse extends BaseModel {

    private Comment comment;

    public Comment getComment() {
        return comment;
    }
}
