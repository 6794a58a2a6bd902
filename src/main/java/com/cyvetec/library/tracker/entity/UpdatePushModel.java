/*
 * Records a push-setting update: the page where it happened and, in Operation, which of the in-app
 * message, settings or splash routes made it.
 */
package com.cyvetec.library.tracker.entity;

public class UpdatePushModel extends BaseModel {
    /**
     * 打点位置 消息中心页面，设置-通知和推送页面，Splash页面
     */
    public String TriggerPage;
    /**
     * 包括：APP是更新、setting方式更新的，“消息中心页面”是站内信更新的，“启动页更新”是splash页更新的
     * 更新，参数：站内信、setting、启动页
     */
    public String Operation;

    public UpdatePushModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
