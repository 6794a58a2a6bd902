/*
 * Represents a user or author mapped from the API, moves between components as a Parcelable, and
 * converts to and from the AuthorModel record. The parcel path carries all ten fields, including
 * can_pub_feed and the topic list, while the database path carries eight. A User read back from
 * AuthorModel therefore has can_pub_feed false and topics null. Follow state and follower count
 * have setters so they can be changed in place.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvetec.comic.db.model.AuthorModel;

import java.util.List;

/**
 * A user or author as served by the API; converts to and from the AuthorModel database record.
 * grade "1" marks a verified (V) user.
 */
public class User extends BaseModel implements Parcelable {

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private long id;
    private String nickname;
    private String avatar_url;
    private String grade;
    private String intro;
    private String uintro;
    private int followers;
    private boolean following;
    private boolean can_pub_feed;
    private List<Topic> topics;

    public User() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any mismatch would shift every
     * later field.
     */
    private User(Parcel in) {
        id = in.readLong();
        nickname = in.readString();
        avatar_url = in.readString();
        grade = in.readString();
        intro = in.readString();
        uintro = in.readString();
        followers = in.readInt();
        following = in.readByte() != 0;
        can_pub_feed = in.readByte() != 0;
        // Topic.CREATOR rebuilds each topic; a null list written by writeTypedList reads back as
        // null.
        topics = in.createTypedArrayList(Topic.CREATOR);
    }

    /**
     * Builds a user from a cached author; grade is restored, so isV still works on these.
     */
    public User(AuthorModel authorModel) {
        this.id = authorModel.getId();
        this.nickname = authorModel.getNickname();
        this.avatar_url = authorModel.getAvatarUrl();
        this.grade = authorModel.getGrade();
        this.intro = authorModel.getIntro();
        this.uintro = authorModel.getUIntro();
        this.followers = authorModel.getFollowerCount();
        this.following = authorModel.isFollowing();
    }

    /**
     * Writes a fresh record on each call, leaving out topics and can_pub_feed.
     */
    public AuthorModel toAuthorModel() {
        AuthorModel authorModel = new AuthorModel();
        authorModel.setId(id);
        authorModel.setNickname(nickname);
        authorModel.setAvatarUrl(avatar_url);
        authorModel.setGrade(grade);
        authorModel.setIntro(intro);
        authorModel.setUIntro(uintro);
        authorModel.setFollowerCount(followers);
        authorModel.setFollowing(following);
        return authorModel;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getGrade() {
        return grade;
    }

    public boolean isV() {
        // The constant comes first, so a null grade gives false instead of throwing; only the
        // exact string "1" counts.
        return "1".equals(grade);
    }

    public boolean canPubFeed() {
        return can_pub_feed;
    }

    public String getIntro() {
        return intro;
    }

    public String getUintro() {
        return uintro;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nickname);
        dest.writeString(avatar_url);
        dest.writeString(grade);
        dest.writeString(intro);
        dest.writeString(uintro);
        dest.writeInt(followers);
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeByte((byte) (can_pub_feed ? 1 : 0));
        // writeTypedList writes each Topic through its own writeToParcel, which must match the
        // Topic.CREATOR used on the read side.
        dest.writeTypedList(topics);
    }
}
