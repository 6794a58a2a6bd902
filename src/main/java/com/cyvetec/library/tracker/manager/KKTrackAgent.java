/*
 * Fronts the SensorsDataAPI analytics SDK. It configures the SDK once in the main process, keeps a
 * cache of event models keyed by EventType, and turns a filled model into an SDK call. Callers
 * fetch a model with getModel, set its fields, then call track, trackProfileSet or trackInstall.
 * Each of these sends the model only if isValid passes, then drops it from the cache so the next
 * getModel starts fresh. The StableStatus model is never removed; createServerTrackData merges its
 * preset device and network properties into each encoded event.
 */
package com.cyvetec.library.tracker.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvetec.library.tracker.entity.AliveDurationModel;
import com.cyvetec.library.tracker.entity.BaseModel;
import com.cyvetec.library.tracker.entity.EventModel;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KKTrackAgent {
    private static final String TAG = "KKMH " + KKTrackAgent.class.getSimpleName();

    /**
     * 20s一次刷新
     */
    private static final int FLUSH_INTERVAL_TIME = 20 * 1000;
    /**
     * 10条刷新一次
     */
    private static final int FLUSH_DATA_SIZE = 10;
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static KKTrackAgent sKKTrackAgent = null;
    /**
     * Event models cached per EventType; read and changed only by getModel, removeModel and
     * getTrackCount, under both the agent's lock and the list's own lock.
     */
    private final List<BaseModel> mTrackModelList;
    /**
     * init sets the same value again; it ends up in both SDK URLs, in every EventModel and in
     * getProjectName.
     */
    private String mProjectName = "cyvetec_app";

    private KKTrackAgent() {
        mTrackModelList = new ArrayList<>();
    }

    /**
     * The method is static synchronized, so it holds the class lock for the null check and
     * creation, and at most one agent is ever built.
     */
    public synchronized static KKTrackAgent getInstance() {
        if (sKKTrackAgent == null) {
            synchronized (KKTrackAgent.class) {
                sKKTrackAgent = new KKTrackAgent();
            }
        }
        return sKKTrackAgent;
    }

    /**
     * Builds the event upload URL. A non-empty cyvetec.api.host system property wins and gets
     * /sa?project= plus the project name appended. Without it, release builds use the HTTPS host
     * and other builds the HTTP host on port 8106.
     */
    private String createDataReceiveUrl(boolean isRelease) {
        // The API host setting (cyvetec.api.host) also points the event upload at that server.
        if (!TextUtils.isEmpty(System.getProperty("cyvetec.api.host"))) return System.getProperty("cyvetec.api.host") + "/sa?project=" + mProjectName;
        return isRelease ?
                "https://sa.analytics.example/sa?project=" + mProjectName :
                "http://sa.analytics.example:8106/sa?project=" + mProjectName;
    }

    /**
     * Chooses the host the same way as createDataReceiveUrl, but appends the SDK's /config/ path.
     */
    private String createConfigDispatchUrl(boolean isRelease) {
        if (!TextUtils.isEmpty(System.getProperty("cyvetec.api.host"))) return System.getProperty("cyvetec.api.host") + "/config/?project=" + mProjectName;
        return isRelease ?
                "https://sa.analytics.example/config/?project=" + mProjectName :
                "http://sa.analytics.example:8106/config/?project=" + mProjectName;
    }

    /**
     * 初始化神策，只在主进程中执行
     */
    public void init(Context context, boolean debug, boolean isRelease) {
        // Skipped in any other process, so the SDK is configured only where the process name
        // equals the package name.
        if (isMainProcess(context)) {
            // The project name is set before the URL builders run because they read it.
            mProjectName = "cyvetec_app";
            Log.i("KKTrack", "mProjectName " + mProjectName);
            // The first sharedInstance call, with both URLs and a debug mode, sets up the SDK; the
            // single-argument calls after it reuse that instance.
            SensorsDataAPI.sharedInstance(context,
                    createDataReceiveUrl(isRelease),
                    createConfigDispatchUrl(isRelease),
                    debug ? SensorsDataAPI.DebugMode.DEBUG_AND_TRACK : SensorsDataAPI.DebugMode.DEBUG_OFF);
            // FLUSH_DATA_SIZE (10) and FLUSH_INTERVAL_TIME (20 000 ms) are handed to the SDK only
            // here, after it is configured.
            SensorsDataAPI.sharedInstance(context).setFlushBulkSize(FLUSH_DATA_SIZE);
            SensorsDataAPI.sharedInstance(context).setFlushInterval(FLUSH_INTERVAL_TIME);
        }
    }

    /**
     * Counts every cached model, StableStatus included once it has been fetched.
     */
    public synchronized int getTrackCount() {
        return mTrackModelList.size();
    }

    /**
     * Returns the cached model for eventType, creating and caching one on first use. A fresh model
     * from BaseModel.newInstance is built on every call and looked up with indexOf, so matching
     * relies on BaseModel's equals. When a match exists the fresh model is discarded and the
     * caller gets the shared one, whose fields other callers may already have set.
     */
    public synchronized BaseModel getModel(EventType eventType) {
        BaseModel baseModel = BaseModel.newInstance(eventType);
        synchronized (mTrackModelList) {
            int indexOf = mTrackModelList.indexOf(baseModel);
            if (indexOf >= 0) {
                baseModel = mTrackModelList.get(indexOf);
            } else {
                mTrackModelList.add(baseModel);
            }
        }
        return baseModel;
    }

    public String getProjectName() {
        return mProjectName;
    }

    /**
     * Goes through getModel, so asking for an uncached type also caches an empty model for it.
     */
    public String getPropertyJson(EventType eventType) {
        return getModel(eventType).toJSON();
    }

    /**
     * Like getPropertyJson, this creates and caches the model if it is not yet present.
     */
    public boolean isModelValid(EventType eventType) {
        return getModel(eventType).isValid();
    }

    /**
     * StableStatus is never removed, so session state survives every track call. Other types are
     * matched the way getModel matches them, and removing a type that is not cached does nothing.
     */
    public synchronized void removeModel(EventType eventType) {
        if (!EventType.StableStatus.equals(eventType)) {
            BaseModel baseModel = BaseModel.newInstance(eventType);
            synchronized (mTrackModelList) {
                if (mTrackModelList.contains(baseModel)) {
                    mTrackModelList.remove(baseModel);
                }
            }
        }
    }

    /**
     * add track to server
     */
    public void track(Context context, EventType eventType) {
        // Sends the cached model as an SDK event named by its getEventKey. An invalid model is
        // neither sent nor removed, so it stays cached with its fields; it also stays when JSON
        // parsing or the SDK throws, and the exception is only printed.
        BaseModel baseModel = getModel(eventType);
        if (baseModel.isValid()) {
            try {
                JSONObject jsonObject = new JSONObject(baseModel.toJSON());
                SensorsDataAPI.sharedInstance(context).track(baseModel.getEventKey().toString(), jsonObject);
                // Removal comes only after the SDK call returns, so a failed send keeps the model
                // for another try.
                removeModel(eventType);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the payload for server-side tracking. The model is wrapped in an EventModel and
     * serialized, StableStatus preset properties are merged into it, and the JSON bytes are
     * Base64-encoded in URL-safe form without line breaks.
     */
    public String createServerTrackData(BaseModel baseModel, String distinctId, String originalId) {
        EventModel eventModel = createEventModel(baseModel, distinctId, originalId);
        String eventModelJSON = eventModel.toJSON();
        String prePropertyJson = createPrePropertyJson(eventModelJSON);
        return Base64.encodeToString(prePropertyJson.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * The model itself becomes properties; time is the current epoch time in milliseconds and type
     * is always track.
     */
    private EventModel createEventModel(BaseModel baseModel, String distinctId, String originalId) {
        EventModel eventModel = EventModel.newInstance();
        eventModel.distinct_id = distinctId;
        eventModel.original_id = originalId;
        eventModel.time = System.currentTimeMillis();
        eventModel.type = "track";
        eventModel.event = baseModel.getEventKey();
        eventModel.project = mProjectName;
        eventModel.properties = baseModel;
        return eventModel;
    }

    /**
     * Copies StableStatus preset properties into the properties object of srcJson, overwriting
     * keys of the same name. Strings are copied only when non-empty and screen sizes only when
     * non-zero. If properties is absent or null, or parsing fails, srcJson comes back unchanged.
     */
    private String createPrePropertyJson(String srcJson) {
        try {
            JSONObject jsonObject = new JSONObject(srcJson);
            // getModel creates StableStatus if needed, so a model nobody has filled yet adds only
            // $wifi false and abtest_group 0.
            StableStatusModel stableStatusModel = (StableStatusModel) getInstance().getModel(EventType.StableStatus);
            if (!jsonObject.isNull("properties")) {
                JSONObject properties = (JSONObject) jsonObject.get("properties");
                if (!TextUtils.isEmpty(stableStatusModel.$app_version)) {
                    properties.put("$app_version", stableStatusModel.$app_version);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$country)) {
                    properties.put("$country", stableStatusModel.$country);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$city)) {
                    properties.put("$city", stableStatusModel.$city);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$province)) {
                    properties.put("$province", stableStatusModel.$province);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$lib)) {
                    properties.put("$lib", stableStatusModel.$lib);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$lib_version)) {
                    properties.put("$lib_version", stableStatusModel.$lib_version);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$manufacturer)) {
                    properties.put("$manufacturer", stableStatusModel.$manufacturer);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$model)) {
                    properties.put("$model", stableStatusModel.$model);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$os)) {
                    properties.put("$os", stableStatusModel.$os);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$os_version)) {
                    properties.put("$os_version", stableStatusModel.$os_version);
                }
                if (stableStatusModel.$screen_height != 0) {
                    properties.put("$screen_height", stableStatusModel.$screen_height);
                }
                if (stableStatusModel.$screen_width != 0) {
                    properties.put("$screen_width", stableStatusModel.$screen_width);
                }
                // $wifi is a boolean, so it is always written, false included.
                properties.put("$wifi", stableStatusModel.$wifi);
                if (!TextUtils.isEmpty(stableStatusModel.$browser)) {
                    properties.put("$browser", stableStatusModel.$browser);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$browser_version)) {
                    properties.put("$browser_version", stableStatusModel.$browser_version);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$carrier)) {
                    properties.put("$carrier", stableStatusModel.$carrier);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$network_type)) {
                    properties.put("$network_type", stableStatusModel.$network_type);
                }
                if (stableStatusModel.abtest_group != -1) {
                    properties.put("abtest_group", stableStatusModel.abtest_group);
                }
                // Re-serializes only when properties was found and updated.
                srcJson = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return srcJson;
    }

    /**
     * Finds this process in the running-process list and checks that its name equals the package
     * name; it returns false when no entry has this pid under that name.
     */
    private boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * identify account
     */
    public void trackUser(Context context, String id) {
        // Hands the account id to the SDK's identify; an InvalidDataException is printed and
        // otherwise ignored.
        try {
            SensorsDataAPI.sharedInstance(context).identify(id);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * identify account
     */
    public void trackSignUp(Context context, String original_id) {
        // Passes the pre-login id to the SDK's trackSignUp; invalid data is printed and otherwise
        // ignored.
        try {
            SensorsDataAPI.sharedInstance(context).trackSignUp(original_id);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * identify account with  profile
     */
    public void trackProfileSet(Context context) {
        // Follows the same send-then-remove flow as track, but the ProfileSet model goes to
        // profileSet as user properties, not as an event.
        BaseModel baseModel = getModel(EventType.ProfileSet);
        if (baseModel.isValid()) {
            try {
                JSONObject jsonObject = new JSONObject(baseModel.toJSON());
                SensorsDataAPI.sharedInstance(context).profileSet(jsonObject);
                removeModel(EventType.ProfileSet);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 安装
     */
    public void trackInstall(Context context) {
        // Sends the StartApp model under its event key through trackInstallation, then removes it;
        // an invalid or rejected model stays cached.
        BaseModel baseModel = getModel(EventType.StartApp);
        if (baseModel.isValid()) {
            try {
                JSONObject jsonObject = new JSONObject(baseModel.toJSON());
                SensorsDataAPI.sharedInstance(context).trackInstallation(baseModel.getEventKey().toString(), jsonObject);
                removeModel(EventType.StartApp);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs with endTrackTime, which later tracks the same key as an event.
     */
    public void beginTrackTime(Context context, String key) {
        try {
            SensorsDataAPI.sharedInstance(context).trackTimer(key);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends key directly with jsonObject as properties, bypassing the model cache and isValid.
     */
    public void endTrackTime(Context context, String key, JSONObject jsonObject) {
        try {
            SensorsDataAPI.sharedInstance(context).track(key, jsonObject);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络改变
     */
    public void notifyNetworkChange(String netName) {
        // Updates the shared StableStatus model so later server payloads carry the new network.
        // $wifi is true only for exactly "WIFI"; "wifi" or "4G" give false.
        StableStatusModel stableStatusModel = (StableStatusModel) getInstance().getModel(EventType.StableStatus);
        stableStatusModel.$wifi = "WIFI".equals(netName);
        stableStatusModel.$network_type = netName;
    }

    /**
     * flush now
     */
    public void flush(Context context) {
        // Asks the SDK to upload queued events now, without waiting for the size and interval
        // thresholds set in init.
        SensorsDataAPI.sharedInstance(context).flush();
    }

    /**
     * on resume
     */
    public void onResume(Context context) {
        // Forwards the lifecycle event to the cached AliveDuration model; onStop reaches the same
        // instance through getModel.
        AliveDurationModel aliveDurationModel = (AliveDurationModel) getInstance().getModel(EventType.AliveDuration);
        aliveDurationModel.onResume(context);
    }

    /**
     * on stop
     */
    public void onStop(Context context) {
        AliveDurationModel aliveDurationModel = (AliveDurationModel) getInstance().getModel(EventType.AliveDuration);
        aliveDurationModel.onStop(context);
    }

    /**
     * on app destroy
     */
    public void onDestroy() {
        // Drops the AliveDuration model without tracking it, so its state is discarded and the
        // next getModel builds a new one.
        KKTrackAgent kkTrackAgent = KKTrackAgent.getInstance();
        kkTrackAgent.removeModel(EventType.AliveDuration);
    }
}
