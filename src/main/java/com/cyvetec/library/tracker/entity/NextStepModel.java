/*
 * Holds the same eight attribution strings as ForgetPwdNextStepModel; all start null until a
 * caller sets them.
 */
package com.cyvetec.library.tracker.entity;

public class NextStepModel extends BaseModel {
    public String PayAdsKeyword;
    public String PayChannel;
    public String ReferChannel;
    public String Media;
    public String SignupType;
    public String Series;
    public String TriggerPage;
    public String ReferUrl;

    public NextStepModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
