/*
 * Holds paired community tab names, VCommunityTabName and FromVCommunityTabName, plus find and
 * home-page tab details.
 */
package com.cyvetec.library.tracker.entity;

public class ReadVCommunityModel extends BaseModel {
    public String VCommunityTabName;
    public String FindTabName;
    public String TriggerPage;
    public String FromVCommunityTabName;
    public String HomepageTabName;
    public int HomepageUpdateDate;

    public ReadVCommunityModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
