/*
 * Holds feed, author and position details for a feed-comments event, with both CommentTabName and
 * FromCommentTabName.
 */
package com.cyvetec.library.tracker.entity;

public class ReadAllFeedCommentsModel extends BaseModel {
    /**
     * PageNumber is a long here, as in LikeFeedModel, but an int in ReadFeedModel.
     */
    public long PageNumber;
    public int TriggerItem;
    public long AuthorID;
    public String NickName;
    public int TriggerOrderNumber;
    public int PicNumber;
    public long FeedCommentNumber;
    public String FromCommentTabName;
    public long FeedLikeNumber;
    public String VCommunityTabName;
    public int FeedLength;
    public String CommentTabName;
    public String TriggerPage;
    public String FeedID;

    public ReadAllFeedCommentsModel(EventType type) {
        super(type);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
