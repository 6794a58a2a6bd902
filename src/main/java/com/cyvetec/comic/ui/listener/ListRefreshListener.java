package com.cyvetec.comic.ui.listener;

/**
 * Asks the host to load the next page, starting at the given offset.
 */
public interface ListRefreshListener {

    public void loadMore(int offset);
}
