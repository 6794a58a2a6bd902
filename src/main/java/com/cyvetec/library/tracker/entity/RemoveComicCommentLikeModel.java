/*
 * Holds the comment, its writer and its comic; the fields match LikeComicCommentModel name for
 * name and type for type, so values copy across without casts.
 */
package com.cyvetec.library.tracker.entity;

public class RemoveComicCommentLikeModel extends BaseModel {
    public String CommentUserNickName;
    public int CommentPageNumber;
    public long CommentUserID;
    public long LikeNumber;
    public long CommentLength;
    public long AuthorID;
    public long CommentID;
    public long ComicID;
    public String ComicName;
    public int ComicOrderNumber;
    public String NickName;
    public String TriggerPage;
    public String Category;
    public long TopicID;
    public String TopicName;

    public RemoveComicCommentLikeModel(EventType type) {
        super(type);
    }

    /**
     * Returns the base result unchanged; no field above is checked here.
     */
    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
