/*
 * Holds an unfollow-topic event's properties, including the topic's favourite count, as fields the
 * caller sets; its constructor and validity rule are those of BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class RemoveFavTopicModel extends BaseModel {
    /**
     * 分类，作品所属的视频合辑分类
     */
    public String Category;
    /**
     * 作者
     */
    public String NickName;
    /**
     * 点赞数，用户关注作品时作品的点赞数量
     */
    public long LikeNumber;
    /**
     * 评论数，用户关注作品时作品的评论数量
     */
    public long CommentNumber;
    /**
     * 取消关注 操作执行页面，包括下列页面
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
    /**
     * 主题的收藏数量
     */
    public long FavNumber;

    public RemoveFavTopicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        // No check is made on FavNumber, the IDs or TriggerPage, so unset long fields simply read
        // 0.
        return super.isValid();
    }
}
