/*
 * Hosts the ComicGridFragment declared in its layout, and on each D-pad down press asks it to show
 * a loading or end-of-list hint before the key goes on to normal handling.
 */
package com.cyvetec.comic.tv;

import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvetec.comic.tv.widget.UmengTrackActivity;

public class ComicGridActivity extends UmengTrackActivity {
    private ComicGridFragment gridFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_comic_grid);

        // The lookup must follow setContentView, which is what creates the fragment from the
        // layout.
        gridFragment = (ComicGridFragment) getFragmentManager().findFragmentById(R.id.fragment);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            gridFragment.showBottomHint();
        }
        return super.onKeyDown(keyCode, event);

    }
}
