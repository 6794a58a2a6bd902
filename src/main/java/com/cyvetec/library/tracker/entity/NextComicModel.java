/*
 * Holds comic, topic and author details for a comic event and passes the given EventType to
 * BaseModel; isValid returns the base result without reading these fields.
 */
package com.cyvetec.library.tracker.entity;

public class NextComicModel extends BaseModel {
    public String TriggerPage;
    public long TopicID;
    public String TopicName;
    public long ComicID;
    public long LikeNumber;
    public long CommentNumber;
    public long AuthorID;
    public String ComicName;
    public String Category;
    public String NickName;
    public int ComicOrderNumber;

    public NextComicModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
