/*
 * Carries an un-like of a feed post: the post's counts and length, where it sat in the list, and
 * the page and VCommunity tab that showed it; every value comes from the caller.
 */
package com.cyvetec.library.tracker.entity;

public class RemoveLikeFeedModel extends BaseModel {
    /**
     * 评论数，用户取消赞动态时动态的评论数量
     */
    public long FeedCommentNumber;
    /**
     * 图片张数，取消赞动态中图片的数量（0~9的整数）
     */
    public int PicNumber;
    /**
     * 取消赞操作执行页面（详情页）
     */
    public String TriggerPage;
    /**
     * 动态ID
     */
    public String FeedID;
    /**
     * V街标签
     */
    public String VCommunityTabName;
    /**
     * 分页编号，适用于热度排序的动态列表，为最新翻页的次序，最新表示分页编号为1
     */
    public long PageNumber;
    /**
     * 作者，用户取消赞动态操作对应的作者
     */
    public String NickName;
    /**
     * 动态排序，动态在动态列表中的排序
     */
    public int TriggerOrderNumber;
    /**
     * 作者ID
     */
    public long AuthorID;
    /**
     * 点赞数，用户取消赞动态时动态的点赞数量
     */
    public long FeedLikeNumber;
    /**
     * 动态长度，取消赞动态的字数
     */
    public int FeedLength;

    public RemoveLikeFeedModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        // The 0 to 9 range stated for PicNumber is not checked; validity is BaseModel's alone.
        return super.isValid();
    }
}
