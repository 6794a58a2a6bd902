/*
 * Captures the start of sign-up with the trigger page, login region, channel and referral fields
 * and sign-up type, all assigned by callers; only the event type passes to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class StartSignupModel extends BaseModel {
    /**
     * 打点位置 各种值
     */
    public String TriggerPage;
    /**
     * 国内还是海外是登录方式：中国，海外
     */
    public String Series;
    public String PayChannel;
    public String PayAdsKeyword;
    /**
     * 媒体渠道：应用市场;百度,广点通（腾讯),搜狗,网易,oppo,vivo,miui,华为,360,小米
     */
    public String Media;
    /**
     * 渠道类型：用来排查问题,下载安装包时用的渠道标识
     */
    public String ReferChannel;
    /**
     * 下载安装包时的渠道链接
     */
    public String ReferUrl;
    /**
     * 注册方式//用手机号注册，含“达人注册”。比如中国-手机号，海外-手机号
     */
    public String SignupType;

    public StartSignupModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        // None of these fields takes part in the check.
        return super.isValid();
    }
}
