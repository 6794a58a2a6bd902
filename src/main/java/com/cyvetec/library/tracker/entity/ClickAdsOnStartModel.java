/*
 * Event record for clicking an ad at startup, holding the trigger page and the ad name. Validity
 * is inherited.
 */
package com.cyvetec.library.tracker.entity;

public class ClickAdsOnStartModel extends BaseModel {

    public String TriggerPage;
    public String AdsName;

    public ClickAdsOnStartModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
