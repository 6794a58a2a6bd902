/*
 * Hosts the ComicDetailFragment declared in its layout and routes remote-control keys to it. Right
 * and left open the next and previous comic, and menu opens the server switcher. onNewIntent
 * passes the new "comic_id" extra (-1 when absent) to the existing fragment instead of recreating
 * it.
 */
package com.cyvetec.comic.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvetec.comic.tv.widget.UmengTrackActivity;

public class ComicDetailActivity extends UmengTrackActivity {

    private ComicDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_comic_detail);
        fragment = (ComicDetailFragment) getFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        fragment.setComicId(intent.getLongExtra("comic_id", -1L));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The three handled keys are consumed by returning true; every other key gets the result
        // of the default handling.
        boolean handled = true;
        // findFragmentById returns null when the layout has no such fragment, and then keys fall
        // back to default handling.
        if (fragment == null) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                fragment.openNextComic();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                fragment.openPreviousComic();
                break;
            case KeyEvent.KEYCODE_MENU:
                fragment.showServerSwitcher();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
