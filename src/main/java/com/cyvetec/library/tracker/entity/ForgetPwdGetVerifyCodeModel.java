/*
 * Carries one TriggerPage string alongside the EventType given to BaseModel, and validity is just
 * the base check.
 */
package com.cyvetec.library.tracker.entity;

public class ForgetPwdGetVerifyCodeModel extends BaseModel {
    public String TriggerPage;

    public ForgetPwdGetVerifyCodeModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
