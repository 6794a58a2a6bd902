/*
 * A banner item that Gson fills from snake_case fields and that moves between Android components
 * as a Parcelable. It also answers the IActionType accessors by returning the same target fields
 * under camelCase names. The protected Parcel constructor and writeToParcel must handle the same
 * eleven fields in the same order, because a Parcel is read back by position. isNeedShare is not
 * written to the parcel, so an unparcelled copy holds false.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.ui.listener.IActionType;

public class Banner extends BaseModel implements Parcelable,IActionType {

    private long id;

    private String pic;

    private String target_title;

    private long target_id;

    private String target_app_url;

    private String target_web_url;

    private String target_package_name;

    /**
     * Stays 0 when the JSON has no type; getType, isInnerWeb and getActionType all read this one
     * field.
     */
    private int type=0;

    private boolean isNeedShare;

    public int getType() { return type;}
    /**
     * True only for type 1; every other value, including the default 0, gives false.
     */
    public boolean isInnerWeb(){ return type==1;}


    public long getTarget_id() {
        return target_id;
    }

    public String getTarget_title() {
        return target_title;
    }

    public String getTarget_app_url() {
        return target_app_url;
    }

    public String getTarget_web_url() {
        return target_web_url;
    }

    public String getTarget_package_name() {
        return target_package_name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @SerializedName("good_alias")
    private String goodAlias;
    @SerializedName("good_price")
    private String goodPrice;
    @SerializedName("good_action")
    private String goodAction;

    public String getGoodAlias() {
        return goodAlias;
    }

    public void setGoodAlias(String goodAlias) {
        this.goodAlias = goodAlias;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getGoodAction() {
        return goodAction;
    }

    public void setGoodAction(String goodAction) {
        this.goodAction = goodAction;
    }

    public Banner(){}

    /**
     * Reads in exactly the order writeToParcel writes: an int, a long, five strings, a long, then
     * three strings. Adding a field to one method but not the other shifts every later read.
     */
    protected Banner(Parcel in) {
        type = in.readInt();
        target_id = in.readLong();
        pic = in.readString();
        target_title = in.readString();
        target_app_url = in.readString();
        target_web_url = in.readString();
        target_package_name = in.readString();
        id = in.readLong();
        goodAlias = in.readString();
        goodPrice = in.readString();
        goodAction = in.readString();

    }

    /**
     * Parcelable needs this: Android uses it to rebuild single banners and banner arrays from a
     * Parcel.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(target_id);
        dest.writeString(pic);
        dest.writeString(target_title);
        dest.writeString(target_app_url);
        dest.writeString(target_web_url);
        dest.writeString(target_package_name);
        dest.writeLong(id);
        dest.writeString(goodAlias);
        dest.writeString(goodPrice);
        dest.writeString(goodAction);
    }

    @Override
    public String getTargetTitle() {
        return target_title;
    }

    @Override
    public long getTargetId() {
        return target_id;
    }

    @Override
    public String getPic() {
        return pic;
    }

    @Override
    public String getTargetWebUrl() {
        return target_web_url;
    }

    @Override
    public String getTargetPackageName() {
        return target_package_name;
    }

    @Override
    public int getActionType() {
        return type;
    }

    @Override
    public String getTargetAppUrl() {
        return target_app_url;
    }

    /**
     * Set only through setNeedShare or a JSON isNeedShare key, and never parcelled.
     */
    @Override
    public boolean isNeedShare() {
        return isNeedShare;
    }

    public void setNeedShare(boolean needShare) {
        isNeedShare = needShare;
    }

    /**
     * Fixed true, so title display is on for every banner whatever its data.
     */
    @Override
    public boolean isShowTitle() {
        return true;
    }
}
