/*
 * Describes removing a like from a comment under a feed post, pairing the comment's own figures
 * with the post's comment and like counts; callers set the fields, and BaseModel alone decides
 * validity.
 */
package com.cyvetec.library.tracker.entity;

public class RemoveLikeFeedCommentModel extends BaseModel {
    /**
     * The constructor is declared before the fields, but the fields have no initializers, so the
     * order changes nothing.
     */
    public RemoveLikeFeedCommentModel(EventType eventType) {
        super(eventType);
    }

    /**
     * 动态被评论的次数（动态下评论区下的回复评论不算）
     */
    public long FeedCommentNumber;
    /**
     * 动态被点赞的次数
     */
    public long FeedLikeNumber;
    /**
     * 作者，用户取消赞评论时该评论的作者名字
     */
    public String NickName;
    /**
     * 点赞数，用户取消赞评论时评论的点赞数量
     */
    public long LikeNumber;
    /**
     * 评论长度，取消赞评论的字数
     */
    public int CommentLength;
    /**
     * 取消赞操作执行的评论tab，包括下列tab：
     * 1. 热门
     * 2. 最新
     */
    public String CommentTabName;
    /**
     * 取消赞操作执行的详情页
     */
    public String TriggerPage;
    /**
     * 作者ID
     */
    public long AuthorID;
    /**
     * 动态ID
     */
    public String FeedID;

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
