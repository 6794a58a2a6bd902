/*
 * Holds feed, author and position details for a feed-view event; its int PageNumber differs from
 * the long PageNumber in LikeFeedModel and ReadAllFeedCommentsModel.
 */
package com.cyvetec.library.tracker.entity;

public class ReadFeedModel extends BaseModel {
    public String TriggerPage;
    public String NickName;
    public long AuthorID;
    public String VCommunityTabName;
    public long FeedCommentNumber;
    public long FeedLikeNumber;
    public int FeedLength;
    public int PicNumber;
    public int PageNumber;
    public int TriggerOrderNumber;
    public String FeedID;

    public ReadFeedModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
