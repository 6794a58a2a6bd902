package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.fragment.MoreFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings screen that hosts MoreFragment under a settings title. The navigation icon finishes it.
 */
public class MoreActivity extends BaseActivity {

    private MoreFragment moreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        ((TextView) findViewById(R.id.toolbar_center_title)).setText(R.string.settings);
        findViewById(R.id.nav_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        moreFragment = MoreFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new MoreFragment is created on every onCreate, recreation included, and it replaces
        // whatever is in content_main.
        transaction.replace(R.id.content_main, moreFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
