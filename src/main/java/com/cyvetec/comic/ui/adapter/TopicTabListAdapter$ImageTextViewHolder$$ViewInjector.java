/*
 * Extends the ItemLineHolder injector, so an ImageTextViewHolder gets itemLine plus recyclerView,
 * a section title and a section-more view. Both inject and reset call the base first, so the
 * fields are filled and cleared together.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$ImageTextViewHolder$$ViewInjector<T extends TopicTabListAdapter.ImageTextViewHolder> extends TopicTabListAdapter$ItemLineHolder$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // If item_line is missing, the exception is raised here, and none of the three fields
        // below is assigned.
        super.inject(finder, target, source);
        target.recyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
        target.mSectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.section_title, "field 'mSectionTitle'"), R.id.section_title, "field 'mSectionTitle'");
        target.mSectionMore = finder.castView((View) finder.findRequiredView(source, R.id.section_more, "field 'mSectionMore'"), R.id.section_more, "field 'mSectionMore'");
    }

    @Override public void reset(T target) {
        // The base clears itemLine first, then this method nulls the three fields bound above.
        super.reset(target);
        target.recyclerView = null;
        target.mSectionTitle = null;
        target.mSectionMore = null;
    }
}
