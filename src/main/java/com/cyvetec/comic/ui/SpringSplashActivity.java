/*
 * Shows a full-screen splash image and after two seconds opens the home deep link. onCreate
 * records that the splash was shown, sets the window flags and builds the mLaunchHome runnable.
 * onResume schedules that runnable after 2000 ms and onPause removes it, so the delay restarts in
 * full each time the screen returns to the foreground. The back press does nothing here.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.util.PreferencesStorageUtil;

public class SpringSplashActivity extends Activity {
    private static final String TAG = SpringSplashActivity.class.getSimpleName();

    @InjectView(R.id.splash)
    ImageView mSplashView;

    @InjectView(R.id.guide)
    RelativeLayout mGuideLayout;

    private final Handler mHandler = new Handler();
    private Runnable mLaunchHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.inject(this);
        // Marked before anything is displayed, so the splash counts as shown even if the user
        // leaves early.
        PreferencesStorageUtil.markSpringSplashShown(this);

        configureWindow();

        showSplash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mLaunchHome was set by showSplash during onCreate, so it is non-null here.
        mHandler.postDelayed(mLaunchHome, 2000);
    }

    private void showSplash() {
        mSplashView.setVisibility(View.VISIBLE);
        // Only the splash image stays visible; the guide layout is hidden.
        mGuideLayout.setVisibility(View.GONE);
        mSplashView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_spring_splash));
        mLaunchHome = new Runnable() {
            public void run() {
                // ACTION_VIEW on this custom-scheme URI reaches whichever activity handles the
                // link, and finish drops the splash from the back stack.
                Uri uri = Uri.parse("cyvetec-comic://home/2");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                finish();
            }
        };
    }

    private void configureWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen decorations.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onBackPressed() {
        // Override to prevent skipping the splash by pressing back.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback keeps home from launching while this screen is paused.
        mHandler.removeCallbacks(mLaunchHome);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
