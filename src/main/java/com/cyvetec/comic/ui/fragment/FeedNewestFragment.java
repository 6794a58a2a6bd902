package com.cyvetec.comic.ui.fragment;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.FeedTaskManager;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.util.UIUtil;

import retrofit.Callback;

/**
 * "最新" page of the recommended feeds: the same list as the hottest page, newest feeds first.
 */
public class FeedNewestFragment extends FeedHottestFragment {

    /**
     * Tells how a feed published from the feed tab went; a published feed heads this list.
     */
    private FeedTaskManager.TaskListener taskListener = new FeedTaskManager.TaskListener() {
        @Override
        public void onResult(String key, boolean result, String content) {
            UIUtil.showToast(getActivity(), content);
            if (result) {
                refreshData();
            }
        }
    };

    public static FeedNewestFragment newInstance() {
        return new FeedNewestFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        FeedTaskManager.getInstance().addListener(taskListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        FeedTaskManager.getInstance().removeListener(taskListener);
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
        return UIUtil.getString(R.string.feed_newest);
    }
}
