package com.cyvetec.comic.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;

/**
 * Picks the image size asked of the image server (Qiniu imageView2 parameters appended to the
 * URL). High quality (full width) on Wi-Fi; on mobile data normal quality, or low quality while
 * the low-traffic switch (preference key_low_traffic_mode, on by default) is on.
 */
public class ImageQualityManager {
    private static ImageQualityManager instance;
    private Context context;
    private boolean lowTrafficSwitch = true;

    /** Where an image is shown, with the full width (px) it is shown at. */
    public enum FROM {
        COMIC_ITEM(750), COMIC_BRIEF_H5(750), BANNER(750), OFFICAL_EVENT(750), NEW_TOPIC(750),
        TOPIC_ITEM_BANNER(750), POPULAR(360), WEEK_RANK(360), RECOMMEND(360), AUTHOR_TOPIC_ITEM(360),
        FEED_IMAGE_SINGLE(480), FEED_IMAGE_MANY(240), MSG_PIC(240),
        PROFILE_AVATAR(160), AUTHOR_AVATAR(160), FEED_AVATAR(160), MSG_AVATAR(160);

        final int width;

        FROM(int width) {
            this.width = width;
        }
    }

    public static synchronized ImageQualityManager getInstance() {
        if (instance == null) {
            instance = new ImageQualityManager();
        }
        return instance;
    }

    /** Reads the low-traffic switch. */
    public void initTrafficConfig(Context ctx) {
        context = ctx.getApplicationContext();
        lowTrafficSwitch = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("key_low_traffic_mode", true);
    }

    private NetworkInfo activeNetwork() {
        Context ctx = context != null ? context : KKMHApp.getInstance();
        if (ctx == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True on Wi-Fi. */
    public boolean isHighQuality() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True on mobile data while the low-traffic switch is on. */
    public boolean isLowTrafficEnabled() {
        NetworkInfo info = activeNetwork();
        return lowTrafficSwitch && info != null && info.isConnected()
                && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /** The URL for the current network and switch. */
    public String getImageUrl(FROM from, String url) {
        if (isHighQuality()) {
            return getHighQualityUrl(from, url);
        }
        return isLowTrafficEnabled() ? getLowQualityUrl(from, url) : getNormalQualityUrl(from, url);
    }

    public String getHighQualityUrl(FROM from, String url) {
        return sized(url, from.width, 90);
    }

    public String getNormalQualityUrl(FROM from, String url) {
        return sized(url, from.width * 2 / 3, 80);
    }

    public String getLowQualityUrl(FROM from, String url) {
        return sized(url, from.width / 2, 60);
    }

    /** URLs that already carry a query are left as they are. */
    private static String sized(String url, int width, int quality) {
        if (TextUtils.isEmpty(url) || url.contains("?") || !url.startsWith("http")) {
            return url;
        }
        return url + "?imageView2/2/w/" + width + "/q/" + quality;
    }
}
