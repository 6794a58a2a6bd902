/*
 * Holds an unfollow-author event's fields for callers to fill in; construction and the validity
 * check both defer wholly to BaseModel, adding no rule for these fields.
 */
package com.cyvetec.library.tracker.entity;

public class RemoveFavAuthorModel extends BaseModel {
    /**
     * 作者，用户点击取消关注操作对应的作者
     */
    public String NickName;
    /**
     * 粉丝数，展示取消关注时作者的粉丝数量
     */
    public long AuthorFansNumber;
    /**
     * 取消关注操作执行页面，多是“作品详情页”
     */
    public String TriggerPage;
    /**
     * 作者ID
     */
    public long AuthorID;

    public RemoveFavAuthorModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
