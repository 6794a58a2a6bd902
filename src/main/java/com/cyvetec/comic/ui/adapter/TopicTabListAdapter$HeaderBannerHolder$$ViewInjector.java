package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

/**
 * Every id is required. A layout lacking cyvetec_viewpager or indicator fails at inject, and the
 * error names the quoted field.
 */
public class TopicTabListAdapter$HeaderBannerHolder$$ViewInjector<T extends TopicTabListAdapter.HeaderBannerHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mViewPager = finder.castView((View) finder.findRequiredView(source, R.id.cyvetec_viewpager, "field 'mViewPager'"), R.id.cyvetec_viewpager, "field 'mViewPager'");
        target.mIndicator = finder.castView((View) finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'"), R.id.indicator, "field 'mIndicator'");
    }

    @Override public void reset(T target) {
        target.mViewPager = null;
        target.mIndicator = null;
    }
}
