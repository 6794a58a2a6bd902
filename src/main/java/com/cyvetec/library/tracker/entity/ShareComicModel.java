/*
 * Describes sharing a work: who made it, its counts and list position, the page and share
 * platform, and TriggerItem as an int position code; every field is left to the caller.
 */
package com.cyvetec.library.tracker.entity;

public class ShareComicModel extends BaseModel {
    /**
     *作者昵称
     */
    public String NickName;
    public String  Category;
    /**
     * 点赞数
     */
    public long LikeNumber;
    /**
    分享页面：关注Tab，关注列表页，发现Tab，搜索结果页，个人主页
     */
    public String TriggerPage;
    public long ComicID;
    public String ComicName;
    public long CommentNumber;
    /**
     * 更新列表序号：关注列表-首页第几个作品
     */
    public int ComicOrderNumber;
    /**
     * 分享平台，评论，直接分享
     */
    public String  SharePlatform;
    /**
     *分享位置：底部分享
     */
    public int TriggerItem;
    /**
     * Unset IDs read 0, as ComicID does.
     */
    public long TopicID;
    public String TopicName;
    public long AuthorID;

    public ShareComicModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
