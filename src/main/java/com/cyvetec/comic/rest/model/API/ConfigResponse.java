/*
 * Carries a single server setting, the timeline polling interval, read through its
 * underscore-named getter.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

public class ConfigResponse extends BaseModel {

    private int timeline_polling_interval;

    public int getTimeline_polling_interval() {
        return timeline_polling_interval;
    }
}
