package com.cyvetec.comic.network;

import android.text.TextUtils;

import com.cyvetec.comic.manager.Client;

/**
 * The API host. The Java system property cyvetec.api.host (e.g. http://127.0.0.1:8765) sets it;
 * without it the app's own host is used, over https unless Client turns https off. The property
 * is read at start-up (KKMHApp), so it must be set before the app starts.
 */
public class NetConstants {

    public static final String HOST_PROPERTY = "cyvetec.api.host";

    public static final String DEFAULT_HOST = "www.comics.example";

    private static String sApiHost;

    public static void init() {
        sApiHost = System.getProperty(HOST_PROPERTY);
    }

    public static String getApiHost() {
        if (!TextUtils.isEmpty(sApiHost)) {
            return sApiHost;
        }
        return (Client.isHttpsEnabled() ? "https://" : "http://") + DEFAULT_HOST;
    }
}
