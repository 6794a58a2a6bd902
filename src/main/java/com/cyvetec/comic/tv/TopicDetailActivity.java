/*
 * Hosts the topic detail screen that MainFragment opens with topic_id and topic_vertical_cover
 * extras; it only inflates its layout.
 */
package com.cyvetec.comic.tv;

import android.os.Bundle;

import com.cyvetec.comic.tv.widget.UmengTrackActivity;

public class TopicDetailActivity extends UmengTrackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_topic_detail);
    }
}
