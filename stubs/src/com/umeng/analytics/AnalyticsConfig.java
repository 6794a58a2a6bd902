// Stand-in for the Umeng analytics SDK's AnalyticsConfig: holds the channel the app sets; without
// one it reads the manifest meta-data UMENG_CHANNEL, as the SDK does.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AnalyticsConfig {
    private static String channel;

    public static void setChannel(String value) {
        channel = value;
    }

    public static String getChannel(Context context) {
        if (channel != null && channel.length() > 0) {
            return channel;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("UMENG_CHANNEL") != null) {
                return String.valueOf(meta.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no channel
        }
        return null;
    }
}
