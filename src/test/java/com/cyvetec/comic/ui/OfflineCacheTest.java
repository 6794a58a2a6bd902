/*
 * Drives MainActivity under Robolectric to check the smart offline cache: the guide shown on
 * Wi-Fi, a full cache of the day's comics that can then be read with the stub server stopped, a
 * pause when the active network turns mobile, and the ask-then-refuse path with no free memory.
 * Each cache test opens the profile tab by position, clicks the cache row and waits with the
 * inherited run and runUntil helpers. Tests that stop the server restart it in a finally block, so
 * later tests find it running.
 */
package com.cyvetec.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.AdsTest;
import com.cyvetec.comic.AppTestBase;
import com.cyvetec.comic.R;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.ComicModel;
import com.cyvetec.comic.ui.view.CacheNetWorkDialog;
import com.cyvetec.comic.ui.view.SmartCacheGuideDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The smart offline cache, switched on from the profile tab. */
public class OfflineCacheTest extends AppTestBase {

    @Test
    public void wifiGuideLeadsToTheCacheRowOnTheProfileTab() throws Exception {
        // Called before the activity is built, so the launch below starts from its effect.
        AdsTest.freshProcess();
        useWifi();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1000);
        // getLatestDialog gives the most recently created dialog, so the guide must be the last
        // dialog opened during this wait.
        Dialog guide = ShadowDialog.getLatestDialog();
        // instanceof is false for null, so a missing dialog fails this assertion instead of
        // throwing on isShowing.
        assertTrue(guide instanceof SmartCacheGuideDialog && guide.isShowing());
        guide.findViewById(R.id.cache_guide_image).performClick();
        run(500);
        View tip = main.findViewById(R.id.cache_guide_layout_above);
        // isShown alone can hold for a view that was never laid out, so a non-zero width and
        // height are also required.
        assertTrue(tip.isShown() && tip.getWidth() > 0 && tip.getHeight() > 0);
        tip.performClick();
        // One click on the upper tip hides both guide layouts, the bottom one included.
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cache_guide_layout_bottom).getVisibility());
    }

    @Test
    public void cacheTodayThenReadOffline() throws Exception {
        useWifi();
        // the app's database outlives a test here: start from a cleared cache
        KKCacheManager.getInstance().clearAllCache();
        // Robolectric reports no free memory unless told; this phone has 512 MB free
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512L << 20 is 512 × 1,048,576 = 536,870,912 bytes.
        memory.availMem = 512L << 20;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        List<Long> today = new ArrayList<>();
        // Walks ids upward from 10001 and stops at the first id the store does not know, so only a
        // consecutive run of ids is scanned.
        for (long id = 10001; server.store().comic(id) != null; id++) {
            Store.Comic c = server.store().comic(id);
            // getStartOfDay works in milliseconds and createdAt is compared in seconds, hence the
            // division by 1000; only comics with infoType 0 count.
            if (c.infoType == 0 && c.createdAt >= com.cyvetec.comic.util.DateUtil.getStartOfDay(System.currentTimeMillis()) / 1000) {
                today.add(id);
            }
        }
        // The day's cache is expected to cover exactly these three comics.
        assertEquals(3, today.size());

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After this wait, the next line opens the profile tab as child 3 of the bottom tab's
        // first child.
        run(500);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(0)).getChildAt(3).performClick();
        run(500);
        main.findViewById(R.id.cache_layout).performClick();
        // Up to three runUntil waits are allowed; each one that gives up throws AssertionError,
        // which is swallowed so the loop can try again.
        for (int i = 0; i < 3 && !texts(main).contains("缓存完成"); i++) {
            try {
                runUntil(() -> texts(main).contains("缓存完成"));
            } catch (AssertionError slow) {
                // the whole cache may take longer than one wait
            }
        }
        // If the text is still missing after three waits, the test fails here.
        assertTrue(texts(main).contains("缓存完成"));
        // Once the completion text shows, the day's task record is expected in state 4.
        assertEquals(4, CacheTaskModel.queryByDay(System.currentTimeMillis()).getState());
        for (long id : today) {
            assertNotNull(ComicModel.queryById(id));
        }

        long comic = today.get(0);
        // With the server stopped, the title and pages can only come from the local cache;
        // server.store() is still read below for the expected values.
        server.stop();
        try {
            CommonUtil.openComicDetail(main, comic, server.store().comic(comic).title);
            ComicDetailActivity reader = (ComicDetailActivity) follow(main);
            run(500);
            // The offline reader must hold exactly as many images as the comic has pages.
            assertEquals(server.store().comic(comic).pages, reader.comicDetail.getImages().length);
            assertTrue(texts(reader).contains(server.store().comic(comic).title));
        } finally {
            // Runs even when an assertion above fails.
            startServer();
        }
    }

    @Test
    public void cacheStartedOnWifiPausesWhenTheNetworkTurnsMobile() {
        useWifi();
        KKCacheManager.getInstance().clearAllCache();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(0)).getChildAt(3).performClick();
        run(500);
        main.findViewById(R.id.cache_layout).performClick();
        // Waits until caching has begun before the network switch, so the pause interrupts a
        // running task.
        runUntil(() -> texts(main).contains("正在缓存今日漫画"));

        // the phone leaves Wi-Fi for mobile data, and the system says so
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are the detailed state, network type, subtype 0, availability and state,
        // giving a connected mobile network.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast makes receivers of CONNECTIVITY_ACTION read the new active network.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(() -> texts(main).contains("缓存已暂停"));
        assertEquals("已切换到移动网络，缓存已暂停", ShadowToast.getTextOfLatestToast());
        // A paused task is expected in state 2.
        assertEquals(2, CacheTaskModel.queryByDay(System.currentTimeMillis()).getState());
    }

    @Test
    public void clearedThenMobileNetworkAsksAndLowMemoryRefuses() {
        KKCacheManager.getInstance().clearAllCache();
        // After clearing, comic 10003 is not in the local database.
        assertNull(ComicModel.queryById(10003));
        // on a mobile network the tab asks first; allowing it with no free memory is refused
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(0)).getChildAt(3).performClick();
        run(500);
        main.findViewById(R.id.cache_layout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CacheNetWorkDialog);
        ask.findViewById(R.id.btn_allow).performClick();
        run(500);
        assertEquals("手机内存不足，无法缓存", ShadowToast.getTextOfLatestToast());
        // A refused start creates no task record for today.
        assertNull(CacheTaskModel.queryByDay(System.currentTimeMillis()));
    }
}
