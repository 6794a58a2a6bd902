/*
 * Handles pull-to-refresh for SearchTopicFragment by reloading the first page of results for the
 * hosting SearchActivity's current keyword. With an empty keyword it only stops the spinner, and
 * with any other host activity it does nothing.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.cyvetec.comic.ui.SearchActivity;

class SearchTopicRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
    final SearchTopicFragment fragment;

    SearchTopicRefreshListener(SearchTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof SearchActivity) {
            String keyword = ((SearchActivity) activity).getSearchKeyword();
            // There is nothing to search, so the spinner started by the gesture is turned off
            // here.
            if (TextUtils.isEmpty(keyword)) {
                fragment.mSwipeRefreshLayout.setRefreshing(false);
            } else {
                fragment.loadTopics(0, keyword);
            }
        }
    }
}
