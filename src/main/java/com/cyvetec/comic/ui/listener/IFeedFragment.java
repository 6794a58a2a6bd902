/*
 * Contract for a feed page that a host drives: it pushes a toolbar, feed data, login and follow
 * state, comment counts and header scroll changes into the page, asks it to refresh, and tells it
 * when it is selected or hidden.
 */
package com.cyvetec.comic.ui.listener;

import android.support.v7.widget.Toolbar;

import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.ui.fragment.AbstractHeaderScrollFragment;

public interface IFeedFragment {

    public void setCommentCount(long topicId, boolean notify);

    public void setToolbar(Toolbar toolbar);

    public void bindFeed(Feed feed);

    void onHeaderScrollStateChanged(AbstractHeaderScrollFragment.HeaderScrollState headerScrollState);

    void setLoggedIn(boolean loggedIn);

    void setFollowState(long userId, boolean following);

    void refreshData();

    void onPageSelected();

    CharSequence getTitle();

    void onPageHidden();
}
