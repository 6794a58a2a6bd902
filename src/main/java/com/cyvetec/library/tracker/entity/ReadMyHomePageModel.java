/*
 * Holds home-page, find and community tab details plus a cache size twice, once as CachedSize text
 * and once as the long LocalCachedSize.
 */
package com.cyvetec.library.tracker.entity;

public class ReadMyHomePageModel extends BaseModel {
    public String HomepageTabName;
    public int HomepageUpdateDate;
    public String TriggerPage;
    public String CachedSize;
    public long LocalCachedSize;
    public String FindTabName;
    public String VCommunityTabName;

    public ReadMyHomePageModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
