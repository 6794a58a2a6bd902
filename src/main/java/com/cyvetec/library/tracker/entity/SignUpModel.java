/*
 * Links a sign-up to both identities, the numeric account distinct_id and the string original_id
 * used before login; BaseModel decides validity.
 */
package com.cyvetec.library.tracker.entity;

public class SignUpModel extends BaseModel {
    public SignUpModel(EventType eventType) {
        super(eventType);
    }

    /**
     * 快看账号
     */
    public long distinct_id;
    /**
     * 未登录之前唯一的标识
     */
    public String original_id;

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
