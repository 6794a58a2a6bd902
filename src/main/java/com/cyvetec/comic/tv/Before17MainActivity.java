/*
 * Inflates the main layout and binds its views with ButterKnife, reporting page start and end to
 * MiStatInterface in onResume and onPause. Pressing back asks for confirmation instead of leaving
 * at once.
 */
package com.cyvetec.comic.tv;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.tv.widget.DownloadDialog;
import com.cyvetec.comic.tv.widget.UmengTrackActivity;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

/**
 * 显示主页的activity。
 */
public class Before17MainActivity extends UmengTrackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_before_17_main);
        ButterKnife.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MiStatInterface.recordPageStart(this, "MainActivity");
    }

    @Override
    protected void onPause() {
        MiStatInterface.recordPageEnd();

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back opens an exit dialog. Only the "Exit" button calls finish, and "Cancel" is given a
        // null listener.
        DownloadDialog dialog = new DownloadDialog();
        dialog.setButtons("退出", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        dialog.show(getFragmentManager(), "exit_dialog");
    }

}
