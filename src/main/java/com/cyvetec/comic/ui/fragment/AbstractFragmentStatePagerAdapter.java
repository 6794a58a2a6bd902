/*
 * PagerAdapter that creates page fragments lazily through createFragment and keeps them in a list
 * indexed by position. Adds and removes are collected in one FragmentTransaction, opened by the
 * first instantiateItem or destroyItem and committed in finishUpdate. setPrimaryItem turns the
 * menu and user-visible hint on for the current page and off for the page it replaces.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class AbstractFragmentStatePagerAdapter extends PagerAdapter {

    private FragmentTransaction currentTransaction = null;
    private final FragmentManager fragmentManager;
    /**
     * Index is the page position; entries are null for pages that were never created or were
     * destroyed.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    
    /**
     * Page that has its menu and user-visible hint turned on; null until ViewPager first calls
     * setPrimaryItem.
     */
    private Fragment currentPrimaryFragment = null;

    public AbstractFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached fragment is returned as is, with no transaction started.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = createFragment(position);
        // Pads the list with nulls so set(position) is in range; for position 3 on a list of size
        // 1, three nulls are added and the size becomes 4.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem makes the current page visible later.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Clears the slot so a later instantiateItem at this position builds a fresh fragment.
        fragments.set(position, null);
        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryFragment) {
            if (currentPrimaryFragment != null) {
                currentPrimaryFragment.setMenuVisibility(false);
                currentPrimaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // commitAllowingStateLoss also commits after the host has saved its state, and
        // executePendingTransactions applies the adds and removes at once rather than on a later
        // pass.
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only when the fragment's root view is that view.
        return ((Fragment) object).getView() == view;
    }

    public abstract Fragment createFragment(int position);
}
