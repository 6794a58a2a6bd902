/*
 * Shows an author's intro and topic list in an observable RecyclerView, or a text empty view when
 * there is nothing to show or the load failed. The host passes data in through bindUser and the
 * header height through setHeaderPadding. bindUser keeps its arguments, so a call that arrives
 * before onCreateView is applied once the views exist.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.adapter.AuthorAdapter;
import com.cyvetec.comic.util.Utility;

import java.util.List;

public class AuthorInfoFragment extends AbstractObservableRecycleViewFragment {
	
	private ObservableRecyclerView recyclerView;
	private AuthorAdapter adapter;
	private LinearLayoutManager layoutManager;
	private TextView emptyView;
	/** The last bindUser arguments, bound again when the view is (re)built after they came. */
	private User boundUser;
	private boolean boundError;
	
	public static AuthorInfoFragment newInstance() {
        return new AuthorInfoFragment();
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.author_info_fragment, container, false);
		recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recycler_view);
		// scrollCallbacks is the inherited listener that the host sets through setScrollCallbacks;
		// attaching it here lets this list's scrolling move the host's header.
		recyclerView.setScrollViewCallbacks(scrollCallbacks);
		emptyView = (TextView) view.findViewById(R.id.recycler_empty);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		createAdapter();
		recyclerView.setAdapter(adapter);
		// Replays the last bindUser call. The initial state, with no user and no error, needs no
		// replay.
		if (boundUser != null || boundError) {
			bindUser(boundUser, boundError);
		}
		return view;
	}
	
	@Override
	public RecyclerView.Adapter createAdapter() {
		adapter = new AuthorAdapter(getActivity());
		return adapter;
	}
	
	/**
	 * Gives the adapter a minimum height and the empty view a top padding of the header height, so
	 * both start below the host's header; the float is truncated for the padding.
	 */
	public void setHeaderPadding(float height) {
		if (adapter != null) {
			adapter.setMinHeight(height);
		}
		if (emptyView != null) {
			emptyView.setPadding(0, (int) height, 0, 0);
		}
	}
	
	public boolean isAtTop() {
		// Counts positions 0 to 2 as being at the top, and returns false before the views exist.
		return layoutManager != null && layoutManager.findFirstVisibleItemPosition() <= 2;
	}
	
	public void scrollToTop() {
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
		}
	}
	
	public void bindUser(User user, boolean error) {
		boundUser = user;
		boundError = error;
		// A null user, or one with neither an intro nor topics, falls through to the empty view,
		// where error chooses the failure text over the empty-profile text.
		if (user == null) {
			showEmptyState(error);
		} else {
			String intro = user.getIntro();
			List<Topic> topics = user.getTopics();

			if (TextUtils.isEmpty(intro) && Utility.isEmpty(topics)) {
				showEmptyState(error);
			} else {
				// The null checks let this run before onCreateView; in that case the stored fields
				// carry the data into the later replay.
				if (adapter != null) {
					adapter.setTopics(user.getTopics());
					adapter.setSummary(intro);
					adapter.notifyDataSetChanged();
				}
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}
			
		}
	}
	
	private void showEmptyState(boolean error) {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			if (error) {
				emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_content_empty, 0, 0);
				emptyView.setText(R.string.load_failure);
				
			} else {
				emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_feed_empty_user, 0, 0);
				emptyView.setText(R.string.user_info_empty);
			}
		}
	}
	
	/**
	 * Empties the list without touching the empty view or the stored bound user.
	 */
	public void refreshAdapter() {
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	} 
}
