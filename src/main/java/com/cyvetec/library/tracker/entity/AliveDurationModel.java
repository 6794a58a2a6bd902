package com.cyvetec.library.tracker.entity;

import android.content.Context;

import com.cyvetec.library.tracker.manager.KKTrackAgent;

/**
 * Foreground time of a session in milliseconds: timed from the first onResume to the next onStop,
 * which tracks it. Only a positive duration is valid.
 */
public class AliveDurationModel extends BaseModel {
    public long Duration;
    private transient long resumeTime;

    public AliveDurationModel(EventType type) {
        super(type);
    }

    public void onResume(Context context) {
        if (resumeTime == 0) {
            resumeTime = System.currentTimeMillis();
        }
    }

    public void onStop(Context context) {
        if (resumeTime > 0) {
            Duration = System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
            KKTrackAgent.getInstance().track(context, EventType.AliveDuration);
        }
    }

    @Override
    public boolean isValid() {
        return super.isValid() && Duration > 0;
    }
}
