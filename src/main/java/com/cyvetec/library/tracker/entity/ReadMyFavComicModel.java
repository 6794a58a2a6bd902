/*
 * Carries only a TriggerPage string besides the EventType passed to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class ReadMyFavComicModel extends BaseModel {
    public String TriggerPage;

    public ReadMyFavComicModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
