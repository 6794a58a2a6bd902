/*
 * Event record for commenting on a comic, holding the comment length, the comic and topic
 * identifiers, comment and like counts, the comic's order number and a numeric TriggerItem.
 * Validity is inherited.
 */
package com.cyvetec.library.tracker.entity;

public class CommentComicModel extends BaseModel {

    public long CommentLength;
    public String TopicName;
    public String ComicName;
    public long ComicID;

    public String TriggerPage;

    public long AuthorID;
    public long TopicID;
    public String Category;
    public int TriggerItem;
    public long CommentNumber;
    public long LikeNumber;
    public int ComicOrderNumber;
    public String NickName;

    public CommentComicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
