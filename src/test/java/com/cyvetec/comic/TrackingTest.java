/*
 * Tests three background services against the test server. The first is the ReadComic event that
 * the reader sends to the tracker. The second is the device-info monitor, whose upload is gated by
 * the check and upload times held in ConfigPrefs. The third is NetAcceleratorManager, which starts
 * accelerating once reported request times exceed the threshold from the online configuration.
 * Each test waits on what the server recorded, such as tracker events or device uploads, or on the
 * manager's own state.
 */
package com.cyvetec.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cyvetec.comic.manager.NetAcceleratorManager;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.google.gson.JsonObject;
import com.lorvatec.monitor.LorvatecMonitorAgent;
import com.lorvatec.monitor.util.ConfigPrefs;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Event tracking, the device-info monitor's 6-hour gate, the network accelerator. */
public class TrackingTest extends AppTestBase {

    @Test
    public void readingAComicSendsItsReadComicEventToTheTracker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class);
        intent.putExtra("comic_id", 10002L);
        Robolectric.buildActivity(ComicDetailActivity.class, intent).setup();
        // The event is sent asynchronously. readComicEvent returns null until the server has
        // recorded it.
        runUntil(() -> readComicEvent(10002L) != null);
        JsonObject event = readComicEvent(10002L);
        assertEquals("track", event.get("type").getAsString());
        assertEquals("cyvetec_app", event.get("project").getAsString());
    }

    @Test
    public void deviceInfoIsUploadedOnceAndNotAgainWithinSixHours() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        // Once the start's own check is over: last checked 7 h ago, last uploaded 25 h ago, due.
        ConfigPrefs.init(app);
        // Polls until the upload state reads 0, and only then are the two times overwritten.
        runUntil(() -> ConfigPrefs.getUploadState() == 0);
        ConfigPrefs.setLastCheckTime(now - 7 * hour);
        ConfigPrefs.setLastUploadTime(now - 25 * hour);
        // The number of uploads so far. The first upload call must add exactly one.
        int before = server.store().deviceUploads().size();
        LorvatecMonitorAgent.getInstance().upload(app, "2001");
        runUntil(() -> server.store().deviceUploads().size() == before + 1);
        JsonObject upload = server.store().deviceUploads().get(before);
        // The upload's data carries the user id passed to upload.
        assertEquals("2001", upload.getAsJsonObject("data").get("user_id").getAsString());

        // The upload counts as the last check: neither a resume nor a check 5 h later uploads.
        runUntil(() -> ConfigPrefs.getUploadState() == 0);
        // An immediate second call, and then a call with the last check 5 hours ago, which is
        // under 6 hours, must both send nothing.
        LorvatecMonitorAgent.getInstance().upload(app, "2001");
        ConfigPrefs.setLastCheckTime(now - 5 * hour);
        ConfigPrefs.setLastUploadTime(now - 25 * hour);
        LorvatecMonitorAgent.getInstance().upload(app, "2001");
        // A fixed wait, since nothing should arrive. The count must still be before + 1.
        run(1500);
        assertEquals(before + 1, server.store().deviceUploads().size());
    }

    @Test
    public void acceleratorStartsOnceRequestTimesAverageAboveTheConfiguredThreshold() {
        Application app = RuntimeEnvironment.getApplication();
        // Online config as received: accelerators allowed, MCA first for every channel, 500 ms.
        app.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
                .putString("isAcceleratorAllowed", "1")
                .putString("firstAcceleratorType", "2")
                .putString("mcaAcceleratorList", "all")
                .putString("thresholdWifi", "500")
                .putString("thresholdData", "500")
                .commit();
        OnlineConfigAgent.getInstance().updateOnlineConfig(app);
        NetAcceleratorManager manager = NetAcceleratorManager.getInstance();

        // Twelve times of 100 ms are under the 500 ms threshold, so after 300 ms the manager is
        // not accelerating.
        for (int i = 0; i < 12; i++) {
            manager.reportRequestTime(100);
        }
        run(300);
        assertFalse(manager.isAccelerating());

        // Twelve times of 3000 ms follow. The test then waits until the manager reports
        // accelerating.
        for (int i = 0; i < 12; i++) {
            manager.reportRequestTime(3000);
        }
        runUntil(manager::isAccelerating);
        // Type 2 matches the firstAcceleratorType of "2" set above.
        assertEquals(2, manager.getAcceleratorType());
        assertTrue(manager.isAccelerating());
    }

    /**
     * Returns the first tracker event whose event is ReadComic and whose properties.ComicID equals
     * comicId, or null if there is none yet. Events without an "event" key are skipped before
     * their properties are read.
     */
    private static JsonObject readComicEvent(long comicId) {
        for (JsonObject event : server.store().trackerEvents()) {
            if (event.has("event") && "ReadComic".equals(event.get("event").getAsString())
                    && event.getAsJsonObject("properties").get("ComicID").getAsLong() == comicId) {
                return event;
            }
        }
        return null;
    }
}
