/*
 * Shows the settings screen: a toolbar with the settings title, a back icon that finishes the
 * activity, and a MoreFragment in the content container. While resumed, it is UpdateManager's
 * progress listener, so an update check turns its statuses into toasts; onPause passes null
 * instead.
 */
package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.UpdateManager;
import com.cyvetec.comic.ui.fragment.MoreFragment;
import com.cyvetec.comic.util.UIUtil;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends BaseActivity {

    private MoreFragment moreFragment;

    /**
     * Tells the update check's statuses. Status 2 (check ended) says nothing: a failed request
     * has shown its error already.
     */
    private UpdateManager.UpdateProgressListener mUpdateListener = new UpdateManager.UpdateProgressListener() {
        @Override
        public void onProgress(int status) {
            // Statuses 1 and 3 share the checking toast, while 4 and 5 each show their own result.
            // Any other value is silent.
            switch (status) {
                case 1:
                case 3:
                    UIUtil.showToast(MoreActivity.this, R.string.update_checking);
                    break;
                case 4:
                    UIUtil.showToast(MoreActivity.this, R.string.update_no_new_version);
                    break;
                case 5:
                    UIUtil.showToast(MoreActivity.this, R.string.update_newest);
                    break;
                default:
                    break;
            }
        }
    };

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
        // replace is used, so on recreation the restored fragment in content_main is swapped for
        // the new instance.
        transaction.replace(R.id.content_main, moreFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Set on resume and given null on pause, so toasts appear only while this screen is in
        // front.
        UpdateManager.setProgressListener(mUpdateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        UpdateManager.setProgressListener(null);
    }
}
