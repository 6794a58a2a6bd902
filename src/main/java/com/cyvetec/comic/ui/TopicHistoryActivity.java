package com.cyvetec.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.fragment.TopicHistoryFragment;

/**
 * Reading history (TopicHistoryFragment), with a clear button in the bar.
 */
public class TopicHistoryActivity extends BaseActivity {
    private TopicHistoryFragment mFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TopicHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_history);
        mFragment = new TopicHistoryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, mFragment).commit();
        findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.confirmClear();
            }
        });
        findViewById(R.id.nav_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
