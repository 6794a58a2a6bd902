/*
 * Holds the public fields of a reply to a feed comment; FeedID is a String, unlike the long
 * AuthorID, and the EventType goes to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class FeedCommentReplyModel extends BaseModel {
    public String TriggerPage;
    public String CommentTabName;
    public long AuthorID;
    public String NickName;
    public String FeedID;
    public long LikeNumber;
    public long FeedLikeNumber;
    public long FeedCommentNumber;
    public int CommentLength;
    public int ReplyLength;

    public FeedCommentReplyModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
