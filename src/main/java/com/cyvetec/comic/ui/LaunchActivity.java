/*
 * Runs the splash screen: it records the launch time, checks the network, picks the next screen,
 * requests the config and queues a delayed message that opens that screen. The target intent is
 * built before the message is queued and before it is passed to AdvertisementManager, which also
 * gets the handler. LocalHandler holds the activity only through a weak reference, so a pending
 * message does not keep it in memory.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.ads.AdvertisementManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class LaunchActivity extends Activity {
    /**
     * Set once by initMainIntent and started by jumpToMain.
     */
    private Intent mainIntent;

    @InjectView(R.id.logo)
    ImageView mLogo;
    private boolean networkAvailable;
    private LocalHandler handler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.inject(this);
        Utility.setFullScreen(this);

        MobclickAgent.updateOnlineConfig(this); // 更新友盟在线参数
        MobclickAgent.openActivityDurationTrack(false);

        PreferencesStorageUtil.saveLaunchTime(this, System.currentTimeMillis());
        networkAvailable = NetWorkUtil.isNetworkAvailable(this);
        if (!networkAvailable) {
            UIUtil.showToast(this, R.string.error_network);
        }

        initMainIntent();

        Client.fetchConfig();

        // Message 1 jumps to the main screen; without network the splash stays 1200 ms
        handler = new LocalHandler(this);
        handler.sendMessageDelayed(Message.obtain(handler, 1),
            networkAvailable ? AdvertisementManager.getAliveTime() : 1200L);

        // The count is read and written back even without network; only the ad load itself is
        // skipped when offline.
        int launchCount = AdvertisementManager.getLaunchCount();
        if (networkAvailable) {
            AdvertisementManager.loadAdvertisement(this, launchCount, mainIntent, handler);
        }
        AdvertisementManager.setLaunchCount(launchCount);
    }

    private void initMainIntent() {
        // The guide on the first launch, the spring splash once after it, else the main screen.
        if (PreferencesStorageUtil.isFirstStart(this)) {
            mainIntent = new Intent(this, GuideActivity.class);
        } else if (!PreferencesStorageUtil.isSpringSplashShown(this)) {
            mainIntent = new Intent(this, SpringSplashActivity.class);
        } else {
            mainIntent = new Intent(this, MainActivity.class);
        }
    }

    private void jumpToMain() {
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Empty so the back key cannot interrupt the splash before the timed jump.
     */
    public void onBackPressed() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Static so it holds no hidden reference to the outer activity while a delayed message is
     * still queued.
     */
    static class LocalHandler extends Handler {
        WeakReference<LaunchActivity> activityRef;

        LocalHandler(LaunchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LaunchActivity activity = activityRef.get();
            // 1 is the only message handled; messages with any other what value are ignored.
            switch (msg.what) {
                case 1:
                    // Skips the jump if the activity has already finished, for example after the
                    // user has left the splash before the delay ran out.
                    if (!Utility.isActivityFinished(activity)) {
                        activity.jumpToMain();
                    }
                    break;
            }
        }
    }
}
