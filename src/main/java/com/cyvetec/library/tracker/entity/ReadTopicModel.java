/*
 * Holds topic, comic and author details with home-page, find, category and topic tab names; the
 * constructor forwards its EventType to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class ReadTopicModel extends BaseModel {
    /**
     * TriggerItemType, TriggerItem and TriggerOrderNumber are ints that stay 0 unless set.
     */
    public int TriggerItemType;
    public String FindTabName;
    public String TopicName;
    public String HomepageTabName;
    public int HomepageUpdateDate;
    public long ComicID;
    public String Category;
    public String FindCategoryTabName;
    public String TopicTabName;
    public int TriggerItem;
    public long AuthorID;
    public long TopicID;
    public String NickName;
    public String ComicName;
    public String TriggerPage;
    public int TriggerOrderNumber;

    public ReadTopicModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
