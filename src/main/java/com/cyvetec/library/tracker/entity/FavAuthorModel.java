/*
 * Holds the public fields of one author-favouriting event; the constructor forwards the caller's
 * EventType to BaseModel and isValid adds nothing to the base check.
 */
package com.cyvetec.library.tracker.entity;

public class FavAuthorModel extends BaseModel {
    public String VCommunityTabName;
    public String TriggerPage;
    public int TriggerOrderNumber;
    public long FeedLikeNumber;
    public long FeedCommentNumber;
    public String AuthorHomePageTab;
    public long AuthorID;
    public String NickName;
    public long AuthorFansNumber;

    public FavAuthorModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
