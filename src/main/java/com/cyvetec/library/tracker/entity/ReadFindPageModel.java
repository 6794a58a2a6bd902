/*
 * Holds paired tab names, FindTabName with FromFindTabName and FindCategoryTabName with
 * FromFindCategoryTabName, plus home-page and community tab fields.
 */
package com.cyvetec.library.tracker.entity;

public class ReadFindPageModel extends BaseModel {
    public String FindTabName;
    public String TriggerPage;
    public String FindCategoryTabName;
    public String HomepageTabName;
    public int HomepageUpdateDate;
    public String VCommunityTabName;
    public String Category;
    public String FromFindCategoryTabName;
    public String FromFindTabName;

    public ReadFindPageModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
