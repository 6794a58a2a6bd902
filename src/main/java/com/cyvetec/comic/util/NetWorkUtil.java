/*
 * Answers questions about the active connection from ConnectivityManager's NetworkInfo. Each query
 * looks the connection up again, so each answer reflects the moment of the call. A missing service
 * or no active network counts as not connected.
 */
package com.cyvetec.comic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network connection.
 */
public class NetWorkUtil {
    /** set where the network only lets some services through; push then stays off */
    public static boolean isRestrictedNetwork = false;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null both when the service is missing and when no network is active; the callers treat
        // both cases as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "WIFI", "MOBILE" for any other connection, or "NONE" without one.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi is reported as "MOBILE", unlike isMobileNetwork,
        // which requires TYPE_MOBILE exactly.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
