/*
 * Event record for a finished ad download, with the same three fields as the ad-content download
 * record. The source is preset when the record is built.
 */
package com.cyvetec.library.tracker.entity;

public class DownloadSuccessAdsModel extends BaseModel {


    /**
     * AdsName : string
     * AdsSource : string
     * TriggerPage : string
     */

    public String AdsName;
    public String AdsSource;
    public String TriggerPage;

    public DownloadSuccessAdsModel(EventType eventType) {
        super(eventType);
        // Every instance starts with this fixed source string; the field is public, so callers can
        // still replace it.
        AdsSource = "Cyvetec";
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
