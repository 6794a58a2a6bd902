/*
 * Bootstraps app-wide services once per process and exposes the Application object and a shared
 * RestClient through static getters. attachBaseContext installs MultiDex before anything else,
 * then onCreate stores the instance and runs each initialiser in a fixed order. Database, network
 * constants and Client come first because later steps read Client values such as identity, channel
 * and the HTTPS switch. Both static fields stay null until onCreate runs, and initRestClient can
 * be called again later to replace the client and reinitialise Connection with new user info.
 */
package com.cyvetec.comic;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.lorvatec.monitor.LorvatecMonitorAgent;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.distribution.DistributionManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NetAcceleratorManager;
import com.cyvetec.comic.network.Connection;
import com.cyvetec.comic.network.NetConstants;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.PicassoProvider;
import com.cyvetec.comic.rest.RestClient;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.OTAUtil;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.liulishuo.filedownloader.FileDownloader;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.youzan.sdk.YouzanSDK;

import timber.log.Timber;

public class KKMHApp extends Application {
    /** NotifyManager types for a followed / unfollowed user (data: the follow action). */
    public static final int REFRESH_FOLLOW_USER_FLAG = 7;
    public static final int REFRESH_UNFOLLOW_USER_FLAG = 8;
    /**
     * Assigned in onCreate; getInstance returns null if called before that.
     */
    private static KKMHApp instance;
    /**
     * Replaced by every initRestClient call, so getRestClient always hands out the most recently
     * built client.
     */
    private static RestClient restClient;

    public static KKMHApp getInstance() {
        return instance;
    }

    public static RestClient getRestClient() {
        return restClient;
    }

    public static void initRestClient(String userInfo) {
        // Reads Client.identity, so this must run after Client.init; onCreate keeps that order.
        restClient = new RestClient(userInfo, Client.identity);
        Connection.init(userInfo);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installing here lets classes from secondary dex files load before onCreate touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so initialisers called below can already reach getInstance.
        instance = this;

        DatabaseExecutor.init(this);
        NetConstants.init();
        Client.init(this);
        // Client.init must already have run because isHttpsEnabled is read from it.
        KKTrackAgent.getInstance().init(this, LogUtil.DEBUG, Client.isHttpsEnabled());
        OTAUtil.init(this);
        NetAcceleratorManager.getInstance().init(this);

        //初始化亿观SDK
        LorvatecMonitorAgent.getInstance().initLorvatec(this, "YOUR_LORVATEC_APP_KEY", Client.getChannel(this));
        LorvatecMonitorAgent.getInstance().setDebugMode(false);
        // The saved account cookie seeds the first RestClient; Client.identity is ready by this
        // point.
        initRestClient(KKAccountManager.getInstance().getCookie(this));
        PicassoProvider.init(this);

        // The Timber debug tree is planted only in debug builds, so release builds have no Timber
        // tree.
        if (LogUtil.DEBUG){
            Timber.plant(new Timber.DebugTree());
        }
        Client.activateIfNeeded(this);
        KKPushUtil.startPush(this);
        FileDownloader.setup(getApplicationContext());
        DistributionManager.getInstance().registerPackageMonitor();
        KKAccountManager.getInstance().refreshAccount(this);
        YouzanSDK.init(this,"YOUR_YOUZAN_CLIENT_ID");
        MiStatInterface.initialize(this, "YOUR_MISTAT_APP_ID", "YOUR_MISTAT_APP_KEY", Client.getChannel(this));
        MiStatInterface.setUploadPolicy(0, 0L);
    }
}
