/*
 * Shows the push dialog layout as an activity without a title bar. The window feature is requested
 * before the content is set, as Android requires.
 */
package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.cyvetec.comic.R;

public class PushDialogActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_push_dialog);
    }
}
