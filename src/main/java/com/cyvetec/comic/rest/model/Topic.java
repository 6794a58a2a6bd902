/*
 * A comic topic model that Gson fills from the server, that passes between Android components as a
 * Parcelable, and that converts to and from the database TopicModel. The parcel carries sixteen
 * fields, including the nested User and the related-authors list. The TopicModel conversion
 * carries only ten: id, author, comics count, cover URL, creation time, description, order, title,
 * update time and favourite flag. A round trip through the database therefore loses the other
 * image URLs, counts, latest title and related authors.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.db.model.AuthorModel;
import com.cyvetec.comic.db.model.TopicModel;

import java.util.List;

public class Topic extends BaseModel implements Parcelable{

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    /**
     * These three public fields are neither parcelled nor copied to TopicModel, so an unparcelled
     * or database-built copy gets false, -1 and null from these initialisers.
     */
    public boolean mIsLastItem = false;
    public int mCategoryTag = -1;
    public String mCategoryTitle = null;
    private int comics_count;
    private String cover_image_url;
    private String vertical_image_url;
    private String discover_image_url;
    private long created_at;
    private String description;
    private long id;
    private int order;
    private String title;
    private long updated_at;
    private User user;
    private boolean is_favourite;
    private long comments_count;
    private long likes_count;
    private String latest_comic_title;

    @SerializedName("related_authors")
    private List<User> relatedAuthors;

    public int getComics_count() {
        return comics_count;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }


    public String getDiscover_image_url() {
        return discover_image_url;
    }

    public long getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public User getUser() {
        return user;
    }

    public String getVerticalImageUrl() {
        return vertical_image_url;
    }

    /**
     * An empty title, empty description and blank User keep a code-built topic's text getters and
     * getUser from returning null.
     */
    public Topic() {
        user = new User();
        title = "";
        description = "";
    }

    /**
     * Reads in the same order writeToParcel writes; the favourite flag comes back from a byte,
     * where any non-zero value means true.
     */
    private Topic(Parcel in) {
        comics_count = in.readInt();
        cover_image_url = in.readString();
        vertical_image_url = in.readString();
        discover_image_url = in.readString();
        created_at = in.readLong();
        description = in.readString();
        id = in.readLong();
        order = in.readInt();
        title = in.readString();
        updated_at = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
        is_favourite = in.readByte() != 0;
        comments_count = in.readLong();
        likes_count = in.readLong();
        latest_comic_title = in.readString();
        // createTypedArrayList gives null when writeTypedList was given null, so relatedAuthors
        // can be null after unparcelling.
        relatedAuthors = in.createTypedArrayList(User.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean is_favourite() {
        return is_favourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        is_favourite = isFavourite;
    }

    public long getComments_count() {
        return comments_count;
    }

    public void setComments_count(long com_cou) {
        comments_count = com_cou;
    }

    public long getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(long like_cou) {
        likes_count = like_cou;
    }

    public String getLatest_comic_title() {
        return latest_comic_title;
    }

    public void setLatest_comic_title(String latest_comic_title) {
        this.latest_comic_title = latest_comic_title;
    }

    public List<User> getRelatedAuthors() {
        return relatedAuthors;
    }

    public void setRelatedAuthors(List<User> relatedAuthors) {
        this.relatedAuthors = relatedAuthors;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(comics_count);
        dest.writeString(cover_image_url);
        dest.writeString(vertical_image_url);
        dest.writeString(discover_image_url);
        dest.writeLong(created_at);
        dest.writeString(description);
        dest.writeLong(id);
        dest.writeInt(order);
        dest.writeString(title);
        dest.writeLong(updated_at);
        dest.writeParcelable(user, 0);
        // Stored as byte 1 or 0 to match the readByte in the Parcel constructor.
        dest.writeByte((byte) (is_favourite ? 1 : 0));
        dest.writeLong(comments_count);
        dest.writeLong(likes_count);
        dest.writeString(latest_comic_title);
        // Must stay last to match createTypedArrayList, which the constructor reads last.
        dest.writeTypedList(relatedAuthors);
    }

    /**
     * Builds a topic from a database row. A missing author becomes an empty AuthorModel, so user
     * is never null. Order is parsed from a string: null or empty gives 0, "12" gives 12, and a
     * non-numeric string throws NumberFormatException. Fields the model lacks stay at their Java
     * defaults, such as the vertical and discover image URLs, comment and like counts, latest
     * comic title and related authors.
     */
    public Topic(TopicModel topicModel) {
        this.id = topicModel.getId();
        this.user = new User(topicModel.getAuthor() == null ? new AuthorModel() : topicModel.getAuthor());
        this.comics_count = topicModel.getComicsCount();
        this.cover_image_url = topicModel.getCoverImageUrl();
        this.created_at = topicModel.getCreatedAt();
        this.description = topicModel.getDescription();
        this.order = TextUtils.isEmpty(topicModel.getOrder()) ? 0 : Integer.valueOf(topicModel.getOrder());
        this.title = topicModel.getTitle();
        this.updated_at = topicModel.getUpdatedAt();
        // Only 1 counts as favourite; 0 or any other stored value gives false.
        this.is_favourite = topicModel.getIsFavourite() == 1 ? true : false;
    }

    /**
     * Writes back the same ten fields the TopicModel constructor reads. Order becomes its decimal
     * string, so 0 is stored as "0" rather than empty. The author is set only when user is
     * non-null; otherwise the model keeps whatever a new TopicModel holds.
     */
    public TopicModel toTopicModel() {
        TopicModel topicModel = new TopicModel();
        topicModel.setId(this.id);
        if (this.user != null) {
            topicModel.setAuthor(this.user.toAuthorModel());
        }
        topicModel.setComicsCount(this.comics_count);
        topicModel.setCoverImageUrl(this.cover_image_url);
        topicModel.setCreatedAt(this.created_at);
        topicModel.setDescription(this.description);
        topicModel.setOrder(String.valueOf(this.order));
        topicModel.setTitle(this.title);
        topicModel.setUpdatedAt(this.updated_at);
        topicModel.setIsFavourite(this.is_favourite ? 1 : 0);
        return topicModel;
    }
}
