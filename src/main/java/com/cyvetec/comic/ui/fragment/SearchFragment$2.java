package com.cyvetec.comic.ui.fragment;

import android.support.v4.app.FragmentActivity;

import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.ui.SearchActivity;
import com.cyvetec.comic.ui.adapter.SearchHistoryAdapter;

import java.util.List;

/**
 * Search history rows: a deleted row or a cleared list is written back to the stored history, a
 * picked row is searched again through the activity.
 */
class SearchFragment$2 implements SearchHistoryAdapter.SearchHistoryChangeListener {
    final SearchFragment fragment;

    SearchFragment$2(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHistoryChanged() {
        FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof SearchActivity)) {
            return;
        }
        // The adapter edits the activity's list in place, so that list is what remains.
        List<String> history = ((SearchActivity) activity).getSearchHistory();
        SearchHistoryModel.clear();
        if (history != null) {
            for (String keyword : history) {
                SearchHistoryModel model = new SearchHistoryModel();
                model.setSearchContent(keyword);
                SearchHistoryModel.save(model);
            }
        }
        fragment.refreshHistory(true);
    }

    @Override
    public void onHistoryItemSelected(String item) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof SearchActivity) {
            ((SearchActivity) activity).search(item);
        }
    }
}
