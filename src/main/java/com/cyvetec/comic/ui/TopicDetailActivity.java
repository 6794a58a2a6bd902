package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.ui.adapter.TopicDetailListAdapter;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UserUtil;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A topic: cover, title, author, description and its comics (extra topic_id). The topic can be
 * favourited (NotifyManager type 5 tells the other screens) and the comic order reversed.
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mCover;
    private TextView mTitle;
    private TextView mAuthor;
    private TextView mDescription;
    private TextView mFavButton;
    private TextView mSortButton;
    private TextView mToolbarTitle;
    private TopicDetailListAdapter mAdapter;
    private long mTopicId;
    private TopicDetail mTopicDetail;
    private boolean mFavourite;
    private boolean mReversed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        mCover = (ImageView) findViewById(R.id.topic_cover);
        mTitle = (TextView) findViewById(R.id.topic_title);
        mAuthor = (TextView) findViewById(R.id.topic_author);
        mDescription = (TextView) findViewById(R.id.topic_description);
        mFavButton = (TextView) findViewById(R.id.topic_fav);
        mSortButton = (TextView) findViewById(R.id.topic_sort);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_center_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TopicDetailListAdapter(this);
        recyclerView.setAdapter(mAdapter);

        mFavButton.setOnClickListener(this);
        mSortButton.setOnClickListener(this);
        mAuthor.setOnClickListener(this);
        findViewById(R.id.nav_icon).setOnClickListener(this);

        mTopicId = getIntent().getLongExtra("topic_id", -1);
        loadTopic();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_icon:
                finish();
                break;
            case R.id.topic_fav:
                favouriteTopic();
                break;
            case R.id.topic_sort:
                mReversed = !mReversed;
                mSortButton.setText(mReversed ? R.string.topic_sort_asc : R.string.topic_sort_desc);
                mAdapter.reverse();
                break;
            case R.id.topic_author:
                if (mTopicDetail != null && mTopicDetail.getUser() != null) {
                    CommonUtil.openAuthorPage(this, mTopicDetail.getUser());
                }
                break;
        }
    }

    private void loadTopic() {
        if (mTopicId < 0) {
            return;
        }
        KKMHApp.getRestClient().getTopicDetail(mTopicId, 1, "", new Callback<TopicDetail>() {
            @Override
            public void success(TopicDetail model, Response response) {
                if (isFinishing()) return;
                if (model != null && !RetrofitErrorUtil.showModelError(TopicDetailActivity.this, model)) {
                    bindTopic(model);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) return;
                RetrofitErrorUtil.showRetrofitError(TopicDetailActivity.this, error);
            }
        });
    }

    private void bindTopic(TopicDetail model) {
        mTopicDetail = model;
        mTitle.setText(model.getTitle());
        mToolbarTitle.setText(model.getTitle());
        mAuthor.setText(model.getUser() == null ? "" : model.getUser().getNickname());
        mFavourite = model.is_favourite();
        mFavButton.setText(mFavourite ? R.string.topic_favourited : R.string.topic_favourite);
        mDescription.setText(model.getDescription());
        if (!TextUtils.isEmpty(model.getCover_image_url())) {
            Picasso.with(this).load(model.getCover_image_url()).placeholder(R.drawable.ic_common_placeholder_l).into(mCover);
        }
        mReversed = false;
        mSortButton.setText(R.string.topic_sort_desc);
        mAdapter.setComics(model.getComics());
    }

    /**
     * The REST client offers favouriting only, so a favourited topic keeps its state here.
     */
    final void favouriteTopic() {
        if (mFavourite || !UserUtil.checkLoggedIn(this)) {
            return;
        }
        mFavButton.setEnabled(false);
        KKMHApp.getRestClient().favouriteTopic(mTopicId, "", new Callback<EmptyDataResponse>() {
            @Override
            public void success(EmptyDataResponse model, Response response) {
                if (isFinishing()) return;
                mFavButton.setEnabled(true);
                if (!RetrofitErrorUtil.showModelError(TopicDetailActivity.this, model)) {
                    mFavourite = true;
                    mFavButton.setText(R.string.topic_favourited);
                    Toast.makeText(TopicDetailActivity.this, R.string.collection_success, Toast.LENGTH_SHORT).show();
                    NotifyManager.getInstance().dispatch(5, 1, mTopicId);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) return;
                mFavButton.setEnabled(true);
                RetrofitErrorUtil.showRetrofitError(TopicDetailActivity.this, error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        KKPushUtil.openFromPush(this, getIntent());
        super.onDestroy();
    }
}
