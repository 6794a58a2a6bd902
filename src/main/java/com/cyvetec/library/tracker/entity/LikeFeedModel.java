/*
 * Holds feed, author and position details for a feed-like event; PageNumber is a long here but an
 * int in ReadFeedModel, so copying it from here to there needs a cast.
 */
package com.cyvetec.library.tracker.entity;

public class LikeFeedModel extends BaseModel {
    public String TriggerPage;
    public String NickName;
    public long PageNumber;
    public long AuthorID;
    public long FeedCommentNumber;
    public long FeedLikeNumber;
    public String VCommunityTabName;
    public int PicNumber;
    public String FeedID;
    public int TriggerOrderNumber;
    public int FeedLength;
    public LikeFeedModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
