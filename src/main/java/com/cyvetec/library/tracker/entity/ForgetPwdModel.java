/*
 * Carries a single TriggerPage string and forwards its EventType to BaseModel unchanged.
 */
package com.cyvetec.library.tracker.entity;

public class ForgetPwdModel extends BaseModel {
    public String TriggerPage;

    public ForgetPwdModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
