package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * Upload token for Qiniu and the URL prefix of uploaded images.
 */
public class QiniuKeyResponse extends BaseModel {

    private String token;
    private String image_base;

    public String getToken() {
        return token;
    }

    public String getImageBase() {
        return image_base;
    }
}
