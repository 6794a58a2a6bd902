/*
 * Holds comic and topic details for a favourite-guide popup event; the EventType goes straight to
 * BaseModel and validity is only the base check.
 */
package com.cyvetec.library.tracker.entity;

public class FavGuidePopupModel extends BaseModel {
    public String TriggerPage;
    public long TopicID;
    public String ComicName;
    public int ComicOrderNumber;
    public long ComicID;
    public long AuthorID;
    public String NickName;
    public String TopicName;
    public String Category;

    public FavGuidePopupModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
