/*
 * Binds a TopicRankByWeekHolder: itemLine through the base injector, then recyclerView, the
 * section-more view, a week layout and the section title. The order here differs from the other
 * section holders, with mSectionMore bound before mSectionTitle.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$TopicRankByWeekHolder$$ViewInjector<T extends TopicTabListAdapter.TopicRankByWeekHolder> extends TopicTabListAdapter$ItemLineHolder$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);
        target.recyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
        target.mSectionMore = finder.castView((View) finder.findRequiredView(source, R.id.section_more, "field 'mSectionMore'"), R.id.section_more, "field 'mSectionMore'");
        // mWeekLayout takes the week_rank_section_more id, which is distinct from section_more, so
        // the layout needs both ids.
        target.mWeekLayout = finder.castView((View) finder.findRequiredView(source, R.id.week_rank_section_more, "field 'mWeekLayout'"), R.id.week_rank_section_more, "field 'mWeekLayout'");
        target.mSectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.section_title, "field 'mSectionTitle'"), R.id.section_title, "field 'mSectionTitle'");
    }

    /**
     * reset clears itemLine through the base, then the four fields from inject.
     */
    @Override public void reset(T target) {
        super.reset(target);
        target.recyclerView = null;
        target.mSectionMore = null;
        target.mWeekLayout = null;
        target.mSectionTitle = null;
    }
}
