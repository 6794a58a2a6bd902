/*
 * Binds the six view fields of a FavAuthorViewHolder to views found in a source, and clears them
 * again. inject looks up each view by its resource id through the ButterKnife Finder and casts it
 * to the field's declared type. The quoted field name goes with each lookup so that a missing or
 * mismatched view is reported against the right field. reset nulls the same six fields so the
 * holder stops referencing the row's views.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class SearchAuthorsAdapter$FavAuthorViewHolder$$ViewInjector<T extends SearchAuthorsAdapter.FavAuthorViewHolder> implements ButterKnife.Injector<T> {
    /**
     * Runs when the holder's constructor calls ButterKnife.inject; findRequiredView throws when a
     * view is absent, so on return all six fields hold views.
     */
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.favItemView = finder.castView((View) finder.findRequiredView(source, R.id.item_view, "field 'favItemView'"), R.id.item_view, "field 'favItemView'");
        target.authorAvatar = finder.castView((View) finder.findRequiredView(source, R.id.detail_comic_avatar, "field 'authorAvatar'"), R.id.detail_comic_avatar, "field 'authorAvatar'");
        target.vLayout = finder.castView((View) finder.findRequiredView(source, R.id.user_v_layout, "field 'vLayout'"), R.id.user_v_layout, "field 'vLayout'");
        target.authorName = finder.castView((View) finder.findRequiredView(source, R.id.author_name, "field 'authorName'"), R.id.author_name, "field 'authorName'");
        target.uInfoView = finder.castView((View) finder.findRequiredView(source, R.id.author_topic_name, "field 'uInfoView'"), R.id.author_topic_name, "field 'uInfoView'");
        target.favAuthorBtn = finder.castView((View) finder.findRequiredView(source, R.id.btn_fav, "field 'favAuthorBtn'"), R.id.btn_fav, "field 'favAuthorBtn'");
    }

    @Override
    public void reset(T target) {
        // Nulls the fields in the same set that inject fills, so no injected field keeps a view
        // after a reset.
        target.favItemView = null;
        target.authorAvatar = null;
        target.vLayout = null;
        target.authorName = null;
        target.uInfoView = null;
        target.favAuthorBtn = null;
    }
}
