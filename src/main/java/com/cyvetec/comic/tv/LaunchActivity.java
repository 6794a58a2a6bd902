/*
 * Shows a launch screen for 2000 ms, then opens the main screen with a fade and closes itself. The
 * Handler created in onCreate holds the delayed Runnable, and onDestroy drains it, so the switch
 * only happens while this activity is alive.
 */
package com.cyvetec.comic.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

public class LaunchActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_launch);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 17) {
                    startActivity(new Intent(LaunchActivity.this, Before17MainActivity.class));
                } else {
                    startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing takes the launch screen off the back stack, so Back from the main
                // screen does not return here.
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
