package com.cyvetec.comic.tv.widget;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the TV screens: reports each screen's resume and pause to Umeng analytics.
 */
public class UmengTrackActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
