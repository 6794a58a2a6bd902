/*
 * An advertisement that Gson fills and that implements Serializable, answering the IActionType
 * accessors (picture, target title, id, app and web URLs, package name and action type) through
 * plain getters and setters. The JSON type key lands in actionType through its SerializedName
 * annotation. Unlike Banner, it always reports no sharing and no title display.
 */
package com.cyvetec.comic.rest.model;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.ui.listener.IActionType;

import java.io.Serializable;

public class Advertisement extends BaseModel implements IActionType,Serializable{

    private long id;

    private String pic;

    @SerializedName("target_title")
    private String targetTitle;

    @SerializedName("target_id")
    private long targetId;

    @SerializedName("target_app_url")
    private String targetAppUrl;

    @SerializedName("target_web_url")
    private String targetWebUrl;

    @SerializedName("target_package_name")
    private String targetPackageName;

    /**
     * The JSON key is type but the field and accessor use actionType, so this annotation is what
     * fills the field; renaming the key here would leave it at 0.
     */
    @SerializedName("type")
    private int actionType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public String getTargetTitle() {
        return targetTitle;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }

    @Override
    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    @Override
    public String getTargetAppUrl() {
        return targetAppUrl;
    }

    public void setTargetAppUrl(String targetAppUrl) {
        this.targetAppUrl = targetAppUrl;
    }

    @Override
    public String getTargetWebUrl() {
        return targetWebUrl;
    }

    public void setTargetWebUrl(String targetWebUrl) {
        this.targetWebUrl = targetWebUrl;
    }

    @Override
    public String getTargetPackageName() {
        return targetPackageName;
    }

    public void setTargetPackageName(String targetPackageName) {
        this.targetPackageName = targetPackageName;
    }

    @Override
    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Both flags are constant false, so no setter or JSON field can turn on sharing or the title
     * for an advertisement.
     */
    @Override
    public boolean isNeedShare() {
        return false;
    }

    @Override
    public boolean isShowTitle() {
        return false;
    }
}
