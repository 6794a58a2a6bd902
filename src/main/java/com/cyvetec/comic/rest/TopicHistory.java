/*
 * A topic entry whose identity is its topicId alone: equals and hashCode compare only that id,
 * while isContentEqual also checks title, cover URL, creation time and description. The two
 * annotated fields take explicit JSON keys.
 */
package com.cyvetec.comic.rest;

import com.google.gson.annotations.SerializedName;

public class TopicHistory {
    @SerializedName("topic_id")
    public long topicId;
    public String title;
    public String description;
    public long createdAt;
    public long updatedAt;
    public String coverImageUrl;
    public int comicsCount;
    public long likesCount;
    public long commentsCount;
    public int order;
    @SerializedName("latest_comic_title")
    public String latestComicTitle;

    public void setLatestComicTitle(String latestComicTitle) {
        this.latestComicTitle = latestComicTitle;
    }

    @Override
    public boolean equals(Object o) {
        // Any other type, and null, returns false here, because Object identity can't match a
        // non-TopicHistory.
        if (o instanceof TopicHistory) {
            return this.topicId == ((TopicHistory) o).topicId;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int as Long.hashCode does, which keeps it consistent with
        // equals; e.g. topicId 2^32+5 gives 1 XOR 5 = 4.
        return (int) (topicId ^ (topicId >>> 32));
    }

    public boolean isContentEqual(Object o) {
        if (o instanceof TopicHistory) {
            boolean isSame = this.topicId == ((TopicHistory) o).topicId;
            // A null title, cover URL or description on this object makes the result false, even
            // when the other object's field is also null.
            isSame = isSame && this.title != null && this.title.equals(((TopicHistory) o).title);
            isSame = isSame && this.coverImageUrl != null && this.coverImageUrl.equals(((TopicHistory) o).coverImageUrl);
            isSame = isSame && this.createdAt == ((TopicHistory) o).createdAt;
            isSame = isSame && this.description != null && this.description.equals(((TopicHistory) o).description);
            return isSame;
        }
        return false;
    }
}
