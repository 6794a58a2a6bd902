package com.cyvetec.library.ui;

/**
 * Told when a tab of CommonTabLayout or SlidingTabLayout becomes the current one, and when the
 * current tab is tapped again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
