/*
 * Holds a push message as public mutable fields, and logDetails writes each field through
 * LogUtil.log with a snake_case label.
 */
package com.cyvetec.comic.push.entity;

import com.cyvetec.comic.util.LogUtil;

public class KKPushMessage {

    public int type;
    public int targetId;
    public String pic;
    public String targetTitle;
    public String targetAppUrl;
    public String targetWebUrl;
    public String targetPackageName;
    public int id;

    /**
     * Logs all eight fields, one call each, in declaration order; a null string prints as the text
     * null.
     */
    public void logDetails() {
        LogUtil.log("KKPUSH type : " + type);
        LogUtil.log("KKPUSH target_id : " + targetId);
        LogUtil.log("KKPUSH pic : " + pic);
        LogUtil.log("KKPUSH target_title : " + targetTitle);
        LogUtil.log("KKPUSH target_app_url : " + targetAppUrl);
        LogUtil.log("KKPUSH target_web_url : " + targetWebUrl);
        LogUtil.log("KKPUSH target_package_name : " + targetPackageName);
        LogUtil.log("KKPUSH id : " + id);
    }
}
