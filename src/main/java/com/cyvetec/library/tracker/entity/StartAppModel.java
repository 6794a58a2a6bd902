/*
 * Holds the properties of the app-start event: media, store channel and paid channel fields, plus
 * whether and how the app was launched. KKTrackAgent.trackInstall reads this model under
 * EventType.StartApp, passes it to the SDK's trackInstallation and drops it from the cache once it
 * is sent.
 */
package com.cyvetec.library.tracker.entity;

import android.text.TextUtils;

/**
 * <p>
 * 神策进入app首次打点页面
 */
public class StartAppModel extends BaseModel {
    /**
     * 媒体渠道:应用市场;百度,广点通（腾讯),搜狗,网易,oppo,vivo,miui,华为,360,小米
     */
    public String Media;
    /**
     * 应用市场渠道：OPPO,MZ,xiaomi,91手机市场,pp助手,uc大鱼,安智，豌豆荚，安卓市场，应用宝，安卓阅读，360安全，appstore，应用汇，机锋市场，google play，其他
     */
    public String Channel;
    /**
     * 广告主：字符串
     */
    public String Series;
    public String PayChannel;
    public String PayAdsKeyword;
    /**
     * 是否主动启动了APP
     */
    public boolean Startup;
    /**
     * 主动启动的途径
     * 1. 点击APP图标
     * 2. 点击通知
     */
    public String StartupSource;
    /**
     * 为进入快看漫画提供sdk使用
     */
    public String Content;

    public StartAppModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        if (!EventType.NA.equals(getType())) {
            if (TextUtils.isEmpty(Channel))
                return true;
        }
        return true;
    }
}
