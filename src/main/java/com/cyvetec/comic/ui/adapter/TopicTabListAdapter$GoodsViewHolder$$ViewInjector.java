/*
 * Fills GoodsViewHolder's four view fields from required ids in the source and clears them in
 * reset. Unlike most holders here, it does not extend the ItemLineHolder injector, so it binds its
 * own divider as topLine.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$GoodsViewHolder$$ViewInjector<T extends TopicTabListAdapter.GoodsViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.recyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
        target.sectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.section_title, "field 'sectionTitle'"), R.id.section_title, "field 'sectionTitle'");
        // sectionMore and topLine take the found View directly, without castView, so no type check
        // is made on these two fields.
        target.sectionMore = finder.findRequiredView(source, R.id.section_more, "field 'sectionMore'");
        // This is the same item_line id that the ItemLineHolder injector binds as itemLine.
        target.topLine = finder.findRequiredView(source, R.id.item_line, "field 'topLine'");
    }

    @Override public void reset(T target) {
        target.recyclerView = null;
        target.sectionTitle = null;
        target.sectionMore = null;
        target.topLine = null;
    }
}
