/*
 * Carries a single long alias_id, exposed as getAliasId.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

public class PushInfoResponse extends BaseModel {

    private long alias_id;

    public long getAliasId() {
        return alias_id;
    }
}
