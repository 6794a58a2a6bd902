/*
 * Keeps the favourite marks in the search results in step with NotifyManager notifications of type
 * 5. onNotify reads a subscribe flag and a topic id from the first two arguments and passes them
 * to the fragment's adapter.
 */
package com.cyvetec.comic.ui.fragment;

import com.cyvetec.comic.manager.NotifyManager;

class SearchTopicNotifyListener implements NotifyManager.NotifyListener {

    final SearchTopicFragment fragment;

    SearchTopicNotifyListener(SearchTopicFragment fragment) {
        this.fragment = fragment;
    }

    // Notification type this listener handles
    @Override
    public int getNotifyType() {
        return 5;
    }

    @Override
    public void onNotify(Object... data) {
        // Fewer than two arguments are ignored. A first argument other than Integer 1 gives
        // subscribe false, and a non-Long second argument gives topic id -1; for example (1, 42L)
        // updates topic 42 with subscribe true.
        if (data != null && data.length >= 2) {
            boolean subscribe = false;
            if (data[0] instanceof Integer) {
                subscribe = ((Integer) data[0]).intValue() == 1;
            }

            long topicId = -1;
            if (data[1] instanceof Long) {
                topicId = ((Long) data[1]).longValue();
            }
            if (fragment.topicsAdapter != null) {
                fragment.topicsAdapter.updateFavouriteState(topicId, subscribe);
            }
        }
    }
}
