/*
 * Shows a paged list of topics from one of two server calls: the category call when a numeric tag
 * was passed, otherwise the topic search on the title string. onCreate reads the extras, wires the
 * list, and starts the first load with loadTopics(true); scrolling near the end calls
 * loadTopics(false) again. Both calls store the next cursor in mSince and hand the page to
 * showTopics, which replaces or appends the adapter rows and toggles the empty text. mLoading is
 * shared by every request, so only one page is ever in flight. Tapping favourite on a row goes
 * through favouriteTopic, which marks the row only after the server accepts.
 */
package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.API.TopicListResponse;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.adapter.TopicListAdapter;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UserUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A list of topics. topic_list_search_type 4: search results for topic_list_search_str.
 * Type 0: a Find section; a numeric topic_list_type_action is its category tag, otherwise the
 * section title (topic_list_search_str) is searched. Pages of 20 load as the list nears its end.
 */
public class TopicListActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;

    private TopicListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView mEmptyText;
    private int mSearchType;
    private String mSearchStr;
    /**
     * Stays -1 unless the type is 0 and the action is all digits (e.g. "12" gives 12); while -1,
     * loadTopics uses the search call instead of the category call.
     */
    private int mTagId = -1;
    /** Next offset (search) or since cursor (category); -1 when there is no more. */
    private int mSince;
    /**
     * Set when a request starts and cleared in every callback, so scroll events that arrive while
     * a page is loading are dropped.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        // With no extra the screen behaves as a search (type 4).
        mSearchType = getIntent().getIntExtra("topic_list_search_type", 4);
        mSearchStr = getIntent().getStringExtra("topic_list_search_str");
        String action = getIntent().getStringExtra("topic_list_type_action");
        // The empty check comes first, since parseInt would throw on an empty string.
        if (mSearchType == 0 && !TextUtils.isEmpty(action) && TextUtils.isDigitsOnly(action)) {
            mTagId = Integer.parseInt(action);
        }
        ((TextView) findViewById(R.id.toolbar_center_title)).setText(mSearchStr);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        findViewById(R.id.nav_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TopicListAdapter(this, new TopicListAdapter.TopicAttentionListener() {
            @Override
            public void onTopicAttention(Topic topic) {
                favouriteTopic(topic);
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Fires only on downward scrolls once one of the last three rows shows; with 20
                // rows, reaching position 17 triggers it. It fires on many scroll events, and
                // loadTopics drops the repeats.
                if (dy > 0 && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 3) {
                    loadTopics(false);
                }
            }
        });
        loadTopics(true);
    }

    final void loadTopics(final boolean refresh) {
        // A refresh ignores the end-of-list marker but still waits for a request already in
        // flight; a next-page load stops at -1.
        if (mLoading || (!refresh && mSince == -1)) {
            return;
        }
        // The value is captured in a final local so the callback computes the next offset from the
        // offset it actually asked for.
        final int since = refresh ? 0 : mSince;
        mLoading = true;
        if (mTagId >= 0) {
            // The category call returns its own cursor, which is stored as is, so the server
            // decides where the next page starts and when paging ends.
            KKMHApp.getRestClient().getCategoryTopics(mTagId, since, PAGE_SIZE, "", new Callback<SearchCategoryResponse>() {
                @Override
                public void success(SearchCategoryResponse model, Response response) {
                    mLoading = false;
                    // mLoading is cleared before the early return, so a model error or a closing
                    // screen does not block later loads.
                    if (isFinishing() || RetrofitErrorUtil.showModelError(TopicListActivity.this, model)) return;
                    mSince = model.getSince();
                    showTopics(refresh, model.getTopics());
                }

                @Override
                public void failure(RetrofitError error) {
                    mLoading = false;
                    if (isFinishing()) return;
                    RetrofitErrorUtil.showRetrofitError(TopicListActivity.this, error);
                }
            });
        } else {
            KKMHApp.getRestClient().searchTopics(mSearchStr == null ? "" : mSearchStr, since, PAGE_SIZE, new Callback<TopicListResponse>() {
                @Override
                public void success(TopicListResponse model, Response response) {
                    mLoading = false;
                    if (isFinishing() || RetrofitErrorUtil.showModelError(TopicListActivity.this, model)) return;
                    int count = model.getTopics() == null ? 0 : model.getTopics().size();
                    // A short page is the last one.
                    mSince = count < PAGE_SIZE ? -1 : since + count;
                    showTopics(refresh, model.getTopics());
                }

                @Override
                public void failure(RetrofitError error) {
                    mLoading = false;
                    if (isFinishing()) return;
                    RetrofitErrorUtil.showRetrofitError(TopicListActivity.this, error);
                }
            });
        }
    }

    private void showTopics(boolean refresh, java.util.List<Topic> topics) {
        if (refresh) {
            mAdapter.setTopics(topics);
        } else {
            mAdapter.addTopics(topics);
        }
        // Checked after the rows change, so the empty text shows only when refresh and append
        // together leave no rows.
        mEmptyText.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Favourites a topic; NotifyManager type 5 (1, topic id) tells the other screens.
     */
    final void favouriteTopic(final Topic topic) {
        // When the user is not logged in, nothing is sent and the row stays unchanged.
        if (!UserUtil.checkLoggedIn(this)) {
            return;
        }
        KKMHApp.getRestClient().favouriteTopic(topic.getId(), "", new Callback<EmptyDataResponse>() {
            @Override
            public void success(EmptyDataResponse model, Response response) {
                if (isFinishing() || RetrofitErrorUtil.showModelError(TopicListActivity.this, model)) return;
                Toast.makeText(TopicListActivity.this, R.string.collection_success, Toast.LENGTH_SHORT).show();
                // The row is marked favourite only after the server accepts, so a failure leaves
                // the list as it was.
                mAdapter.setTopicFavourite(topic.getId(), true);
                NotifyManager.getInstance().dispatch(5, 1, topic.getId());
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) return;
                RetrofitErrorUtil.showRetrofitError(TopicListActivity.this, error);
            }
        });
    }
}
