/*
 * Holds an advertisement reply: a flag for whether ads may be shown, a request id and the list of
 * advertisements, each readable through a getter only.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.Advertisement;
import com.cyvetec.comic.rest.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementResponse extends BaseModel implements Serializable {

    private boolean can_show;
    private long req_id;
    /**
     * Starts as an empty list, so on a fresh instance getAdvers returns an empty list rather than
     * null.
     */
    private ArrayList<Advertisement> advers = new ArrayList<Advertisement>();

    public boolean canShow() {
        return can_show;
    }

    public long getReqId() {
        return req_id;
    }

    public List<Advertisement> getAdvers() {
        return advers;
    }
}
