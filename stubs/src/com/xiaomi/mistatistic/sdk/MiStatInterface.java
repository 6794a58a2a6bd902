// Stand-in for the Xiaomi MiStat SDK: keeps the page visits it is told about in memory (no
// upload).
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiStatInterface {
    private static final List<String> pages = Collections.synchronizedList(new ArrayList<String>());
    private static String appId;
    private static String channel;
    private static int uploadPolicy;
    private static long uploadInterval;
    private static String currentPage;
    private static long pageStart;

    public static void initialize(Context context, String id, String key, String ch) {
        appId = id;
        channel = ch;
    }

    /**
     * The policy and interval are only stored and nothing is uploaded, whereas the real SDK uses
     * them to schedule its uploads.
     */
    public static void setUploadPolicy(int policy, long interval) {
        uploadPolicy = policy;
        uploadInterval = interval;
    }

    public static void recordPageStart(Context context, String page) {
        currentPage = page;
        pageStart = System.currentTimeMillis();
    }

    public static void recordPageEnd() {
        if (currentPage != null) {
            pages.add(currentPage + ":" + (System.currentTimeMillis() - pageStart));
            currentPage = null;
        }
    }
}
