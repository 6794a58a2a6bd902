/*
 * Carries one AdsName string alongside the EventType handed to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class ReadAdsLinkModel extends BaseModel {
    public String AdsName;

    public ReadAdsLinkModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
