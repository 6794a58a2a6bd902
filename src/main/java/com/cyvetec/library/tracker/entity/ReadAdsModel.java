/*
 * Holds ad position and comic details for an ad-view event; TriggerItem and TriggerOrderNumber are
 * ints that stay 0 when unset, which reads the same as an assigned 0.
 */
package com.cyvetec.library.tracker.entity;

public class ReadAdsModel extends BaseModel {
    public int TriggerItem;
    public String TriggerPage;
    public long AuthorID;
    public String ComicName;
    public long LikeNumber;
    public long CommentNumber;
    public long TopicID;
    public long ComicID;
    public String Category;
    public String TopicName;
    public String NickName;
    public int ComicOrderNumber;
    public int TriggerOrderNumber;

    public ReadAdsModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
