/*
 * Records an un-like of a work, with its counts, its list positions and the home tab and
 * update-day slot it was shown in; callers fill the fields and the class only forwards the event
 * type to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class RemoveLikeComicModel extends BaseModel {
    /**
     * 分类，作品所属的视频合辑分类
     */
    public String Category;
    /**
     * 点赞数，用户取消赞作品时作品的点赞数量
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
     * 评论数，用户取消赞作品时作品的评论数量
     */
    public long CommentNumber;
    /**
     * 取消赞操作针对的作品在整个作品列表的排序
     */
    public int TriggerOrderNumber;
    /**
     * 取消赞操作执行tab，包括下列tab：
     *1. 关注
     *2. 发现
     *3. 我的
     *4.V街
     */
    public String HomepageTabName;
    /**
     * 序号，取消赞操作针对的作品的排序
     */
    public int ComicOrderNumber;
    /**
     * 展示取消赞操作针对的作品时首页更新作品的序数，对于关注tab中的作品由今日和1~5取值的6个序数，对其他信息流由1~5取值的5个序数
     */
    public int HomepageUpdateDate;
    /**
     * 打点位置
     */
    public String TriggerPage;
    /**
     * 作者
     */
    public String NickName;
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

    public RemoveLikeComicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        // The tab names and the HomepageUpdateDate range described above are not enforced; any
        // value passes through.
        return super.isValid();
    }
}
