/*
 * Holds one community post mapped from the API and carries it between components as a Parcelable.
 * Identity rests on id alone: equals and hashCode both use only id, so a feed refetched with new
 * counts still matches an older copy in a list or set. Likes, comments, liked and following state
 * have setters so they can be changed in place. isMyself compares the author with the signed-in
 * user id from UserUtil on every call.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvetec.comic.util.UserUtil;

/**
 * A V-community feed (post). created_at is in milliseconds. Two feeds are equal when their ids are.
 */
public class Feed extends BaseModel implements Parcelable {

    public static final Creator<Feed> CREATOR = new Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    private long id;
    private User user;
    private String content;
    /**
     * May be null; hasImage treats null and an empty array alike.
     */
    private String[] images;
    private long likes_count;
    private long comments_count;
    private boolean is_liked;
    private boolean following;
    private long created_at;

    public Feed() {
    }

    /**
     * Protected, so a subclass such as FeedDetailResponse can reach it; it must read fields in
     * exactly the order writeToParcel writes them.
     */
    protected Feed(Parcel in) {
        id = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
        content = in.readString();
        images = in.createStringArray();
        likes_count = in.readLong();
        comments_count = in.readLong();
        is_liked = in.readByte() != 0;
        following = in.readByte() != 0;
        created_at = in.readLong();
    }

    public long getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    /** The author's id, -1 without an author. */
    public long getUserId() {
        return user == null ? -1 : user.getId();
    }

    /** True for a feed of the signed-in user. */
    public boolean isMyself() {
        // A feed without a user is never counted as the signed-in user's own.
        return user != null && user.getId() == UserUtil.getUserId();
    }

    public String getContentText() {
        return content;
    }

    public String[] getImages() {
        return images;
    }

    public boolean hasImage() {
        return images != null && images.length > 0;
    }

    public long getLikesCount() {
        return likes_count;
    }

    public void setLikesCount(long likesCount) {
        this.likes_count = likesCount;
    }

    public long getCommentsCount() {
        return comments_count;
    }

    public void setCommentsCount(long commentsCount) {
        this.comments_count = commentsCount;
    }

    public boolean isLike() {
        return is_liked;
    }

    public void setLike(boolean like) {
        this.is_liked = like;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false; other fields are ignored, so two
        // copies of one post with different like counts are equal.
        return o instanceof Feed && ((Feed) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits as Long.hashCode does, so equal ids give equal hashes;
        // id 5 gives 5, and id 2^32+1 gives (2^32+1)^1 = 2^32, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(user, 0);
        dest.writeString(content);
        // writeStringArray and createStringArray both handle a null array, so a feed without
        // images round-trips as null.
        dest.writeStringArray(images);
        dest.writeLong(likes_count);
        dest.writeLong(comments_count);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeLong(created_at);
    }
}
