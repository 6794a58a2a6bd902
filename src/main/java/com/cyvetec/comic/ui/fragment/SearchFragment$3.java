package com.cyvetec.comic.ui.fragment;

import android.support.v4.view.ViewPager;

/**
 * Pager listener whose callbacks are all empty, so page changes run no code here.
 */
class SearchFragment$3 implements ViewPager.OnPageChangeListener {
    final SearchFragment fragment;

    SearchFragment$3(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
