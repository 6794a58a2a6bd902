/*
 * Holds author details plus the comic and topic shown with them, and the home-page and community
 * tab names; the constructor forwards the EventType to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class ReadAuthorHomePageModel extends BaseModel {
    public String TriggerPage;
    public String VCommunityTabName;
    public String HomepageTabName;
    /**
     * Stays 0 unless set.
     */
    public int HomepageUpdateDate;
    public long AuthorID;
    public int TriggerOrderNumber;
    public String NickName;
    public int ComicOrderNumber;
    public long ComicID;
    public String ComicName;
    public String TopicName;
    public long TopicID;
    public String Category;

    public ReadAuthorHomePageModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
