/*
 * Hosts the history fragment declared in its layout and, on each D-pad down press, asks that
 * fragment to show its load hint before normal key handling runs.
 */
package com.cyvetec.comic.tv;

import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvetec.comic.tv.widget.UmengTrackActivity;

public class Before17HistoryActivity extends UmengTrackActivity{
    Before17HistoryFragment historyFragment;
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.tv_activity_before_17_history);
        // The fragment is declared in the layout, so this lookup only works after setContentView.
        historyFragment = (Before17HistoryFragment)getFragmentManager().findFragmentById(R.id.fragment);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            historyFragment.showLoadHint();
        }
        return super.onKeyDown(keyCode, event);
    }
}
