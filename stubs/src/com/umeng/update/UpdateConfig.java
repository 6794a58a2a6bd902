// Stand-in for the Umeng update SDK's UpdateConfig: keeps the settings it is given.
package com.umeng.update;

public class UpdateConfig {
    private static boolean debug;
    private static String channel;

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void setChannel(String value) {
        channel = value;
    }
}
