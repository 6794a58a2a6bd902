/*
 * Holds the trigger page and FavTabName beside FromFavTabName, all Strings that stay null until
 * set.
 */
package com.cyvetec.library.tracker.entity;

public class ReadMyFavTopicModel extends BaseModel {
    public String TriggerPage;
    public String FavTabName;
    public String FromFavTabName;

    public ReadMyFavTopicModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
