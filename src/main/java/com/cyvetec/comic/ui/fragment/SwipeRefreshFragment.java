/*
 * Base fragment that inflates a swipe-refresh layout holding a list and an empty-state text, and
 * keeps the three views in protected fields for subclasses. onCreateView looks the views up by id
 * and starts with the spinner off. setRefreshing can be called at any time, because it ignores
 * calls made while the refresh layout is still null.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.R;

public class SwipeRefreshFragment extends Fragment {
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.swipe_refresh_recycler_layout, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_widget);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        emptyView = (TextView) root.findViewById(R.id.recycler_empty);
        // Starts the layout in the non-refreshing state; any later spinner change goes through
        // setRefreshing.
        setRefreshing(false);
        return root;
    }

    public void setRefreshing(boolean isLoading) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(isLoading);
        }
    }
}
