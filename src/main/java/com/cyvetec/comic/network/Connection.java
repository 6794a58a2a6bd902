package com.cyvetec.comic.network;

/**
 * Holds the session cookie of the signed-in user (null when signed out). KKMHApp sets it
 * together with a new RestClient.
 */
public class Connection {

    private static String sCookie;

    public static void init(String cookie) {
        sCookie = cookie;
    }
}
