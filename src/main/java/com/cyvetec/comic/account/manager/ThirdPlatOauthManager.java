/*
 * Runs third-party login through ShareSDK for Sina Weibo, QQ and WeChat, which the caller selects
 * with login types 0, 1 and 2. Progress goes to a single UIUpdateListener. authorize accepts only
 * an Activity context. doAuthorize then resolves the platform name, checks that WeChat is
 * installed for type 2, clears any stored account for the platform and requests the user's
 * profile. The SDK callbacks translate platform names back into the same ids for the listener.
 * Each callback reads the listener field when it fires, so a listener removed before the SDK
 * answers receives nothing.
 */
package com.cyvetec.comic.account.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Third-party login
 */
public class ThirdPlatOauthManager {
    private final static String TAG = "KKMH " + ThirdPlatOauthManager.class.getSimpleName();

    private static ThirdPlatOauthManager instance = null;
    private IWXAPI wxApi;
    /**
     * Shared with the SDK callbacks; when null, no UI is notified.
     */
    UIUpdateListener listener;


    /**
     * creator of the {@code ThirdPlatOauthManager}
     */
    private ThirdPlatOauthManager() {
    }

    /**
     * get an instance of {@code ThirdPlatOauthManager} then create one if it does not exist.
     *
     * @return the instance of {@code ThirdPlatOauthManager}
     */
    public synchronized static ThirdPlatOauthManager getInstance() {
        if (instance == null) {
            synchronized (ThirdPlatOauthManager.class) {
                instance = new ThirdPlatOauthManager();
            }
        }
        return instance;
    }

    public void setUIUpdateListener(final UIUpdateListener listener) {
        this.listener = listener;
    }

    public void removeUIUpdateListener() {
        listener = null;
    }

    public void initShareSdk(Context applicationContext) {
        ShareSDK.initSDK(applicationContext);
    }

    public void stopShareSdk(Context applicationContext) {
        ShareSDK.stopSDK(applicationContext);
    }

    public void authorize(final Context activityContext, final int loginType) {
        if (activityContext instanceof Activity) {
            doAuthorize(activityContext, loginType);
        }
    }

    private void doAuthorize(final Context activityContext, final int loginType) {
        String platformName = getPlatformName(loginType);
        // An unknown login type yields a null name, so nothing happens, not even onStart.
        if (!TextUtils.isEmpty(platformName)) {
            // 2 is WeChat, 1001 reports that WeChat is not installed
            if (loginType == 2 && !isWeChatInstalled(activityContext) && null != listener) {
                listener.onError(loginType, 1001);
            } else {
                if (null != listener) {
                    listener.onStart(loginType);
                }
                // Clears the cookies and the stored account of the platform before authorizing, so
                // an earlier login is not reused.
                ShareSDK.removeCookieOnAuthorize(true);
                Platform plat = ShareSDK.getPlatform(activityContext, platformName);
                plat.removeAccount(true);
                plat.setPlatformActionListener(null);

                plat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
                        if (null != listener) {
                            listener.onComplete(platform);
                        }

                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable throwable) {
                        throwable.printStackTrace();
                        if (null != listener) {
                            // SDK failures are reported with error code 0, distinct from 1001.
                            listener.onError(getPlatformId(platform.getName()), 0);
                        }
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        if (null != listener) {
                            listener.onCancel(getPlatformId(platform.getName()));
                        }
                    }
                });
                plat.SSOSetting(false);
                // Passing null asks for the profile of the account being authorized; the result
                // arrives in onComplete.
                plat.showUser(null);
            }
        }
    }

    /**
     * Example: 1 gives QQ.NAME. Any value outside 0 to 2 gives null.
     */
    public String getPlatformName(final int loginType) {
        String platformName = null;
        switch (loginType) {
            case 0:
                platformName = SinaWeibo.NAME;
                break;
            case 1:
                platformName = QQ.NAME;
                break;
            case 2:
                platformName = Wechat.NAME;
                break;
            default:
                break;
        }

        return platformName;
    }

    public String getAppId(String platformName) {
        String appId = null;
        if ("SinaWeibo".equals(platformName)) {
            appId = "YOUR_WEIBO_APP_ID";
        } else if ("Wechat".equals(platformName)) {
            appId = "YOUR_WECHAT_APP_ID";
        } else if ("QQ".equals(platformName)) {
            appId = "YOUR_QQ_APP_ID";
        }
        return appId;
    }

    /**
     * Inverse of getPlatformName. An unrecognized name falls back to 0, the same as Sina Weibo.
     */
    private int getPlatformId(String platform) {
        int platFormId = 0;
        if ("SinaWeibo".equals(platform)) {
            platFormId = 0;
        } else if ("QQ".equals(platform)) {
            platFormId = 1;
        } else if ("Wechat".equals(platform)) {
            platFormId = 2;
        }
        return platFormId;
    }

    /**
     * Whether WeChat is installed or not.
     */
    private boolean isWeChatInstalled(final Context applicationContext) {
        // Created lazily on the first check with the WeChat app id and reused afterwards, so later
        // contexts are not used.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(applicationContext, "YOUR_WECHAT_APP_ID", false);
        }

        return wxApi.isWXAppInstalled();
    }

    /**
     * Every platFormId passed here is one of the login types 0, 1 or 2.
     */
    public static interface UIUpdateListener {

        void onStart(int platFormId);

        void onError(int platFormId, int errorCode);

        void onComplete(Platform platform);

        void onCancel(int platFormId);
    }
}
