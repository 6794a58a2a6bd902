package com.cyvetec.comic.ui.fragment;

class SearchFragment$1 implements Runnable {
    final SearchFragment fragment;

    SearchFragment$1(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs once, queued from initTabs after the pager is bound.
     */
    @Override
    public void run() {
        this.fragment.mTab.refreshTabs();
    }
}
