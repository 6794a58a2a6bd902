/*
 * Carries the properties of one comment-removal tracking event in public fields that callers
 * assign directly; the constructor only hands the event type to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

public class RemoveCommentModel extends BaseModel {
    /**
     * 作者，用户当前页面展示被删除评论的作者名字
     */
    public String NickName;
    /**
     * 分类，作品所属的视频合辑分类
     */
    public String Category;
    /**
     * 作品ID
     */
    public long ComicID;
    /**
     * 作品名称
     */
    public String ComicName;
    /**
     * 删除操作执行页面，多是“作品详情页面”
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
     * 动态ID
     */
    public String FeedID;

    public RemoveCommentModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        // No field here is checked, so a model with nothing set is valid exactly when BaseModel
        // says so.
        return super.isValid();
    }
}
