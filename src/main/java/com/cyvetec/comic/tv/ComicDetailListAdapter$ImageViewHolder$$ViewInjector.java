/*
 * Binds and unbinds an ImageViewHolder's image: inject looks up the required comic_image view in
 * the source and stores it in mImage, and reset sets that field back to null.
 */
package com.cyvetec.comic.tv;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class ComicDetailListAdapter$ImageViewHolder$$ViewInjector<T extends ComicDetailListAdapter.ImageViewHolder>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source
    ) {
        target.mImage = finder.castView(finder.findRequiredView(source, R.id.comic_image, "field 'mImage'"), R.id.comic_image, "field 'mImage'");
    }

    @Override
    public void reset(T target) {
        target.mImage = null;
    }
}
