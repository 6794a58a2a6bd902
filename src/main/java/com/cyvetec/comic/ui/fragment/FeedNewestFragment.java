package com.cyvetec.comic.ui.fragment;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.util.UIUtil;

import retrofit.Callback;

/**
 * "最新" page of the recommended feeds: the same list as the hottest page, newest feeds first.
 */
public class FeedNewestFragment extends FeedHottestFragment {

    public static FeedNewestFragment newInstance() {
        return new FeedNewestFragment();
    }

    @Override
    protected int getFeedType() {
        return 2;
    }

    @Override
    protected void requestFeeds(long since, Callback<FeedListResponse> callback) {
        KKMHApp.getRestClient().getNewFeeds(since, "", callback);
    }

    @Override
    public CharSequence getTitle() {
        return UIUtil.getString2(R.string.feed_newest);
    }
}
