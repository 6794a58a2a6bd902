package com.cyvetec.comic.ui.fragment;

/**
 * Payload of a NOTIFY_COMMENT_LIKE_CHANGE notification: the new like state of a comic (type 0)
 * or feed (type 1) comment, with its count or NO_LIKE_COUNT when the count is unknown.
 */
public class CommentLikeEntry {
    public static final int NO_LIKE_COUNT = -1;

    private final int commentType;
    private final long commentId;
    private final boolean liked;
    private final int likesCount;

    public CommentLikeEntry(int commentType, long commentId, boolean liked, int likesCount) {
        this.commentType = commentType;
        this.commentId = commentId;
        this.liked = liked;
        this.likesCount = likesCount;
    }

    public int getCommentType() {
        return commentType;
    }

    public long getCommentId() {
        return commentId;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getLikesCount() {
        return likesCount;
    }
}
