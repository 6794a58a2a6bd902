/*
 * Holds comic, topic and author details for a comic-like event, plus home-page tab fields and a
 * trigger order number.
 */
package com.cyvetec.library.tracker.entity;

public class LikeComicModel extends BaseModel {
    public String TriggerPage;
    public long AuthorID;
    public long LikeNumber;
    public long CommentNumber;
    public String Category;
    public long TopicID;
    public String NickName;
    public String TopicName;
    public long ComicID;
    public int ComicOrderNumber;
    public String ComicName;
    public int TriggerOrderNumber;
    public String HomepageTabName;
    /**
     * HomepageUpdateDate is an int that stays 0 when not assigned.
     */
    public int HomepageUpdateDate;

    public LikeComicModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
