/*
 * Holds five profile strings, all null until set, for the EventType given to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class ProfileSetModel extends BaseModel {
    public String nickname;
    public String reg_type;
    public String muid;
    public String Channel;
    public String IMEI;

    public ProfileSetModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
