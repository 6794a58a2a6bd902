/*
 * Holds a feed comment's like count and length together with the feed's own like and comment
 * totals; FeedID is a String while AuthorID is a long.
 */
package com.cyvetec.library.tracker.entity;

public class LikeFeedCommentModel extends BaseModel {
    public String TriggerPage;
    public String CommentTabName;
    public long AuthorID;
    public long FeedLikeNumber;
    public long FeedCommentNumber;
    public String FeedID;
    public String NickName;
    public long LikeNumber;
    public int CommentLength;

    public LikeFeedCommentModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
