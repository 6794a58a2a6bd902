/*
 * Holds channel, media, signup-type and referral strings; its eight fields match NextStepModel one
 * for one, and all stay null until a caller assigns them.
 */
package com.cyvetec.library.tracker.entity;

public class ForgetPwdNextStepModel extends BaseModel {
    public String PayAdsKeyword;
    public String PayChannel;
    public String ReferChannel;
    public String Media;
    public String SignupType;
    public String Series;
    public String TriggerPage;
    public String ReferUrl;

    public ForgetPwdNextStepModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
