package com.cyvetec.comic.ui.fragment;

import com.cyvetec.library.ui.OnTabSelectListener;

/**
 * Selecting or reselecting a tab runs no code in this listener.
 */
class SearchFragment$4 implements OnTabSelectListener {
    final SearchFragment fragment;

    SearchFragment$4(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelect(int i) {
    }

    @Override
    public void onTabReselect(int i) {
    }
}
