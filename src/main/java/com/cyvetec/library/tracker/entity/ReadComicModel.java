/*
 * Holds comic, topic, author and position fields, and adds a read duration and a ToBottom flag to
 * them.
 */
package com.cyvetec.library.tracker.entity;

public class ReadComicModel extends BaseModel {
    public int TriggerItem;
    /**
     * event_duration is the one snake_case field here and is a long, 0 when unset.
     */
    public long event_duration;
    public String FindTabName;
    public String HomepageTabName;
    public long AuthorID;
    public long LikeNumber;
    public long CommentNumber;
    public String Category;
    public long TopicID;
    public String TopicName;
    public String NickName;
    public long ComicID;
    public String ComicName;
    public int ComicOrderNumber;
    public String TriggerPage;
    public int TriggerOrderNumber;
    /**
     * ToBottom reads false unless a caller sets it true.
     */
    public boolean ToBottom;
    public int HomepageUpdateDate;

    public ReadComicModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
