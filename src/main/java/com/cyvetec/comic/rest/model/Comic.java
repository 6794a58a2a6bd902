/*
 * Holds one home-list comic as mapped from the API and moves it into and out of the
 * ComicBriefModel record. The copy constructor reads a stored record back into this REST shape,
 * and toComicBriefModel writes one out. The copy constructor turns a null topic into an empty
 * Topic and null label text into "", matching the no-arg constructor, so readers of either path
 * get non-null values. The two label colour getters fill an empty value from string resources
 * through the application instance, so they need the app to be running.
 */
package com.cyvetec.comic.rest.model;

import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.db.model.ComicBriefModel;

/**
 * A comic in the home lists. info_type 0 is a comic, 1 an H5 banner row (banner_info).
 * created_at is in seconds. Converts to and from the ComicBriefModel database record.
 */
public class Comic extends BaseModel {

    private long id;
    private String title;
    private Topic topic;
    private int likes_count;
    private int comments_count;
    private int serial_no;
    private String cover_image_url;
    private long created_at;
    private long updated_at;
    private String url;
    private boolean is_liked;
    private int shared_count;
    private int info_type;
    private String label_text;
    private String label_text_color;
    private String label_color;
    private Banner banner_info;

    /**
     * Gson uses this constructor, so a JSON without topic or label text keeps an empty Topic and
     * an empty label.
     */
    public Comic() {
        topic = new Topic();
        label_text = "";
    }

    /**
     * Rebuilds a comic from its database record; info_type and banner_info are not read from it
     * and stay 0 and null, so a cached item is always treated as a plain comic.
     */
    public Comic(ComicBriefModel model) {
        this.id = model.getId();
        // Builds a new Topic from the stored topic record; a missing one gets an empty Topic,
        // keeping getTopic non-null as the no-arg constructor does.
        this.topic = model.getTopic() == null ? new Topic() : new Topic(model.getTopic());
        this.comments_count = model.getCommentsCount();
        this.cover_image_url = model.getCoverImageUrl();
        this.created_at = model.getCreatedAt();
        this.likes_count = model.getLikesCount();
        this.title = model.getTitle();
        this.updated_at = model.getUpdatedAt();
        this.url = model.getUrl();
        this.is_liked = model.isLiked();
        this.shared_count = model.getSharedCount();
        // Null label text becomes "" so callers can test it without a null check.
        this.label_text = model.getLabelText() == null ? "" : model.getLabelText();
        this.label_text_color = model.getLabelTextColor();
        this.label_color = model.getLabelColor();
        this.serial_no = model.getSerialNo();
    }

    /**
     * The database record of this comic; the caller sets type, since and day index.
     */
    public ComicBriefModel toComicBriefModel() {
        ComicBriefModel model = new ComicBriefModel();
        model.setId(id);
        // Skips the topic when it is null, leaving the record's topic at its default instead of
        // throwing.
        if (topic != null) {
            model.setTopic(topic.toTopicModel());
        }
        model.setCommentsCount(comments_count);
        model.setCoverImageUrl(cover_image_url);
        model.setCreatedAt(created_at);
        model.setLikesCount(likes_count);
        model.setTitle(title);
        model.setUpdatedAt(updated_at);
        model.setUrl(url);
        model.setLiked(is_liked);
        model.setSharedCount(shared_count);
        // Label text and colours are stored raw from the fields, not through the getters, so an
        // empty colour stays empty in the record and is defaulted only when read back.
        model.setLabelText(label_text);
        model.setLabelTextColor(label_text_color);
        model.setLabelColor(label_color);
        model.setSerialNo(serial_no);
        return model;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Topic getTopic() {
        return topic;
    }

    public int getLikes_count() {
        return likes_count;
    }

    /**
     * Likes count and liked state are the only fields with setters, so they are the only values
     * that can change after mapping.
     */
    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public int getSerial_no() {
        return serial_no;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public long getCreated_at() {
        return created_at;
    }

    public boolean is_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public int getInfo_type() {
        return info_type;
    }

    public String getLabel_text() {
        return label_text;
    }

    /**
     * Falls back to the default_comic_label_text_color string resource, as MixTopic does.
     */
    public String getLabel_text_color() {
        // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the
        // resource value.
        if (TextUtils.isEmpty(label_text_color)) {
            return KKMHApp.getInstance().getResources().getString(R.string.default_comic_label_text_color);
        }
        return label_text_color;
    }

    public String getLabel_color() {
        if (TextUtils.isEmpty(label_color)) {
            // Same fallback using default_comic_label_color; the resource is looked up on every
            // call and never written back to the field.
            return KKMHApp.getInstance().getResources().getString(R.string.default_comic_label_color);
        }
        return label_color;
    }

    /**
     * Filled only from API data, never from the database record, so it is null for comics rebuilt
     * from ComicBriefModel.
     */
    public Banner getBanner_info() {
        return banner_info;
    }
}
