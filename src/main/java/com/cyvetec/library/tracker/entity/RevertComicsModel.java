/*
 * Records a user resetting a work list's sort order, with the work's identity, its counts, the
 * page used and the SortOrder string; callers set every field and BaseModel receives the event
 * type.
 */
package com.cyvetec.library.tracker.entity;

public class RevertComicsModel extends BaseModel {
    /**
     * 分类，作品所属的视频合辑分类
     */
    public String Category;
    /**
     * 点赞数，用户复原作品排序时作品的点赞数量
     */
    public long LikeNumber;
    /**
     * 推荐页ID
     */
    public long TopicID;
    /**
     * 推荐页名称
     */
    public String TopicName;
    /**
     * 评论数，用户复原作品排序时作品的评论数量
     */
    public long CommentNumber;
    /**
     * 复原排序操作执行页面，包括下列
     * 1.关注列表页（二级页面）
     * 2.关注tab（一级tab）
     * 3.发现tab（二级tab）
     * 4.搜索结果页
     * 5.个人主页（二级页面）
     * 6.分类页
     *
     */
    public String TriggerPage;
    /**
     * 排序，用户使用复原作品排序时默认以更新时间、粉丝数、点赞数、评论数为排序依据
     */
    public String SortOrder;
    /**
     * 作者
     */
    public String NickName;
    /**
     * 作品ID
     */
    public long ComicID;
    /**
     * 作品名称
     */
    public String ComicName;
    /**
     * 作者ID
     */
    public long AuthorID;


    public RevertComicsModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        // SortOrder and TriggerPage are free-form strings here; the listed values are not enforced
        // by this check.
        return super.isValid();
    }
}
