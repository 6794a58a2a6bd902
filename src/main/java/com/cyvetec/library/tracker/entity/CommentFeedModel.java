/*
 * Event record for commenting on a feed, holding the comment length, the feed's like and comment
 * counts, picture count and text length, and its ID kept as a String. Validity is inherited.
 */
package com.cyvetec.library.tracker.entity;

public class CommentFeedModel extends BaseModel {

    public int CommentLength;
    public long FeedLikeNumber;
    public long FeedCommentNumber;
    public String NickName;
    public int PicNumber;
    public long AuthorID;
    public String FeedID;
    public int FeedLength;
    public String TriggerPage;
    public String CommentTabName;

    public CommentFeedModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
