/*
 * Shows a five-column paged grid of either category topics (type 0) or reading history (type 1),
 * chosen by intent extras. onActivityCreated reads type and cate_tag, builds the adapter and
 * listeners, then loads the first page. Selecting a card highlights it, works out the current and
 * total row from the local items list, and calls loadMore once the selection is on the
 * second-to-last row or lower. The loading, reachedEnd, since and page fields hold the paging
 * state for both loaders. Clicking either kind of item opens TopicDetailActivity with its topic id
 * and cover.
 */
package com.cyvetec.comic.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v17.leanback.app.CustomVerticalGridFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.manager.ToastManager;
import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.tv.widget.CommonCardPresenter;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ComicGridFragment extends CustomVerticalGridFragment {
    static final String TAG = "KKMHTV"+ComicGridFragment.class.getSimpleName();

    /**
     * The number of topics asked for in each category request.
     */
    static final int PAGE_SIZE = 20;
    /**
     * -1 when the intent has no type extra; then no adapter is built and nothing loads.
     */
    private int type;
    /**
     * A negative value, including a missing cate_tag extra, stops loadTopics from sending any
     * request.
     */
    private int categoryTag;

    private ArrayObjectAdapter adapter;
    /**
     * Held weakly so the highlighted card holder can be released along with its view.
     */
    WeakReference<CommonCardPresenter.CommonCardViewHolder> selectedHolder;

    /**
     * Holds the same items as adapter, in the same order; indexOf on it gives the selected
     * position used for row math.
     */
    List<Object> items;
    /**
     * Created in onCreate, so posts made through it run on the thread that created the fragment,
     * where the list is updated.
     */
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BackgroundManager bm = BackgroundManager.getInstance(getActivity());
        bm.attach(getActivity().getWindow());
        bm.setColor(getResources().getColor(R.color.tv_default_background));

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        // The row math in the selection listener divides by 5, so it must match this column count.
        gridPresenter.setNumberOfColumns(5);
        setGridPresenter(gridPresenter);

        handler = new Handler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        type = getActivity().getIntent().getIntExtra("type", -1);
        categoryTag = getActivity().getIntent().getIntExtra("cate_tag", -1);

        initContent();
        loadInitial();
    }


    /**
     * Set while a request is in flight, so loadMore does not start another one.
     */
    boolean loading = false;
    boolean reachedEnd = false;
    /**
     * Topic paging cursor: 0 asks for the first page, and a returned -1 marks the end.
     */
    int since = 0;
    /**
     * History page number, starting at 1 and raised after each non-empty page.
     */
    int page = 1;
    /**
     * Both rows are 1-based and stay -1 while the item list is empty.
     */
    int totalRows = -1;
    int currentRow = -1;

    private void initContent() {
        final String title = getActivity().getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // Any other type leaves adapter null, so setAdapter receives null.
        switch (type) {
            case 0:
                adapter = new ArrayObjectAdapter(new TopicCardPresenter());
                break;

            case 1:
                adapter = new ArrayObjectAdapter(new HistoryCardPresenter());
                break;

            default:
                break;
        }

        setAdapter(adapter);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                          RowPresenter.ViewHolder rowViewHolder, Row row) {

                // Stays null for any other item kind, so that click is ignored.
                Intent intent = null;
                if (item instanceof Topic) {
                    Topic topic = (Topic) item;

                    intent = new Intent(getActivity(), TopicDetailActivity.class);
                    intent.putExtra("topic_id", topic.getId());
                    intent.putExtra("topic_vertical_cover", topic.getVerticalImageUrl());
                } else if (item instanceof TopicHistory) {
                    TopicHistory history = (TopicHistory) item;

                    intent = new Intent(getActivity(), TopicDetailActivity.class);
                    intent.putExtra("topic_id", history.topicId);
                    intent.putExtra("topic_vertical_cover", history.coverImageUrl);
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Removes the highlight from the card selected before, if its holder is still
                // reachable.
                if (selectedHolder !=null && selectedHolder.get()!=null) {
                    selectedHolder.get().updateColors(false);
                    selectedHolder.clear();
                }

                if (itemViewHolder !=null && itemViewHolder instanceof CommonCardPresenter.CommonCardViewHolder) {
                    CommonCardPresenter.CommonCardViewHolder holder = (CommonCardPresenter.CommonCardViewHolder)itemViewHolder;
                    holder.updateColors(true);
                    selectedHolder = new WeakReference<>(holder);
                }

                if (items !=null && !items.isEmpty()) {
                    LogUtil.debug(TAG, "position = "+items.indexOf(item));

                    // Worked example: with 23 items and index 17 selected, currentRow = 1 + 17/5 =
                    // 4 and totalRows = 1 + 22/5 = 5, so shouldLoadMore is true; index 12 gives
                    // row 3, so it is false. An item not in the list gives -1, and -1/5 = 0, so it
                    // counts as row 1.
                    int current = items.indexOf(item);
                    currentRow = 1 + current / 5;
                    totalRows = 1 + (items.size() - 1) / 5;

                    LogUtil.debug(TAG, "total row : "+totalRows+", current Row : "+currentRow);


                } else {
                    currentRow = -1;
                    totalRows = -1;
                }

                if (shouldLoadMore()) {
                    LogUtil.debug(TAG, "should load new.");

                    loadMore();
                }

            }
        });
    }

    /**
     * True when more data may exist and the selection is on the second-to-last row or below; the
     * row values must be positive, so an empty list never asks for more.
     */
    final boolean shouldLoadMore() {
        return !reachedEnd && currentRow > 0 && totalRows > 0 && currentRow >= totalRows - 1;
    }

    private void loadInitial() {
        switch (type) {
            case 0:
                loadTopics();
                break;
            case 1:
                loadHistory();
                break;

            default:
                break;
        }
    }

    /**
     * Ignored while a request is running; uses the same loaders as the first load, and they
     * continue from since or page.
     */
    final void loadMore() {
        if (!loading) {
            switch (type) {
                case 0:
                    loadTopics();
                    break;
                case 1:
                    loadHistory();
                    break;

                default:
                    break;
            }
        }
    }

    private void loadTopics() {
        if (categoryTag>=0) {
            // Set before the request and cleared in both callbacks, so loadMore stays blocked
            // until an answer arrives.
            loading = true;

            KKMHApp.getRestClient().getCategoryTopics(categoryTag,
                    since, PAGE_SIZE, "", new Callback<SearchCategoryResponse>() {
                        @Override
                        public void success(SearchCategoryResponse searchCategoryResponse, Response response) {
                            onSearchResult(searchCategoryResponse, response);
                        }

                        public void onSearchResult(SearchCategoryResponse searchCategoryResponse, Response response) {
                            if (!RetrofitErrorUtil.showModelError(getActivity(), searchCategoryResponse)) {
                                // The since passed is the one used for this request, so a since of
                                // 0 replaces the list and any other value appends to it.
                                appendTopics(searchCategoryResponse.getTopics(), since);

                                // The cursor comes from the response; -1 stops any further paging.
                                since = searchCategoryResponse.getSince();
                                if (since ==-1) {
                                    reachedEnd = true;
                                }
                            }
                            // Cleared even after a model error, so a later selection can try the
                            // same page again.
                            loading = false;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastManager.getInstance().show("请求失败，请重试", Toast.LENGTH_SHORT);
                            loading = false;
                        }
                    });
        }
    }

    /**
     * Starts a new list when this is the first page (since 0) or no list exists yet. Adding at
     * items.size() keeps adapter and items in step.
     */
    final void appendTopics(List<Topic> topics, int since) {
        if (since == 0 || items ==null) {
            items = new ArrayList<>();
            adapter.clear();
        }

        adapter.addAll(items.size(), topics);
        items.addAll(topics);
    }

    private void loadHistory() {
        loading = true;

        // The callback thread is not controlled here, so the result is posted through handler
        // before any fields or the adapter change.
        TopicHistoryModel.loadPage(page, new OnResultCallback<List<TopicHistory>>() {
            @Override
            public void onResult(final List<TopicHistory> historyList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;

                        // ui thread
                        if (historyList!=null && !historyList.isEmpty()) {
                            appendHistory(historyList, page);
                            page++;
                        } else {
                            // An empty first page only shows a "no history" toast and leaves
                            // reachedEnd false; an empty later page marks the end.
                            if (page == 1) {
                                ToastManager.getInstance().show("您还没有看过漫画哦～～", Toast.LENGTH_LONG);
                            } else {
                                reachedEnd = true;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Page 1 or a missing list starts a new list; other pages are appended in order to both
     * adapter and items.
     */
    final void appendHistory(List<TopicHistory> histories, int page) {
        if (page == 1 || items ==null) {
            items = new ArrayList<>();
            adapter.clear();
        }

        adapter.addAll(items.size(), histories);
        items.addAll(histories);
    }

    /**
     * While a page is loading it asks the user to wait. Once the end has been reached and the
     * selection is on the last row, it says everything is shown. Otherwise it does nothing.
     */
    public void showBottomHint() {
        if (loading) {
            ToastManager.getInstance().show("正在加载下一页数据，请稍等", Toast.LENGTH_SHORT);
        } else if (reachedEnd && currentRow>0 && currentRow == totalRows) {
            ToastManager.getInstance().show("全在这里啦！", Toast.LENGTH_SHORT);
        }
    }
}
