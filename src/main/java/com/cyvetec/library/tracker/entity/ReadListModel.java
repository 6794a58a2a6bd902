/*
 * Holds a visited page name, find tab and trigger page with two int position fields that stay 0
 * unless set.
 */
package com.cyvetec.library.tracker.entity;

public class ReadListModel extends BaseModel {
    public String VisitPageName;
    public String FindTabName;
    public String TriggerPage;
    public int TriggerOrderNumber;
    public int TriggerItem;

    public ReadListModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
