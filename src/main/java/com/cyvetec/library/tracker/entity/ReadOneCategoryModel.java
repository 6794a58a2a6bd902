/*
 * Holds three Strings, trigger page, find tab and category, beside the EventType given to
 * BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class ReadOneCategoryModel extends BaseModel {
    public String TriggerPage;
    public String FindTabName;
    public String Category;

    public ReadOneCategoryModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
