/*
 * Hosts the browse screen declared in its layout and reports page start and end to MiStat around
 * resume and pause. Back is routed through MainFragment: when the fragment asks for confirmation,
 * a dialog offers to finish the activity, and otherwise default handling runs.
 */
package com.cyvetec.comic.tv;

import android.os.Bundle;
import android.view.View;

import com.cyvetec.comic.tv.widget.DownloadDialog;
import com.cyvetec.comic.tv.widget.UmengTrackActivity;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class MainActivity extends UmengTrackActivity {
    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_main);

        // The fragment comes from the layout, so it can only be found after setContentView; if it
        // is missing, Back always takes the default path.
        mainFragment = (MainFragment) getFragmentManager().findFragmentById(R.id.fragment);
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
        if (mainFragment != null && mainFragment.shouldConfirmExit()) {
            DownloadDialog dialog = new DownloadDialog();
            dialog.setButtons("退出", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
            dialog.show(getFragmentManager(), "exit_dialog");
        } else {
            super.onBackPressed();
        }
    }
}
