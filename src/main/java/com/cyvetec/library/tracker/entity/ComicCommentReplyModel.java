/*
 * Event record for replying to a comic comment. It holds the replied-to comment's ID, author and
 * length, the comic's topic, order number and counters, and the comment page number. Validity is
 * inherited.
 */
package com.cyvetec.library.tracker.entity;

public class ComicCommentReplyModel extends BaseModel {

    public String TriggerPage;
    public int ComicOrderNumber;
    public String CommentUserID;
    public long CommentLength;
    public String Category;
    public String TopicName;
    public String ComicName;
    public String CommentUserNickName;
    public long TopicID;
    public long ComicID;
    public long CommentID;
    public long CommentNumber;
    public long LikeNumber;
    public String NickName;
    public long AuthorID;
    public int CommentPageNumber;

    public ComicCommentReplyModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
