/*
 * Lists the discovery page modules as MixFindInfo entries; infos has no default, so it is null
 * when the data omits it.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.MixFindInfo;

import java.util.List;

public class MixFindInfoResponse extends BaseModel {

    private List<MixFindInfo> infos;

    public List<MixFindInfo> getInfos() {
        return infos;
    }
}
