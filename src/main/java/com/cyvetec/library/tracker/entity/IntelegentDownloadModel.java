/*
 * Records an operation with a page; the three OP_ constants are the values offered for Operation,
 * but the field is a plain String, so any text is accepted.
 */
package com.cyvetec.library.tracker.entity;

public class IntelegentDownloadModel extends BaseModel {
    public static final String OP_START = "开始";
    public static final String OP_PAUSE = "暂停";
    public static final String OP_SUCESS = "完成";

    public String Operation;
    public String TriggerPage;

    public IntelegentDownloadModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
