/*
 * Decides whether to switch the app's traffic onto one of two accelerators, MAA (started through
 * Proxy) or MCA (started through DMcaSdk), using Umeng online-config parameters. init applies any
 * cached parameters and registers a listener that reapplies them when fresh values arrive. Each
 * time parameters are applied, a background DNS check runs that can enable an accelerator at once.
 * Callers report request durations, which are queued to a dedicated worker thread. The worker
 * averages them in rounds and enables an accelerator when the average exceeds the Wi-Fi or
 * mobile-data threshold. An optional second enable switches to the other accelerator, after which
 * the worker thread quits.
 */
package com.cyvetec.comic.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dnion.mca.DMcaSdk;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetAcceleratorManager {


    final static String TAG = "KKMH" + NetAcceleratorManager.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call, which also starts the worker thread.
     */
    private static NetAcceleratorManager instance;
    /**
     * Volatile because it is written on the worker or hijack-check thread and read from callers on
     * other threads.
     */
    private volatile boolean accelerating = false;
    private int acceleratorType = 0; // 0 nothing 1 maa 2 mca
    /**
     * Counts successful enables; shouldEnableSecond and the second-enable gate compare it against
     * 1 and 2.
     */
    private int enableCount;
    /**
     * Limits on the average request time that trigger the first enable on Wi-Fi and on mobile
     * data; a value of zero turns off that network's check.
     */
    private long thresholdWifi;
    private long thresholdData;
    /**
     * Same role as the first thresholds, but used only for the second enable.
     */
    private long secondThresholdWifi;
    private long secondThresholdData;

    // 1: allow a second enable attempt using the second thresholds
    private int needSecondAccelerator;

    /**
     * Only the value 1 permits enabling; a missing or unparsable parameter leaves it at 0.
     */
    int acceleratorAllowed;
    private int firstAcceleratorType;
    /**
     * Set once a DNS check has actually run with enabling allowed, so later config updates do not
     * repeat it.
     */
    volatile boolean hijackChecked = false;
    /**
     * Becomes true once parameters are known, either from the cache in init or from the listener,
     * even when the allow parameter is absent.
     */
    volatile boolean configInited = false;
    /**
     * Channel names read from comma-separated config; the entry "all" matches every channel.
     */
    private ArrayList<String> maaChannels = new ArrayList<>();
    private ArrayList<String> mcaChannels = new ArrayList<>();
    /**
     * Maps each host name to the IP strings it is expected to resolve to. applyConfig writes it
     * and the hijack-check thread reads it.
     */
    private ConcurrentHashMap<String, ArrayList<String>> ipMap = new ConcurrentHashMap<>();
    private WorkerHandler workerHandler;

    /**
     * The HandlerThread lives until a MESSAGE_WORK_DONE message quits its looper.
     */
    private NetAcceleratorManager() {
        HandlerThread thread = new HandlerThread("NetAcceleratorThread");
        thread.start();
        workerHandler = new WorkerHandler(thread.getLooper());
    }

    public boolean isAccelerating() {
        return accelerating;
    }

    public static NetAcceleratorManager getInstance() {
        if (instance == null)
            instance = new NetAcceleratorManager();

        return instance;
    }

    public void init(Context context) {
        // Reads the locally cached parameter first, so a previous session's config can take effect
        // before the network update arrives.
        String json = OnlineConfigAgent.getInstance().getConfigParams(context, "isAcceleratorAllowed");
        if (LogUtil.DEBUG)
            Log.i(TAG, "init cached : " + json);

        if (!TextUtils.isEmpty(json)) {
            applyConfig(context, json);
            startHijackCheck(context);
            configInited = true;
        } else {
            acceleratorAllowed = 0;
        }

        // The listener must be registered before updateOnlineConfig so that the fetched values
        // reach applyConfig.
        OnlineConfigAgent.getInstance().setOnlineConfigListener(onlineConfigListener);
        OnlineConfigAgent.getInstance().updateOnlineConfig(context);
    }

    public int getAcceleratorType() {
        return this.acceleratorType;
    }

    // 根据用户当前设置的加速器，以及渠道配置，来决定最终加速类型
    private int decideAcceleratorType(Context context) {
        String channel = Client.getChannel(context);

        // An already active accelerator always flips to the other type; this is how the second
        // enable swaps MAA for MCA or MCA for MAA.
        if (acceleratorType == 1)
            return 2; // MAA already active, switch to MCA
        else if (acceleratorType == 2)
            return 1; // MCA already active, switch to MAA

        // firstAcceleratorType sets which list is checked first. For example, with
        // firstAcceleratorType 2 and a channel listed in both lists, the result is 2.
        if (firstAcceleratorType == 1) {
            if (isInMaaList(channel))
                return 1;
            if (isInMcaList(channel))
                return 2;
        } else if (firstAcceleratorType == 2) {
            if (isInMcaList(channel))
                return 2;
            if (isInMaaList(channel))
                return 1;
        }

        // Reached when firstAcceleratorType is neither 1 nor 2, or when the channel is in neither
        // list.
        return 0;
    }

    private boolean isInMcaList(String channel) {
        return mcaChannels.contains("all") || mcaChannels.contains(channel);
    }

    private boolean isInMaaList(String channel) {
        return maaChannels.contains("all") || maaChannels.contains(channel);
    }

    public void enableAccelerator(Context context, boolean second) {
        // Local copy, because the worker thread can set workerHandler to null between the check
        // and the send.
        WorkerHandler handler = workerHandler;

        switch (decideAcceleratorType(context)) {
            case 0:
                acceleratorType = 0;
                break;
            case 1:
                Log.i(TAG, "MAA ACCELERATOR ENABLED");
                Proxy.supportWebview(KKMHApp.getInstance());
                Proxy.start(KKMHApp.getInstance());
                accelerating = true;
                enableCount++;
                acceleratorType = 1;
                DMcaSdk.a(KKMHApp.getInstance());

                // When no further enable is wanted, the worker is told to quit so that it stops
                // collecting samples.
                if (shouldEnableSecond() && handler != null) {
                    // already enabled, just quit worker
                    handler.obtainMessage(WorkerHandler.MESSAGE_WORK_DONE).sendToTarget();
                }

                // The event name records whether this was the first enable or the second.
                MobclickAgent.onEvent(context, second ? "NetMaaSecondEnabled" : "NetMaaEnabled");
                break;
            case 2:
                Log.i(TAG, "MCA ACCELERATOR ENABLED");
                DMcaSdk.a(KKMHApp.getInstance(), "YOUR_MCA_APP_KEY", Client.versionName);
                accelerating = true;
                enableCount++;
                acceleratorType = 2;

                // Stopping Proxy leaves MCA as the only accelerator running when switching away
                // from MAA.
                Proxy.stop();

                if (shouldEnableSecond() && handler != null) {
                    // already enabled, just quit worker
                    handler.obtainMessage(WorkerHandler.MESSAGE_WORK_DONE).sendToTarget();
                }

                MobclickAgent.onEvent(context, second ? "NetSecondMcaEnabled" : "NetMcaEnabled");
                break;
        }
    }

    /**
     * Example: with needSecondAccelerator 0, this is true after one enable; with 1, it is false at
     * count 1 and true at count 2. Any other needSecondAccelerator value keeps it false, so the
     * worker never quits through this path.
     */
    private boolean shouldEnableSecond() {
        return ((needSecondAccelerator == 0 && enableCount >= 1)
                || (needSecondAccelerator == 1 && enableCount >= 2));
    }

    public void reportRequestTime(long requestTime) {

        WorkerHandler handler = workerHandler;
        if (NetWorkUtil.isNetworkAvailable(KKMHApp.getInstance()) && handler != null) {
            // Before config is known, samples are still queued, so that averaging can start early.
            if (configInited && acceleratorAllowed != 1) {
                // accelerator not allowed, so quit worker
                handler.obtainMessage(WorkerHandler.MESSAGE_WORK_DONE).sendToTarget();
            } else {
                // Only values from 1 to 70000 are sampled; zero, negative and larger values are
                // dropped.
                if (requestTime > 0 && requestTime <= 70 * 1000) {
                    handler.obtainMessage(WorkerHandler.MESSAGE_SAMPLE_TIME, requestTime).sendToTarget();
                }
            }
        }
    }

    final void startHijackCheck(final Context context) {
        new Thread() {
            public void run() {
                // Locking on the manager serialises the checks started from init and from the
                // listener, so only one of them runs the DNS check.
                synchronized (NetAcceleratorManager.this) {
                    if (!hijackChecked && acceleratorAllowed == 1) {
                        if (detectHijack(context)) {
                            enableAccelerator(context, false);
                        }
                        // Left false when enabling is not allowed, so a later config that allows
                        // it can still run the check.
                        hijackChecked = true;
                    }
                }

            }
        }.start();

    }

    /**
     * Resolves each configured host and returns true as soon as a resolved address is not in that
     * host's expected list. Returns false when the map is empty or every address matches.
     */
    final boolean detectHijack(Context context) {
        if (ipMap == null || ipMap.isEmpty())
            return false;

        for (String key : ((AbstractMap<String, ArrayList<String>>) ipMap).keySet()) {
            InetAddress address = null;
            try {
                // A resolution failure leaves address null, so that host is skipped rather than
                // counted as a mismatch.
                address = InetAddress.getByName(key);
            } catch (UnknownHostException e) {
                Log.e(TAG, e.toString());
            }

            ArrayList<String> ips = ipMap.get(key);
            if (address != null && ips != null && ips.size() > 0) {
                if (LogUtil.DEBUG)
                    Log.i(TAG, key + " address : " + address.getHostAddress());

                // Only the single address returned by getByName is compared against the list.
                if (!TextUtils.isEmpty(address.getHostAddress())
                        && !ips.contains(address.getHostAddress())) {
                    Log.i(TAG, "will enable accelerator cause hijack detected");

                    MobclickAgent.onEvent(context, "NetHijackDetected", address.getHostAddress());
                    return true;
                }
            }
        }

        return false;
    }

    private void applyConfig(Context context, String allow) {
        try {
            // A non-numeric allow string throws here, and the catch block sets acceleratorAllowed
            // to 0.
            acceleratorAllowed = Integer.valueOf(allow);
            // Lists are cleared before refilling, so channels dropped from the config stop
            // matching.
            maaChannels.clear();
            String json = OnlineConfigAgent.getInstance().getConfigParams(context, "maaAcceleratorList");
            if (!TextUtils.isEmpty(json)) {
                String[] array = TextUtils.split(json, ",");
                if (array != null && array.length > 0)
                    Collections.addAll(maaChannels, array);
            }
            mcaChannels.clear();
            json = OnlineConfigAgent.getInstance().getConfigParams(context, "mcaAcceleratorList");
            if (!TextUtils.isEmpty(json)) {
                String[] array = TextUtils.split(json, ",");
                if (array != null && array.length > 0)
                    Collections.addAll(mcaChannels, array);
            }
            // An absent parameter keeps the value from the previous application instead of
            // resetting it.
            String s = OnlineConfigAgent.getInstance().getConfigParams(context, "thresholdWifi");
            if (!TextUtils.isEmpty(s))
                thresholdWifi = Long.valueOf(s);

            s = OnlineConfigAgent.getInstance().getConfigParams(context, "thresholdData");
            if (!TextUtils.isEmpty(s))
                thresholdData = Long.valueOf(s);

            s = OnlineConfigAgent.getInstance().getConfigParams(context, "firstAcceleratorType");
            if (!TextUtils.isEmpty(s))
                firstAcceleratorType = Integer.valueOf(s);

            s = OnlineConfigAgent.getInstance().getConfigParams(context,
                    "needSecondAccelerator");
            if (!TextUtils.isEmpty(s)) {
                needSecondAccelerator = Integer.valueOf(s);
            }

            s = OnlineConfigAgent.getInstance().getConfigParams(context,
                    "secondThresholdWifi");
            if (!TextUtils.isEmpty(s)) {
                secondThresholdWifi = Long.valueOf(s);
            }

            s = OnlineConfigAgent.getInstance().getConfigParams(context,
                    "secondThresholdData");
            if (!TextUtils.isEmpty(s)) {
                secondThresholdData = Long.valueOf(s);
            }

            ipMap.clear();
            // Expected format is a JSON object whose keys are host names and whose values are
            // comma-separated IP strings.
            String jsonStr = OnlineConfigAgent.getInstance().getConfigParams(context, "ipMap");
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String values = jsonObject.getString(key);
                    if (!TextUtils.isEmpty(values)) {
                        ArrayList<String> ips = new ArrayList<>();
                        String[] array = TextUtils.split(values, ",");

                        Collections.addAll(ips, array);
                        // Hosts with empty value strings are skipped and never reach detectHijack.
                        if (!ips.isEmpty()) {
                            ipMap.put(key, ips);
                            LogUtil.log(TAG, "add " + key + " to ip map with " + values);
                        }
                    }
                }
            }

            if (LogUtil.DEBUG) {
                Log.i(TAG, "allowed : " + allow + "\nThresholdWifi : " + thresholdWifi
                        + "\nThresholdData : " + thresholdData);
                if (maaChannels != null) {
                    Log.i(TAG, "MAA channel :\n");
                    for (String t : maaChannels)
                        Log.i(TAG, t + "\n");
                }
                if (mcaChannels != null) {
                    Log.i(TAG, "MCA channel :\n");
                    for (String t : mcaChannels)
                        Log.i(TAG, t + "\n");
                }
                Log.i(TAG, "firstType : " + firstAcceleratorType
                        + "\nNeedSecondTry : " + needSecondAccelerator
                        + "\nSecondThresholdWifi : " + secondThresholdWifi
                        + "\nSecondThresholdData : " + secondThresholdData);
            }

        } catch (NumberFormatException | JSONException e) {
            Log.e(TAG, e.toString());
            // Fields parsed before the failing one keep their new values; only the allow flag is
            // reset.
            acceleratorAllowed = 0;
        }
    }

    /**
     * Runs on the dedicated thread, so its counters are touched by one thread only.
     */
    private class WorkerHandler extends Handler {

        public static final int MESSAGE_SAMPLE_TIME = 1;
        public static final int MESSAGE_WORK_DONE = 2;

        private long totalTime = 0;
        private int sampleCount = 0;
        private int roundCount = 0;

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SAMPLE_TIME:
                    // msg.obj is the boxed Long posted by reportRequestTime.
                    totalTime += (Long) msg.obj;
                    sampleCount++;
                    // The previous average is kept as one sample in the next round. Example:
                    // samples 100 through 600 in steps of 100 sum to 2100 over 6, giving an
                    // average of 350 and a count of 1. The next round then fires after five more
                    // samples.
                    if (sampleCount > 5) {
                        totalTime /= sampleCount;
                        sampleCount = 1;
                        roundCount++;
                        if (LogUtil.DEBUG)
                            Log.i(TAG, "No." + roundCount + " average request time : "
                                    + totalTime);
                        maybeEnableAccelerator(KKMHApp.getInstance(), totalTime);
                    }
                    break;
                case MESSAGE_WORK_DONE:
                    // After the looper quits, the manager stops posting because workerHandler is
                    // null.
                    this.getLooper().quit();
                    workerHandler = null;
                    break;
            }
        }

        /**
         * Does nothing until config is known and allowed; this is checked again here because
         * samples may have been queued before config arrived.
         */
        private void maybeEnableAccelerator(Context context, long average) {
            if (!configInited) {
                if (LogUtil.DEBUG)
                    Log.i(TAG, "won't enable accelerator : config not inited");
                return;
            }

            if (acceleratorAllowed != 1) {
                if (LogUtil.DEBUG)
                    Log.i(TAG, "won't enable accelerator : online config not allowed");
                return;
            }

            // First enable. Example: on Wi-Fi with thresholdWifi 3000, an average of 3500 enables;
            // an average of 2500 waits for the next round.
            if (acceleratorType == 0) {
                if (NetWorkUtil.isWifiConnected(context)
                        && thresholdWifi != 0
                        && average > thresholdWifi) {
                    enableAccelerator(context, false);
                } else if (!NetWorkUtil.isWifiConnected(context)
                        && NetWorkUtil.isNetworkAvailable(context)
                        && thresholdData != 0
                        && average > thresholdData) {
                    enableAccelerator(context, false);
                }
                return;
            } else {
                // this is second enable accelerator's logic
                if (needSecondAccelerator == 1 && enableCount < 2) {
                    if (NetWorkUtil.isWifiConnected(context)
                            && secondThresholdWifi != 0
                            && average > secondThresholdWifi) {
                        enableAccelerator(context, true);
                    } else if (!NetWorkUtil.isWifiConnected(context)
                            && NetWorkUtil.isNetworkAvailable(context)
                            && secondThresholdData != 0
                            && average > secondThresholdData) {
                        enableAccelerator(context, true);
                    }
                }
            }
        }
    }

    private UmengOnlineConfigureListener onlineConfigListener = new UmengOnlineConfigureListener() {

        @Override
        public void onDataReceived(JSONObject json) {
            if (LogUtil.DEBUG && json != null) {
                Log.i(TAG, "onDataReceived json : " + json.toString());
            }

            // The parameter is read from the agent rather than from the json argument.
            String online = OnlineConfigAgent.getInstance().getConfigParams(
                    KKMHApp.getInstance(), "isAcceleratorAllowed");

            if (!TextUtils.isEmpty(online)) {
                applyConfig(KKMHApp.getInstance(), online);
                startHijackCheck(KKMHApp.getInstance());
            } else {
                acceleratorAllowed = 0;
            }

            // Set even when the allow parameter is missing; acceleratorAllowed is then 0, and the
            // next reportRequestTime call quits the worker.
            configInited = true;

        }

    };

}
