/*
 * Asks each subclass for a Priority once in onCreate and exposes it through getPriority, which
 * returns null until onCreate has run. The other lifecycle overrides only call super.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private Priority priority;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        priority = createPriority();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public Priority getPriority() {
        return priority;
    }

    /**
     * Called from onCreate each time it runs, and the result is stored as returned, null included.
     */
    public abstract Priority createPriority();

    public enum Priority {
        HIGH,
        LOW,
    }
}
