/*
 * A mixed-feed topic card that Gson fills from snake_case fields and that is passed between
 * components as a Parcelable carrying a nested User. Label colours fall back to app string
 * resources when the server leaves them empty, so callers get the resource value instead of null
 * or an empty string. The Parcel constructor and writeToParcel keep the same ten-field order, with
 * the user written as a nested Parcelable between label_color and recommendedText.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;

public class MixTopic extends BaseModel implements Parcelable {
    private int target_id;


    private int type;

    private String pic;

    private String description;

    private String title;

    private String label_text;

    private String label_text_color;

    private String label_color;

    @SerializedName("recommended_text")
    private String recommendedText;

    private User user;

    public User getUser() {
        return user;
    }

    public static final Creator<MixTopic> CREATOR = new Creator<MixTopic>() {
        @Override
        public MixTopic createFromParcel(Parcel in) {
            return new MixTopic(in);
        }

        @Override
        public MixTopic[] newArray(int size) {
            return new MixTopic[size];
        }
    };

    /**
     * Starts with an empty User, so getUser returns non-null for cards built in code before any
     * data is set.
     */
    public MixTopic() {
        user = new User();
    }

    /**
     * Must read in the same order writeToParcel writes; a mismatch shifts every later field.
     */
    MixTopic(Parcel in) {
        target_id = in.readInt();
        type = in.readInt();
        pic = in.readString();
        description = in.readString();
        title = in.readString();
        label_text = in.readString();
        label_text_color = in.readString();
        label_color = in.readString();
        // The User class loader lets the nested parcelable be found; a null user written by
        // writeParcelable comes back as null.
        user = in.readParcelable(User.class.getClassLoader());
        recommendedText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(target_id);
        dest.writeInt(type);
        dest.writeString(pic);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(label_text);
        dest.writeString(label_text_color);
        dest.writeString(label_color);
        // Flag 0 writes the user with no special parcelable flags; this position must match the
        // read in the constructor.
        dest.writeParcelable(user,0);
        dest.writeString(recommendedText);
    }

    public int getTarget_id() {
        return target_id;
    }

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getLabel_text() {
        return label_text;
    }

    public void setLabel_text(String label_text) {
        this.label_text = label_text;
    }

    /**
     * Returns the default_comic_label_text_color resource string, read through
     * KKMHApp.getInstance(), when the stored value is null or empty. A non-empty stored value such
     * as one from the server is returned unchanged.
     */
    public String getLabel_text_color() {
        if (TextUtils.isEmpty(label_text_color)) {
            return KKMHApp.getInstance().getResources().getString(R.string.default_comic_label_text_color);
        }
        return label_text_color;
    }

    public void setLabel_text_color(String label_text_color) {
        this.label_text_color = label_text_color;
    }

    /**
     * Same fallback as getLabel_text_color, but with the default_comic_label_color resource.
     */
    public String getLabel_color() {
        if (TextUtils.isEmpty(label_color)) {
            return KKMHApp.getInstance().getResources().getString(R.string.default_comic_label_color);
        }
        return label_color;
    }

    public void setLabel_color(String label_color) {
        this.label_color = label_color;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRecommendedText() {
        return recommendedText;
    }

    public void setRecommendedText(String recommendedText) {
        this.recommendedText = recommendedText;
    }
}
