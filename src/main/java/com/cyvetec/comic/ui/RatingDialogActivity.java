/*
 * Dialog-style activity asking the user to rate the app. Exit only closes it. Either comment
 * choice records that the user rated, opens the app market and closes. onDestroy tells
 * PriorityDialogManager that the COMMENT dialog is gone, whichever way the activity ends.
 */
package com.cyvetec.comic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.PriorityDialogManager;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.UIUtil;

public class RatingDialogActivity extends Activity implements View.OnClickListener {

    @InjectView(R.id.exit_layout)
    RelativeLayout mExitLayout;
    @InjectView(R.id.good_comment_layout)
    RelativeLayout mGoodCommentLayout;
    @InjectView(R.id.bad_comment_layout)
    RelativeLayout mBadCommentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rating_dialog);
        ButterKnife.inject(this);
        mExitLayout.setOnClickListener(this);
        mGoodCommentLayout.setOnClickListener(this);
        mBadCommentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_layout:
                finish();
                break;
            case R.id.good_comment_layout:
            // Good and bad choices share one path, so both count as rated and both lead to the
            // market.
            case R.id.bad_comment_layout:
                // Recorded before the market opens, so the rated mark is saved before the user
                // leaves the app.
                PreferencesStorageUtil.markRated(this);
                UIUtil.openAppMarket(this);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every way out, including the back key, which clicks never reach.
        PriorityDialogManager.getInstance().onDialogDismissed(PriorityDialogManager.TYPE.COMMENT);
    }
}
