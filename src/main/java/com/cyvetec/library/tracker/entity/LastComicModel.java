/*
 * Holds comic, topic and author details of a comic event; the fields match NextComicModel one for
 * one, and the EventType passes to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class LastComicModel extends BaseModel {
    public String TriggerPage;
    public long TopicID;
    public long ComicID;
    public long LikeNumber;
    public long CommentNumber;
    public long AuthorID;
    public String ComicName;
    public String NickName;
    public String Category;
    public String TopicName;
    public int ComicOrderNumber;

    public LastComicModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
