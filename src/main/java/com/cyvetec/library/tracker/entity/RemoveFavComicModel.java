/*
 * Describes an unfollow-work tracking event through public fields that the caller sets before the
 * model is sent; the event type goes to BaseModel and nothing here inspects the fields.
 */
package com.cyvetec.library.tracker.entity;

/**
 * <p>
 * 取消关注作品model
 */
public class RemoveFavComicModel extends BaseModel {
    /**
     * 作者
     */
    public String NickName;
    /**
     * 分类，作品所属的视频合辑分类
     */
    public String Category;
    /**
     * 点赞数，用户关注作品时作品的点赞数量
     */
    public long LikeNumber;
    /**
     * 作品ID
     */
    public long ComicID;
    /**
     * 作品名称
     */
    public String ComicName;
    /**
     * 评论数，用户关注作品时作品的评论数量
     */
    public long CommentNumber;
    /**
     * 序号，取消关注操作针对的作品的排序
     */
    public int ComicOrderNumber;
    /**
     * 关注操作执行页面，包括下列页面
     * 1.关注列表页（二级页面）
     * 2.关注tab（一级tab）
     * 3.发现tab（二级tab）
     * 4.搜索结果页
     * 5.个人主页（二级页面）
     */
    public String TriggerPage;
    /**
     * 推荐页ID
     */
    public long TopicID;
    /**
     * 推荐页名称
     */
    public String TopicName;
    /**
     * 作者ID
     */
    public long AuthorID;


    public RemoveFavComicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        // TriggerPage may hold any string, not only the listed pages, and unset counts and IDs
        // stay 0; none of that affects validity.
        return super.isValid();
    }
}
