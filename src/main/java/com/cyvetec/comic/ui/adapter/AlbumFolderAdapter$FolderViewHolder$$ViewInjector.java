/*
 * Connects the three views of an album folder row to the fields of FolderViewHolder through
 * ButterKnife's Injector contract. inject looks each view up by id and casts it to its field's
 * type. reset sets the same three fields back to null.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class AlbumFolderAdapter$FolderViewHolder$$ViewInjector<T extends AlbumFolderAdapter.FolderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws rather than returning null when the id is absent. The quoted field
    // name only labels that failure.
    view = finder.findRequiredView(source, R.id.iv_album_cover, "field 'folderIcon'");
    target.folderIcon = finder.castView(view, R.id.iv_album_cover, "field 'folderIcon'");
    view = finder.findRequiredView(source, R.id.tv_directory_name, "field 'folderName'");
    target.folderName = finder.castView(view, R.id.tv_directory_name, "field 'folderName'");
    view = finder.findRequiredView(source, R.id.iv_select_icon, "field 'folderSelected'");
    target.folderSelected = finder.castView(view, R.id.iv_select_icon, "field 'folderSelected'");
  }

  @Override public void reset(T target) {
    target.folderIcon = null;
    target.folderName = null;
    target.folderSelected = null;
  }
}
