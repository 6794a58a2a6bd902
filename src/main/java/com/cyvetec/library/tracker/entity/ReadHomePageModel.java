/*
 * Holds home-page tab and update date next to FromHomepageTabName and FromHomepageUpdateDate, plus
 * find and community tab names; both update-date ints stay 0 unless set.
 */
package com.cyvetec.library.tracker.entity;

public class ReadHomePageModel extends BaseModel {
    public String FindTabName;
    public String TriggerPage;
    public String HomepageTabName;
    public int HomepageUpdateDate;
    public String VCommunityTabName;
    public String FromHomepageTabName;
    public int FromHomepageUpdateDate;

    public ReadHomePageModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
