/*
 * Forwards each download task status change to the web page. The status is written into a JSON
 * object under WebEvent's parameter keys and handed to sendDataToCallback with the name of the
 * page's task callback.
 */
package com.cyvetec.comic.manager;

import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.distribution.DistributionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes download task status to the page's registered task callback as
 * {appId, status, totalBytes, currentBytes}.
 */
class WebEventTaskListener implements DistributionManager.TaskListener {
    private final WebEvent webEvent;

    WebEventTaskListener(WebEvent webEvent) {
        this.webEvent = webEvent;
    }

    @Override
    public void onTaskStatusChanged(DistributionManager.TaskStatus status) {
        // Nothing is sent until the page has registered a task callback name.
        if (status == null || TextUtils.isEmpty(webEvent.mTaskCallback)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(WebEvent.PARAM_APP_ID, status.appId);
            json.put(WebEvent.PARAM_STATUS, status.status);
            json.put(WebEvent.PARAM_TOTAL_BYTES, status.totalBytes);
            // soFarBytes is the value sent under the current-bytes key.
            json.put(WebEvent.PARAM_CURRENT_BYTES, status.soFarBytes);
        } catch (JSONException e) {
            // A failed put is logged, and nothing is sent for this status.
            Log.e("KKMHWebEvent", "[onTaskStatusChanged] failed : " + e.toString());
            return;
        }
        webEvent.sendDataToCallback(webEvent.mTaskCallback, json.toString());
    }
}
