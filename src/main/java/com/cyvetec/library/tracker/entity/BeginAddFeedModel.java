/*
 * Event record for starting to add a feed, holding the trigger page, nickname and author ID. Its
 * validity is the base class's.
 */
package com.cyvetec.library.tracker.entity;

public class BeginAddFeedModel extends BaseModel {

    public String TriggerPage;
    public String NickName;
    public long AuthorID;

    public BeginAddFeedModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
