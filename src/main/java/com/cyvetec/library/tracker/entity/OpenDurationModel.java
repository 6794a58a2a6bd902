/*
 * Carries one long Duration, 0 until set, beside the EventType given to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class OpenDurationModel extends BaseModel {
    public long Duration;
    public OpenDurationModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
