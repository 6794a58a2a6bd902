/*
 * Holds the properties sent when sign-up requests a verification code, covering the login region,
 * paid and media channel, referral channel and URL, and sign-up type; BaseModel supplies
 * construction and validity.
 */
package com.cyvetec.library.tracker.entity;

public class SignupGetVerifyCodeModel extends BaseModel {
    /**
     * SignupPage
     */
    public String TriggerPage;
    /**
     * 国内还是海外登录方式：中国/海外
     */
    public String Series;
    /**
     * These two have no description; like the rest they are plain strings that stay null unless
     * assigned.
     */
    public String PayChannel;
    public String PayAdsKeyword;
    /**
     * 媒体渠道:应用市场;百度,广点通（腾讯),搜狗,网易,oppo,vivo,miui,华为,360,小米
     */
    public String Media;
    /**
     * 用于指定渠道类型：用来排查问题,下载安装包时用的渠道标识
     */
    public String ReferChannel;
    /**
     * 用于指定下载安装包时的渠道连接
     */
    public String ReferUrl;
    /**
     * 注册方式//用手机号注册，含“达人注册”。比如中国-手机号，海外-手机号
     */
    public String SignupType;

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    public SignupGetVerifyCodeModel(EventType eventType) {
        super(eventType);
    }
}
