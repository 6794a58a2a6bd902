package com.cyvetec.comic.rest.model;

import com.cyvetec.comic.util.GsonUtil;

/**
 * Base of every REST model. internalCode is the envelope's "code" (200 = OK), set by RestClient
 * after mapping "data" onto the model; a model built locally counts as OK.
 */
public class BaseModel {

    public int internalCode = 200;

    public BaseModel() {
    }

    public int getInternalCode() {
        return internalCode;
    }

    /**
     * Gson form of the model, read back with GsonUtil.fromJson (used for the list caches).
     */
    public String toJSON() {
        return GsonUtil.toJson(this);
    }
}
