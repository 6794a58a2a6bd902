/*
 * Records a completed sign-up: the nickname, the numeric account id, the trigger page, and the
 * same region, channel, referral and sign-up type fields used by the earlier sign-up steps, all
 * set by callers.
 */
package com.cyvetec.library.tracker.entity;

public class SignupSuccessModel extends BaseModel {
    public String NickName;
    /**
     * 快看账号
     */
    public long distinct_id;
    /**
     * Communitysettingpage，FrontPage,FindPage
     */
    public String TriggerPage;
    /**
     * 国内还是海外登录方式：中国/海外
     */
    public String Series;
    /**
     * 媒体渠道付费：应用市场;百度,广点通（腾讯),搜狗,网易,oppo,vivo,miui,华为,360,小米
     */
    public String PayChannel;
    public String PayAdsKeyword;
    /**
     * 媒体渠道：应用市场;百度,广点通（腾讯),搜狗,网易,oppo,vivo,miui,华为,360,小米
     */
    public String Media;
    /**
     * Unlike ReferUrl it carries no description; it is a plain string left null until set.
     */
    public String ReferChannel;
    /**
     * 用来指定渠道连接，推广的链接，之前的渠道
     */
    public String ReferUrl;
    /**
     * 注册方式//用手机号注册，含“达人注册”。比如中国-手机号，海外-手机号
     */
    public String SignupType;

    public SignupSuccessModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
