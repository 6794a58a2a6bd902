/*
 * Shows the topics of one category in a five-column grid, fetched with the REST client's
 * searchCategory call 20 at a time. onCreate reads the category from the "cate_tag" extra,
 * attaches GridAdapter and calls loadTopics. A successful response goes through handleResponse to
 * appendTopics, which hands the activity's list to the adapter. The response's since value becomes
 * the cursor for the next request, and -1 marks the category as finished.
 */
package com.cyvetec.comic.tv;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.manager.ToastManager;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.tv.widget.UmengTrackActivity;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Before17TestActivity extends UmengTrackActivity {

    @InjectView(R.id.grid_list)
    RecyclerView mGridList;
    /**
     * Stays -1 when the "cate_tag" extra is absent, and loadTopics then sends nothing.
     */
    private int category;
    private int type;

    /**
     * Cursor for the next request: 0 asks for the first batch, and the server's returned value is
     * stored here after each success.
     */
    int since = 0;
    boolean loading = false;
    boolean finished = false;

    private List<Object> topics;
    private GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_before_17_grid);
        ButterKnife.inject(this);

        this.type = getIntent().getIntExtra("type", -1);
        this.category = getIntent().getIntExtra("cate_tag", -1);

        this.mGridList.setLayoutManager(new GridLayoutManager(this, 5));
        this.mGridList.setHasFixedSize(true);

        adapter = new GridAdapter();
        this.mGridList.setAdapter(adapter);

        loadTopics();
    }

    private void loadTopics() {

        // A negative category skips the request entirely, leaving loading false.
        if (category >= 0) {
            loading = true;
            // Asks for 20 topics starting at the current since cursor.
            KKMHApp.getRestClient().searchCategory(category, since, 20, "", new Callback<SearchCategoryResponse>() {
                @Override
                public void success(SearchCategoryResponse data, Response response) {
                    handleResponse(data, response);
                }

                public void handleResponse(SearchCategoryResponse data, Response response) {
                    if (RetrofitErrorUtil.showModelError(Before17TestActivity.this, data))
                        return; // 有错直接退出
                    List<Topic> topics = data.getTopics();

                    // Passes since before it is updated, so a since of 0 marks the first batch and
                    // the list is replaced rather than extended.
                    appendTopics(topics, since);

                    int nextSince = data.getSince();
                    since = nextSince;
                    // -1 from the server means no more topics, so finished is set.
                    if (since == -1) {
                        finished = true;
                    }

                    loading = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    // Shows a "request failed, please retry" toast and clears loading so the
                    // request can be sent again.
                    ToastManager.getInstance().show("请求失败，请重试", Toast.LENGTH_SHORT);
                    loading = false;
                }
            });
        }

    }

    /**
     * Starts a new list on the first batch or when none exists, then appends. The adapter receives
     * this same list object, not a copy, and redraws the whole grid.
     */
    final void appendTopics(List<Topic> items, int since) {
        if (since == 0 || topics == null) {
            this.topics = new ArrayList<Object>();
        }

        this.topics.addAll(items);
        this.adapter.setItems(topics);
    }


    public class GridAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Object> items;

        public class GridViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.cover)
            ImageView mCover;
            @InjectView(R.id.title)
            TextView mTitle;
            @InjectView(R.id.content)
            TextView mContent;

            public GridViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }

            /**
             * Non-Topic items are ignored. The cover goes through Picasso with a placeholder, and
             * the second line shows the topic user's nickname.
             */
            public void bind(Object item) {
                if (item instanceof Topic) {
                    Topic topic = (Topic) item;
                    Picasso.with(KKMHApp.getInstance())
                            .load(topic.getVerticalImageUrl())
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.tv_comic_vertical_cover_ph)
                            .into(this.mCover);

                    this.mTitle.setText(topic.getTitle());
                    this.mContent.setText(topic.getUser().getNickname());
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.tv_before_17_sub_cardview, viewGroup, false);
            return new GridViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof GridViewHolder) {
                ((GridViewHolder) viewHolder).bind(items.get(i));
            }
        }

        @Override
        public int getItemCount() {
            return this.items != null ? items.size() : 0;
        }

        /**
         * Keeps a reference to the given list, so the adapter reads whatever the activity's topics
         * list holds.
         */
        public void setItems(List<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
