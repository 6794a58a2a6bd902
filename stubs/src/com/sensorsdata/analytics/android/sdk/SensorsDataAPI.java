// Stand-in for the SensorsData analytics SDK (old API, the members the app calls). Events are kept
// in memory and POSTed as a JSON array to the server URL the app passes, once the bulk size or the
// flush interval is reached, or on flush().
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class SensorsDataAPI {
    public enum DebugMode {
        DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK
    }

    private static final Pattern NAME = Pattern.compile("^[a-zA-Z_$][a-zA-Z0-9_$]{0,99}$");
    /**
     * Events live only in memory, capped at this many with the oldest dropped, so they are lost
     * when the process ends; the SDK keeps them in a local database.
     */
    private static final int MAX_KEPT = 1000;
    private static SensorsDataAPI instance;

    private final Context context;
    private final String serverUrl;
    private final String configUrl;
    /**
     * debugMode and configUrl are stored but never read here; in the SDK the debug modes send each
     * event at once to the debug endpoint.
     */
    private final DebugMode debugMode;
    private final List<JSONObject> pending = new ArrayList<>();
    private final Map<String, Long> timers = new HashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private int flushBulkSize = 100;
    private int flushInterval = 15000;
    private long lastFlush = System.currentTimeMillis();
    private String distinctId;

    private SensorsDataAPI(Context context, String serverUrl, String configUrl, DebugMode debugMode) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.serverUrl = serverUrl;
        this.configUrl = configUrl;
        this.debugMode = debugMode;
        SharedPreferences prefs = this.context.getSharedPreferences("sensorsdata", Context.MODE_PRIVATE);
        distinctId = prefs.getString("distinct_id", null);
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", distinctId).apply();
        }
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl, String configUrl, DebugMode debugMode) {
        if (instance == null) {
            instance = new SensorsDataAPI(context, serverUrl, configUrl, debugMode);
        }
        return instance;
    }

    /** The shared instance; before setup, one without a server URL that only keeps events. */
    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (instance == null) {
            instance = new SensorsDataAPI(context, null, null, DebugMode.DEBUG_OFF);
        }
        return instance;
    }

    public void setFlushBulkSize(int bulkSize) {
        flushBulkSize = bulkSize;
    }

    public void setFlushInterval(int intervalMillis) {
        flushInterval = intervalMillis;
    }

    public void track(String event, JSONObject properties) throws InvalidDataException {
        checkName(event);
        JSONObject props = copy(properties);
        Long start;
        synchronized (timers) {
            start = timers.remove(event);
        }
        if (start != null) {
            put(props, "event_duration", (System.currentTimeMillis() - start) / 1000.0);
        }
        enqueue("track", event, props, null);
    }

    public void identify(String id) throws InvalidDataException {
        checkId(id);
        distinctId = id;
        context.getSharedPreferences("sensorsdata", Context.MODE_PRIVATE).edit().putString("distinct_id", id).apply();
    }

    public void trackSignUp(String newId) throws InvalidDataException {
        checkId(newId);
        String original = distinctId;
        identify(newId);
        enqueue("track_signup", "$SignUp", new JSONObject(), original);
    }

    public void profileSet(JSONObject properties) throws InvalidDataException {
        enqueue("profile_set", null, copy(properties), null);
    }

    public void trackInstallation(String event, JSONObject properties) throws InvalidDataException {
        checkName(event);
        SharedPreferences prefs = context.getSharedPreferences("sensorsdata", Context.MODE_PRIVATE);
        if (prefs.getBoolean("installation_tracked", false)) {
            return;
        }
        prefs.edit().putBoolean("installation_tracked", true).apply();
        enqueue("track", event, copy(properties), null);
    }

    public void trackTimer(String event) throws InvalidDataException {
        checkName(event);
        synchronized (timers) {
            timers.put(event, System.currentTimeMillis());
        }
    }

    public void flush() {
        final JSONArray batch;
        synchronized (pending) {
            lastFlush = System.currentTimeMillis();
            // With no server URL, as from the one-argument sharedInstance before setup, events
            // just pile up; lastFlush is still reset, so the interval check restarts.
            if (pending.isEmpty() || serverUrl == null || serverUrl.length() == 0) {
                return;
            }
            batch = new JSONArray();
            for (JSONObject o : pending) {
                batch.put(o);
            }
            pending.clear();
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // A failed send puts the batch back ahead of newer events and trims to MAX_KEPT
                // from the oldest, so it is retried on the next flush.
                if (!send(batch)) {
                    synchronized (pending) {
                        List<JSONObject> back = new ArrayList<>();
                        for (int i = 0; i < batch.length(); i++) {
                            back.add(batch.optJSONObject(i));
                        }
                        pending.addAll(0, back);
                        while (pending.size() > MAX_KEPT) {
                            pending.remove(0);
                        }
                    }
                }
            }
        });
    }

    private boolean send(JSONArray batch) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // The body is the plain JSON array of events, unlike the SDK's compressed and encoded
            // form fields.
            out.write(batch.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void enqueue(String type, String event, JSONObject properties, String originalId) {
        JSONObject data = new JSONObject();
        put(data, "type", type);
        put(data, "time", System.currentTimeMillis());
        put(data, "distinct_id", distinctId);
        if (event != null) {
            put(data, "event", event);
        }
        if (originalId != null) {
            put(data, "original_id", originalId);
        }
        put(data, "properties", properties);
        boolean flush;
        synchronized (pending) {
            pending.add(data);
            while (pending.size() > MAX_KEPT) {
                pending.remove(0);
            }
            flush = pending.size() >= flushBulkSize || System.currentTimeMillis() - lastFlush >= flushInterval;
        }
        if (flush) {
            flush();
        }
    }

    private static JSONObject copy(JSONObject properties) throws InvalidDataException {
        JSONObject props = new JSONObject();
        if (properties == null) {
            return props;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            checkName(key);
            put(props, key, properties.opt(key));
        }
        return props;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            // key is never null here
        }
    }

    private static void checkName(String name) throws InvalidDataException {
        if (name == null || !NAME.matcher(name).matches()) {
            throw new InvalidDataException("invalid name: " + name);
        }
    }

    private static void checkId(String id) throws InvalidDataException {
        if (id == null || id.length() == 0 || id.length() > 255) {
            throw new InvalidDataException("invalid distinct id: " + id);
        }
    }
}
