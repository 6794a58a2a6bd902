/*
 * Holds the public fields of a topic-favouriting event, including search keyword and search order
 * number fields; the constructor forwards the EventType to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class FavTopicModel extends BaseModel {
    public String TriggerPage;
    public String FindTabName;
    public String FindCategoryTabName;
    public long TopicID;
    public long LikeNumber;
    public long CommentNumber;
    public String Category;
    public String TopicName;
    public long ComicID;
    public String ComicName;
    public String NickName;
    public int ComicOrderNumber;
    public long AuthorID;
    public long FavNumber;
    public String SearchKeyword;
    public int SearchOrderNumber;

    public FavTopicModel(EventType type) {
        super(type);
    }

    /**
     * Returns the base result unchanged; none of the fields above are checked here.
     */
    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
