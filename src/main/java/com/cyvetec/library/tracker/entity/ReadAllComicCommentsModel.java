/*
 * Holds comic, topic and author details together with comment tab, comment page and trigger
 * position; the EventType goes to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class ReadAllComicCommentsModel extends BaseModel {
    public String TriggerPage;
    public String CommentTabName;
    public String HomepageTabName;
    public int HomepageUpdateDate;
    public long AuthorID;
    public String ComicName;
    public long LikeNumber;
    public long CommentNumber;
    /**
     * CommentPageNumber is an int, as in the comment-like models, and stays 0 unless assigned.
     */
    public int CommentPageNumber;
    public long TopicID;
    public String TopicName;
    public long ComicID;
    public String Category;
    public String NickName;
    public int ComicOrderNumber;
    public int TriggerItem;
    public int TriggerOrderNumber;

    public ReadAllComicCommentsModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
