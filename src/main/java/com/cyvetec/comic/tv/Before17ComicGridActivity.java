/*
 * Hosts a comic grid fragment on a TV screen and tells it to show its load hint whenever D-pad
 * down is pressed.
 */
package com.cyvetec.comic.tv;

import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvetec.comic.tv.widget.UmengTrackActivity;

public class Before17ComicGridActivity extends UmengTrackActivity {

    Before17ComicGridFragment gridFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_before_17_grid);

        gridFragment = (Before17ComicGridFragment) getFragmentManager()
                .findFragmentById((R.id.fragment));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key still goes to the superclass afterwards, so normal focus movement continues
        // after the hint is requested.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            gridFragment.showLoadHint();
        }
        return super.onKeyDown(keyCode, event);
    }
}
