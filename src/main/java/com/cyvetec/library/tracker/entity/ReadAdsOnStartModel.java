/*
 * Holds the ad name, trigger page and position; the three int fields, order number, item and item
 * type, stay 0 unless set.
 */
package com.cyvetec.library.tracker.entity;

public class ReadAdsOnStartModel extends BaseModel {
    public String AdsName;
    public int TriggerOrderNumber;
    public String TriggerPage;
    public int TriggerItem;
    public int TriggerItemType;
    public ReadAdsOnStartModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
