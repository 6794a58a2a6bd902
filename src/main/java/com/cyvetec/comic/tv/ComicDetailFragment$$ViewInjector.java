/*
 * Binds and unbinds a ComicDetailFragment's list view: inject looks up the required comic_list
 * view in the given source and stores it in mComicList, and reset sets that field back to null.
 */
package com.cyvetec.comic.tv;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class ComicDetailFragment$$ViewInjector<T extends ComicDetailFragment>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source
    ) {
        target.mComicList = finder.castView(finder.findRequiredView(source, R.id.comic_list, "field 'mComicList'"), R.id.comic_list, "field 'mComicList'");
    }

    @Override
    public void reset(T target) {
        target.mComicList = null;
    }
}
