/*
 * Represents one comment mapped from the API and lets it travel between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the same six fields in
 * the same order, since a parcel carries no field names. The nested user is written as its own
 * Parcelable. Likes count and liked state can be changed in place through setters.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a comic or a feed. created_at is in seconds.
 */
public class Comment extends BaseModel implements Parcelable {

    /**
     * Required by Parcelable; Android looks up this exact public static field to rebuild comments
     * from a parcel.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    private long id;
    private String content;
    private long created_at;
    private int likes_count;
    private boolean is_liked;
    private User user;

    public Comment() {
    }

    private Comment(Parcel in) {
        id = in.readLong();
        content = in.readString();
        created_at = in.readLong();
        likes_count = in.readInt();
        // The boolean travels as one byte, 1 for true, so any non-zero byte reads back as liked.
        is_liked = in.readByte() != 0;
        // The User class loader is needed to resolve the User type while unparcelling; a user
        // written as null reads back as null.
        user = in.readParcelable(User.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreated_at() {
        return created_at;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public boolean isIs_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns null instead of throwing when the comment has no user.
     */
    public String getUserNickname() {
        return user == null ? null : user.getNickname();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeLong(created_at);
        dest.writeInt(likes_count);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeParcelable(user, 0);
    }
}
