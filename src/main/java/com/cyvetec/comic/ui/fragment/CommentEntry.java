package com.cyvetec.comic.ui.fragment;

import com.cyvetec.comic.rest.model.Comment;

/**
 * Payload of a NOTIFY_COMMENT_CHANGE notification: what happened to which comment, for comic
 * (type 0) or feed (type 1) comments.
 */
public class CommentEntry {
    public static final int ACTION_ADD = 1;

    private final int commentType;
    private final int action;
    private final Comment comment;

    public CommentEntry(int commentType, int action, Comment comment) {
        this.commentType = commentType;
        this.action = action;
        this.comment = comment;
    }

    public int getCommentType() {
        return commentType;
    }

    public int getAction() {
        return action;
    }

    public Comment getComment() {
        return comment;
    }
}
