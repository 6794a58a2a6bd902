/*
 * Records the data-saving mode choice: whether the mode is on and whether full images keep
 * loading, both false until a caller sets them.
 */
package com.cyvetec.library.tracker.entity;

public class SaveModeModel extends BaseModel {
    /**
     * 打点页面,"SaveMode"
     */
    public String TriggerPage;
    /**
     * 是否进入了省流量模式
     */
    public boolean IsOpen;
    /**
     * 是否继续加载原图
     */
    public boolean IsContinue;

    public SaveModeModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
