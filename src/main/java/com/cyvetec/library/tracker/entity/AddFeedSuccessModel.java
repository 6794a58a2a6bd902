package com.cyvetec.library.tracker.entity;

/**
 * Payload for AddFeedSuccess, the same fields as BeginAddFeed. Validation adds no check beyond the
 * base class.
 */
public class AddFeedSuccessModel extends BaseModel {

    public String TriggerPage;
    public String NickName;
    public long AuthorID;

    public AddFeedSuccessModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
