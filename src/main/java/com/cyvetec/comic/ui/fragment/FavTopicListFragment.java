/*
 * Builds the list of followed topics by walking every page of the followed-topics timeline and
 * collecting the topic of each comic, skipping topics already collected, then hands the finished
 * list to TopicListAdapter. refreshTopics starts a walk, and loadTopics chains one request per
 * page from its own success callback, so the list is shown only after the last page arrives. A
 * generation counter throws away replies from a walk that a newer refresh has replaced. Signed-out
 * users get the empty view without any request.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.API.FavTimelineResponse;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.adapter.TopicListAdapter;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The "专题" page of "我的关注": the followed topics. The REST client reaches them through the
 * followed-topics timeline (getFavTimeline: the newest comics of the followed topics), so every
 * page of it is read and each topic listed once, newest update first. A tap opens the topic.
 */
public class FavTopicListFragment extends Fragment {

    MultiSwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;
    View mEmptyLayout;
    TopicListAdapter adapter;
    List<Topic> topics = new ArrayList<Topic>();
    /**
     * Each refreshTopics increments this. A callback whose captured value differs belongs to an
     * older walk and is dropped.
     */
    int loadGeneration;

    public static FavTopicListFragment newInstance() {
        return new FavTopicListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fav_topic_list, container, false);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        mEmptyLayout = root.findViewById(R.id.empty_layout);
        ((TextView) root.findViewById(R.id.empty_text)).setText(R.string.no_fav_topic);
        mEmptyLayout.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TopicListAdapter(getActivity(), null);
        mRecyclerView.setAdapter(adapter);
        // Both the list and the empty view accept the pull gesture, so the user can refresh even
        // while the list is hidden.
        mSwipeRefreshLayout.setSwipeableChildren(R.id.recyclerView, R.id.empty_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTopics();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshTopics();
    }

    final void refreshTopics() {
        loadGeneration++;
        // A fresh list, so topics from an earlier walk are not carried into this one.
        topics = new ArrayList<Topic>();
        if (UserUtil.isLoggedIn(getActivity())) {
            loadTopics(0);
        } else {
            showTopics();
        }
    }

    /**
     * Reads the timeline page at since and goes on with the next until the cursor ends.
     */
    final void loadTopics(int since) {
        final int generation = loadGeneration;
        KKMHApp.getRestClient().getFavTimeline(since, "", new Callback<FavTimelineResponse>() {
            @Override
            public void success(FavTimelineResponse timeline, Response response) {
                // Drops stale replies and replies that arrive after the activity is gone or
                // finishing, before any view is touched.
                if (generation != loadGeneration || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A null or error-model reply ends the walk and only stops the spinner; the topics
                // gathered so far are not handed to the adapter.
                if (timeline == null || RetrofitErrorUtil.showModelError(getActivity(), timeline)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                for (Comic comic : timeline.getComicList()) {
                    // The first comic seen for a topic decides where that topic sits. For example,
                    // comics from topics A, B, A give the list [A, B].
                    if (comic.getTopic() != null && indexOf(comic.getTopic().getId()) < 0) {
                        topics.add(comic.getTopic());
                    }
                }
                // A since of 0 or less means there is no further page; any positive value is the
                // cursor for the next request.
                if (timeline.getSince() > 0) {
                    loadTopics(timeline.getSince());
                } else {
                    showTopics();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (generation != loadGeneration || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                RetrofitErrorUtil.showRetrofitError(getActivity(), error);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A linear scan, so collecting n distinct topics takes up to about n*n/2 id comparisons.
     */
    private int indexOf(long topicId) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getId() == topicId) {
                return i;
            }
        }
        return -1;
    }

    private void showTopics() {
        // The list and the empty view are toggled as a pair, so exactly one of them is visible
        // after each load.
        mRecyclerView.setVisibility(topics.isEmpty() ? View.GONE : View.VISIBLE);
        mEmptyLayout.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setTopics(topics);
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
