/*
 * Holds login and signup attribution strings, and getLoginType turns a lower-case login key into
 * one of the display constants for LoginType.
 */
package com.cyvetec.library.tracker.entity;

public class LoginModel extends BaseModel {
    public static final String LOGIN_TYPE_WX = "微信";
    public static final String LOGIN_TYPE_QQ = "QQ";
    public static final String LOGIN_TYPE_WEIBO = "微博";
    public static final String LOGIN_TYPE_KK_ACCOUNT = "快看账号";
    public static final String SIGNUP_PHONE_NUM = "手机号";

    public String Media;
    public String TriggerPage;
    public String LoginType;
    public String PayChannel;
    public String ReferChannel;
    public String SignupType;
    public String PayAdsKeyword;
    public String Series;
    public String NickName;
    public String ReferUrl;
    public LoginModel(EventType type) {
        super(type);
    }

    /**
     * Matches case-sensitively against literals, so null or any other key, upper-case ones
     * included, returns null; the account and phone constants are never produced here.
     */
    public static String getLoginType(String type) {
        // Calling equals on the literal keeps a null type from throwing.
        if ("weibo".equals(type)) {
            return LoginModel.LOGIN_TYPE_WEIBO;
        } else if ("wechat".equals(type)) {
            return LoginModel.LOGIN_TYPE_WX;
        } else if ("qq".equals(type)) {
            return LoginModel.LOGIN_TYPE_QQ;
        }
        return null;
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
