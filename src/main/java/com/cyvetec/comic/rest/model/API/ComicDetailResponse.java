/*
 * Describes one comic and moves it between this response shape and the ComicModel database row.
 * The ComicModel constructor and toComicModel copy the same fields in opposite directions, turning
 * the images array into JSON text and the topic into its model form. Getters expose the fields,
 * and a few setters let the like state, favourite state and counts change locally after loading.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.db.model.ComicModel;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.GsonUtil;

/**
 * A comic with its page images. next/previous_comic_id are 0 when there is none. Converts to and
 * from the ComicModel offline copy (images as a JSON array).
 */
public class ComicDetailResponse extends BaseModel {

    private long id;
    private String title;
    private String url;
    private String cover_image_url;
    private Topic topic;
    /**
     * Defaults to an empty array, so a fresh instance reports no images instead of holding null.
     */
    private String[] images = new String[0];
    private int comments_count;
    private int likes_count;
    private int serial_no;
    private long next_comic_id;
    private long previous_comic_id;
    private boolean is_favourite;
    private boolean is_liked;
    private long created_at;
    private long updated_at;

    public ComicDetailResponse() {
    }

    public ComicDetailResponse(ComicModel model) {
        this.id = model.getId();
        // A missing stored topic becomes an empty Topic rather than null, so objects built this
        // way always have a non-null topic.
        this.topic = model.getTopic() == null ? new Topic() : new Topic(model.getTopic());
        // When parsing the stored JSON yields null, images falls back to an empty array, keeping
        // the same no-null rule as the field default.
        String[] urls = GsonUtil.fromJson(model.getImagesJson(), String[].class);
        this.images = urls == null ? new String[0] : urls;
        this.is_favourite = model.isFavourite();
        this.next_comic_id = model.getNextComicId();
        this.previous_comic_id = model.getPreviousComicId();
        this.comments_count = model.getCommentsCount();
        this.cover_image_url = model.getCoverImageUrl();
        this.created_at = model.getCreatedAt();
        this.likes_count = model.getLikesCount();
        this.title = model.getTitle();
        this.updated_at = model.getUpdatedAt();
        this.url = model.getUrl();
        this.is_liked = model.isLiked();
        this.serial_no = model.getSerialNo();
    }

    public ComicModel toComicModel() {
        ComicModel model = new ComicModel();
        model.setId(id);
        // topic can be null for an object built with the no-argument constructor, and the model's
        // topic is then left unset rather than failing.
        if (topic != null) {
            model.setTopic(topic.toTopicModel());
        }
        // Images are stored as one JSON string, which the ComicModel constructor parses back into
        // an array.
        model.setImagesJson(GsonUtil.toJson(images));
        model.setFavourite(is_favourite);
        model.setNextComicId(next_comic_id);
        model.setPreviousComicId(previous_comic_id);
        model.setCommentsCount(comments_count);
        model.setCoverImageUrl(cover_image_url);
        model.setCreatedAt(created_at);
        model.setLikesCount(likes_count);
        model.setTitle(title);
        model.setUpdatedAt(updated_at);
        model.setUrl(url);
        model.setLiked(is_liked);
        model.setSerialNo(serial_no);
        return model;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * Returns 0 instead of throwing when no topic is attached.
     */
    public long getTopicId() {
        return topic == null ? 0 : topic.getId();
    }

    public String[] getImages() {
        return images;
    }

    /**
     * Has no bounds check, so an index outside 0 to getImageSize() minus 1 throws
     * ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    public String getImage(int index) {
        return images[index];
    }

    /**
     * Returns 0 when images is null instead of throwing; a comic with three image URLs returns 3.
     */
    public int getImageSize() {
        return images == null ? 0 : images.length;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setCommentsCount(int commentsCount) {
        this.comments_count = commentsCount;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getSerial_no() {
        return serial_no;
    }

    public long getNext_comic_id() {
        return next_comic_id;
    }

    public long getPrevious_comic_id() {
        return previous_comic_id;
    }

    public boolean is_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    public boolean is_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }
}
