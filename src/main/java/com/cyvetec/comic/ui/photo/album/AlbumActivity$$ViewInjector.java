/*
 * Binds the view fields of AlbumActivity to views found by resource id in the given source, and
 * clears them again. inject looks up each of the seven ids through the finder and casts the typed
 * views through castView, so the layout must already be in place when it runs. reset nulls the
 * same seven fields so the views are no longer held.
 */
package com.cyvetec.comic.ui.photo.album;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.VerticalDrawerLayout;

public class AlbumActivity$$ViewInjector<T extends com.cyvetec.comic.ui.photo.album.AlbumActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field name when the id is absent, so each id
        // listed here must exist in the inflated layout.
        target.mSwitchLayout = (View) finder.findRequiredView(source, R.id.toolbar_switch_layout, "field 'mSwitchLayout'");
        // castView checks that the found view has the field's type and reports the id and field
        // name if it does not.
        target.mSwitcher = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_switch, "field 'mSwitcher'"), R.id.toolbar_switch, "field 'mSwitcher'");
        target.mDrawerLayout = (VerticalDrawerLayout) finder.castView((View) finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'"), R.id.drawer_layout, "field 'mDrawerLayout'");
        target.mImageRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.images_recycler_view, "field 'mImageRecyclerView'"), R.id.images_recycler_view, "field 'mImageRecyclerView'");
        target.mFolderRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.folder_recycler_view, "field 'mFolderRecyclerView'"), R.id.folder_recycler_view, "field 'mFolderRecyclerView'");
        target.mSelectTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.select_text, "field 'mSelectTextView'"), R.id.select_text, "field 'mSelectTextView'");
        target.mSelectButton = (View) finder.findRequiredView(source, R.id.select_button, "field 'mSelectButton'");
    }

    @Override
    public void reset(T target) {
        target.mSwitchLayout = null;
        target.mSwitcher = null;
        target.mDrawerLayout = null;
        target.mImageRecyclerView = null;
        target.mFolderRecyclerView = null;
        target.mSelectTextView = null;
        target.mSelectButton = null;
    }
}
