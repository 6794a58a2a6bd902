package com.lorvatec.monitor;

/**
 * Monitor settings. The upload address follows the API host setting (system property
 * cyvetec.api.host, e.g. http://127.0.0.1:8765); without it the monitor's own host is used.
 */
public final class AppConstants {
    private static final String HOST = System.getProperty("cyvetec.api.host");
    private static final String PATH = "/lorvatec/facility";

    /** Sent as the "Flag" header: 1 while debug mode is on. */
    public static boolean FLAG_ENABLED = false;
    public static String APP_KEY = "";
    public static final String HTTPS_UPLOAD_URL = (HOST != null && HOST.length() > 0 ? HOST : "https://monitor.lorvatec.example") + PATH;
    public static final String HTTP_UPLOAD_URL = (HOST != null && HOST.length() > 0 ? HOST : "http://monitor.lorvatec.example") + PATH;
}
