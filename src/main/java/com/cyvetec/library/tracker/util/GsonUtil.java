package com.cyvetec.library.tracker.util;

import com.google.gson.Gson;

/**
 * Serializes tracker models: every field, nulls left out.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String toNormalJson(Object object) {
        return GSON.toJson(object);
    }
}
