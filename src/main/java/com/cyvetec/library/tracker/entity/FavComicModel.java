/*
 * Holds the public fields of a comic-favouriting event and passes the given EventType to
 * BaseModel; unset fields keep Java defaults, 0 for IDs and counts and null for text.
 */
package com.cyvetec.library.tracker.entity;

public class FavComicModel extends BaseModel {
    public String TriggerPage;
    public long ComicID;
    public long AuthorID;
    public long LikeNumber;
    public long CommentNumber;
    public String Category;
    public String TopicName;
    public long TopicID;
    public String ComicName;
    public String NickName;
    public int ComicOrderNumber;

    public FavComicModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
