/*
 * Fragment that inflates a layout holding one ObservableRecyclerView, gives it a vertical
 * LinearLayoutManager, attaches scrollCallbacks and fills it from createAdapter. Callbacks set
 * with setScrollCallbacks must be in place before onCreateView, because they are read only there.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.cyvetec.comic.R;

public abstract class AbstractObservableRecycleViewFragment extends Fragment {
    @InjectView(R.id.recyclerView)
    public ObservableRecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Read only in onCreateView. Changing or clearing it later does not change what the
     * RecyclerView already holds.
     */
    public ObservableScrollViewCallbacks scrollCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_observable_scroll, container, false);
        ButterKnife.inject(this, view);
        // The layout manager must be set before the adapter is attached in the lines below.
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setScrollViewCallbacks(scrollCallbacks);
        mRecyclerView.setAdapter(createAdapter());
        return view;
    }

    public void setScrollCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.scrollCallbacks = callbacks;
    }

    /**
     * Only nulls the field. A view that already exists keeps the callbacks it was given, and only
     * views created after this call get none.
     */
    public void clearScrollCallbacks(){
        this.scrollCallbacks = null;
    }


    public abstract RecyclerView.Adapter createAdapter();
}
