/*
 * Carries a batch of comment replies plus a since value, both readable through getters only;
 * comments has no default, so it may be null.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.CommentReply;

import java.util.List;

public class AllRepliesResponse extends BaseModel {

    private List<CommentReply> comments;
    private int since;

    public List<CommentReply> getComments() {
        return comments;
    }

    public int getSince() {
        return since;
    }
}
