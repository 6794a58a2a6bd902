package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * version is the newest version name, empty when the app is up to date.
 */
public class VersionResponse extends BaseModel {

    private String version;

    public String getVersion() {
        return version;
    }
}
