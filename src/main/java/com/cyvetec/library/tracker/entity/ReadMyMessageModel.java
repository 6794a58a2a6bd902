/*
 * Holds the trigger page and a PushOpen flag, which reads false unless a caller sets it.
 */
package com.cyvetec.library.tracker.entity;

public class ReadMyMessageModel extends BaseModel {
    public boolean PushOpen;
    public String TriggerPage;

    public ReadMyMessageModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
