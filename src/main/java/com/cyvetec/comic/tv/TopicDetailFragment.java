/*
 * Shows one topic's title, author, description, cover and comic list, and opens a comic from it
 * while recording reading history. The topic id and cover URL come from the hosting activity's
 * intent in onActivityCreated. loadTopic then fetches the detail through the REST client and fills
 * the views, the adapter and comicBrief. onStart calls loadHistory each time, and a stored record
 * found there replaces comicBrief as the target of the action button. saveHistory writes a record
 * on every list item click, and on every action button click before ComicDetailActivity starts.
 */
package com.cyvetec.comic.tv;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.manager.ToastManager;
import com.cyvetec.comic.rest.model.ComicBrief;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.tv.widget.DownloadDialog;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopicDetailFragment extends Fragment implements View.OnClickListener {

    private long topicId;

    @InjectView(R.id.topic_cover)
    ImageView mTopicCover;
    @InjectView(R.id.topic_title)
    TextView mTopicTitle;
    @InjectView(R.id.topic_author)
    TextView mTopicAuthor;
    @InjectView(R.id.topic_desc)
    TextView mTopicDesc;

    @InjectView(R.id.action_button)
    Button mActionButton;
    @InjectView(R.id.action_extra)
    TextView mActionExtra;

    @InjectView(R.id.comic_list)
    RecyclerView mComicList;
    @InjectView(R.id.progress_bar)
    ProgressBar mProgress;

    TopicDetailComicListAdapter adapter;

    Handler handler;

    String topicTitle;
    String topicCover;

    ComicBrief comicBrief = null;

    TopicHistoryModel history = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created during onCreate on the main thread, so loadHistory can post its result back here
        // before touching the views or history.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_topic_detail, container, false);
        ButterKnife.inject(this, view);
        mActionButton.setOnClickListener(this);
        // Stays unclickable until renderTopic succeeds, so a failed or skipped load leaves the
        // button inert.
        mActionButton.setClickable(false);
        mActionExtra.setOnClickListener(this);

        adapter = new TopicDetailComicListAdapter(getActivity());
        adapter.setOnItemClickListener(new TopicDetailComicListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ComicBrief comic) {
                saveHistory(comic.getId(), comic.getTitle());
            }
        });

        mComicList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mComicList.setHasFixedSize(true);
        mComicList.setAdapter(adapter);

        // Hidden again in both the success and the failure callbacks of loadTopic; when no topic
        // id is given it stays visible.
        mProgress.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing extra yields -1, which skips loading; zero still passes the check below.
        topicId = getActivity().getIntent().getLongExtra("topic_id", -1);
        topicCover = getActivity().getIntent().getStringExtra("topic_vertical_cover");

        if (topicId >= 0) {
            loadTopic();
        }
    }

    private void loadTopic() {
        KKMHApp.getRestClient().getTopicDetail(topicId, 1, "", new Callback<TopicDetail>() {
            @Override
            public void success(TopicDetail model, Response response) {
                renderTopic(model, response);
            }

            void renderTopic(TopicDetail model, Response response) {
                mProgress.setVisibility(View.GONE);

                // Rendering happens only when showModelError returns false; otherwise the views
                // stay empty and the button stays unclickable.
                if (!RetrofitErrorUtil.showModelError(getActivity(), model)) {

                    topicTitle = model.getTitle();

                    // With no comics comicBrief stays null, and the action button then does
                    // nothing unless history exists.
                    if (model.getComics_count() > 0) {
                        comicBrief = model.getComics().get(0);
                    }

                    mTopicTitle.setText(topicTitle);
                    mTopicAuthor.setText(model.getUser().getNickname());
                    mTopicDesc.setText(model.getDescription());

                    // The cover comes from the intent extra, not from the fetched model, and is
                    // skipped when that extra is null or empty.
                    if (!TextUtils.isEmpty(topicCover)) {
                        Picasso.with(KKMHApp.getInstance())
                                .load(topicCover)
                                .fit()
                                .centerCrop()
                                .placeholder(R.drawable.tv_comic_vertical_cover_ph)
                                .into(mTopicCover);
                    }

                    adapter.setTopicDetail(model);
                    mActionButton.setClickable(true);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                mProgress.setVisibility(View.GONE);
                ToastManager.getInstance().show("请求失败了，请稍后重试。", Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadHistory() {
        TopicHistoryModel.loadById(topicId, new OnResultCallback<TopicHistoryModel>() {
            @Override
            public void onResult(final TopicHistoryModel model) {
                // A null result changes nothing, so any history set earlier is kept.
                if (model != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            history = model;
                            mActionButton.setText("继续阅读");
                            ToastManager.getInstance().show("继续阅读："+model.description, Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from ComicDetailActivity picks up the record onClick
        // just saved and relabels the button.
        loadHistory();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_button:

                long comicId = 0l;
                String comicTitle = "";

                // Stored history takes precedence over the topic's first comic. saveHistory keeps
                // the comic id in createdAt and the comic title in description, so they are read
                // back from those fields. For example, a record saved for comic 42 yields comicId
                // 42 here.
                if (history != null) {
                    comicId = history.createdAt;
                    comicTitle = history.description;
                } else {
                    if (comicBrief == null) return;

                    comicId = comicBrief.getId();
                    comicTitle = comicBrief.getTitle();
                }

                // Saved before the launch so the record points at the comic being opened and gets
                // a fresh updatedAt.
                saveHistory(comicId, comicTitle);

                Intent i = new Intent(getActivity(), ComicDetailActivity.class);
                i.putExtra("comic_id", comicId);

                startActivity(i);

                break;
            case R.id.action_extra:

                MobclickAgent.onEvent(getActivity(), "topic_detail_app_download");

                DownloadDialog dialog = new DownloadDialog();
                // Only the second button gets a label, and with no listener given it falls back to
                // dismissing the dialog.
                dialog.setButtons(null, "好了", null, null);
                dialog.show(getFragmentManager(), "download_phone_version_dialog");

                break;

        }
    }

    /**
     * Builds one history record per call and saves it with no callback. topicTitle is set only in
     * renderTopic, so a call made before the topic loads stores a null title.
     */
    final void saveHistory(long comicId, String comicTitle) {
        TopicHistoryModel m = new TopicHistoryModel();
        m.topicId = topicId;
        m.title = topicTitle;
        m.coverImageUrl = topicCover;
        m.createdAt = comicId;
        m.description = comicTitle;
        m.updatedAt = System.currentTimeMillis();

        TopicHistoryModel.save(m, null);
    }

}
