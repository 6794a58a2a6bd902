/*
 * Event record for editing a feed, holding the trigger page, picture count, author nickname and
 * ID, and the feed's text length. Validity is inherited.
 */
package com.cyvetec.library.tracker.entity;

public class EditFeedModel extends BaseModel {

    public String TriggerPage;
    public int PicNumber;
    public String NickName;
    public long AuthorID;
    public int FeedLength;

    public EditFeedModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
