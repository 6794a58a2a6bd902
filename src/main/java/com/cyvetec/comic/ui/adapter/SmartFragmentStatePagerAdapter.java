/*
 * Abstract FragmentStatePagerAdapter that only passes the FragmentManager to its superclass;
 * subclasses supply getItem and getCount.
 */
package com.cyvetec.comic.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter base of the app's pagers.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
