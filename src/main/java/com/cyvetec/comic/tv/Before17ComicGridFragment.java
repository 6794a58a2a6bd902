/*
 * Shows one comic category as a five-column TV grid with a full-width title header on top, loading
 * topics twenty at a time through the category search call. The category tag and header title come
 * from the hosting activity's intent. onActivityCreated sets up the layout, spacing, key and
 * scroll listeners and the adapter, then requests the first page. When scrolling stops, the last
 * visible row is compared with the row count, and the next page is requested near the end. The
 * since cursor and the loading and finished flags keep requests one at a time until the server
 * reports no more. Clicking a card opens that topic's detail screen.
 */
package com.cyvetec.comic.tv;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.manager.ToastManager;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Before17ComicGridFragment extends Fragment {
    final static String TAG = "KKMH" + Before17ComicGridFragment.class.getSimpleName();

    RecyclerView gridList;
    ProgressBar progressBar;

    private GridAdapter adapter;
    GridLayoutManager layoutManager;

    private String title;
    /**
     * Every topic loaded so far, in order; the adapter keeps its own copy, so both lists are
     * extended on each page.
     */
    List<Object> topics;

    private int cateTag;
    /**
     * Paging cursor sent with each request: 0 asks for the first page, and it is replaced by the
     * value the response returns.
     */
    int since = 0;

    boolean loading = false;
    boolean finished = false;
    /**
     * Set once the first D-pad press has pushed focus into the cards; after that the grid's key
     * listener lets every key pass through.
     */
    boolean focusMoved = false;

    /**
     * Both stay at -1 until a scroll stop with topics loaded computes them; shouldLoadMore treats
     * non-positive values as unknown.
     */
    int totalRows = -1;
    int currentRow = -1;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_before_17_grid, container, false);

        gridList = (RecyclerView) view.findViewById(R.id.grid_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The bar stays visible until a response or failure arrives, so with no valid category tag
        // it is never hidden.
        progressBar.setVisibility(View.VISIBLE);

        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getActivity().getIntent().getStringExtra("title");
        // A missing extra yields -1, which makes loadTopics skip the request entirely.
        cateTag = getActivity().getIntent().getIntExtra("cate_tag", -1);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layoutManager = new GridLayoutManager(getActivity(), 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                // Position 0 is the header and spans all five columns, so topic i sits at adapter
                // position i + 1 and each later row holds five cards.
                return position == 0 ? 5 : 1;
            }
        });

        gridList.setLayoutManager(layoutManager);
        gridList.setHasFixedSize(true);
        gridList.addItemDecoration(new SpacesItemDecoration());
        gridList.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (focusMoved || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:

                        // Index 1 is the second attached child view, which is the first card when
                        // the list sits at its top, since child 0 is then the header.
                        View item = gridList.getChildAt(1);
                        if (item != null) {
                            item.requestFocus();
                            focusMoved = true;
                        }
                        else {
                            // Returning false leaves the key to default handling when no card is
                            // attached yet.
                            return false;
                        }

                        return true;
                    default:
                        return false;
                }
            }
        });

        gridList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading) {

                    if (layoutManager != null) {
                        int position = layoutManager.findLastVisibleItemPosition();
                        if (topics == null || topics.isEmpty()) {
                            currentRow = -1;
                            totalRows = -1;
                        }
                        else {
                            // skip first item : that's the header.
                            LogUtil.debug(TAG, "position = " + position);
                            // With position 13 last visible: 13 - 1 = 12, so currentRow = 12 / 5 +
                            // 1 = 3.
                            position = position - 1;

                            currentRow = position / 5 + 1;
                            // For a full first page of 20 topics: (20 - 1) / 5 + 1 = 4 rows.
                            totalRows = (topics.size() - 1) / 5 + 1;

                            LogUtil.debug(TAG, "total row : " + totalRows + ", current Row : " + currentRow);
                        }
                    }

                    if (shouldLoadMore()) {
                        LogUtil.debug(TAG, "should load new.");
                        loadMore();
                    }
                }
            }
        });

        adapter = new GridAdapter();
        gridList.setAdapter(adapter);

        loadTopics();
    }

    /**
     * Only one request runs at a time: loading is raised here and lowered by both callbacks.
     */
    private void loadTopics() {
        if (cateTag >= 0) {
            loading = true;
            KKMHApp.getRestClient().searchCategory(cateTag, since, 20, "", new Callback<SearchCategoryResponse>() {
                @Override public void success(SearchCategoryResponse searchCategoryResponse, Response response) {
                    handleResponse(searchCategoryResponse, response);
                }

                public void handleResponse(SearchCategoryResponse searchTopicResp, Response response) {
                    progressBar.setVisibility(View.GONE);
                    if (!RetrofitErrorUtil.showModelError(getActivity(), searchTopicResp)) {
                        // showTopics receives the cursor used for this request before it is
                        // overwritten, so a since of 0 replaces the list and anything else
                        // appends.
                        showTopics(searchTopicResp.getTopics(), since);
                        since = searchTopicResp.getSince();
                        // A returned since of -1 marks the last page, and shouldLoadMore then
                        // stops further requests.
                        if (since == -1) {
                            finished = true;
                        }
                    }
                    // When showModelError reports a problem, the page is dropped and since is
                    // kept, so the same page is asked for again on the next trigger.
                    loading = false;
                }

                @Override public void failure(RetrofitError error) {
                    progressBar.setVisibility(View.GONE);
                    ToastManager.getInstance().show("请求失败，请重试", Toast.LENGTH_SHORT);
                    // Clearing the flag lets the next scroll stop near the end retry the same
                    // page.
                    loading = false;
                }
            });
        }
    }

    final void showTopics(List<Topic> data, int since) {
        if (since == 0 || topics == null) {
            topics = new ArrayList<>();
            topics.addAll(data);
            adapter.setData(topics, title);
        }
        else {
            topics.addAll(data);

            ArrayList<Object> list = new ArrayList<>();
            list.addAll(data);

            adapter.appendData(list);
        }
    }

    final boolean shouldLoadMore() {
        // True when the visible row is in the last two rows: with 20 topics totalRows is 4, so
        // currentRow 3 or 4 triggers a load.
        return !finished && currentRow > 0 && totalRows > 0 && (currentRow >= totalRows - 1);
    }

    final void loadMore() {
        if (!loading) {
            loadTopics();
        }
    }

    /**
     * Shows a toast while a page is loading, or, once the last page has arrived, a toast only when
     * the current row is the final one; otherwise it shows nothing.
     */
    public void showLoadHint() {
        if (loading) {
            ToastManager.getInstance().show("正在加载下一页数据，请稍等", Toast.LENGTH_SHORT);
        }
        else if (finished) {
            if (currentRow > 0 && currentRow == totalRows) {
                ToastManager.getInstance().show("全在这里啦！", Toast.LENGTH_SHORT);
            }
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpacesItemDecoration() {
            // Read in the constructor, so the decoration must be created while the fragment is
            // attached to its resources.
            spacing = getResources().getDimensionPixelSize(R.dimen.dimens_15dp);
        }

        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // The header gets no offsets. Each card gets the full spacing below and half of it on
            // each side, so neighbours end up one spacing apart, for example 22 + 22 = 44 px when
            // spacing is 45 px.
            if (itemPosition != 0) {
                outRect.bottom = spacing;
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
    }

    /**
     * Adapter positions are the header at 0 followed by items shifted by one. Items is only filled
     * through setData and appendData.
     */
    public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Object> items;
        private String headerTitle;

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_before_17_sub_grid_header, parent, false);
                    holder = new GridHeaderViewHolder(view);
                    break;

                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_before_17_sub_cardview, parent, false);
                    holder = new GridItemViewHolder(view);
                    break;
            }

            // Only view types 0 and 1 exist (see getItemViewType), so a holder is always created.
            return holder;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GridItemViewHolder) {
                ((GridItemViewHolder) holder).bind(items.get(position - 1));
            }

            if (holder instanceof GridHeaderViewHolder) {
                ((GridHeaderViewHolder) holder).setTitle(headerTitle);
            }
        }

        @Override public int getItemCount() {
            // With no data yet the count is 0, so even the header is not shown until the first
            // page arrives.
            return items != null ? items.size() + 1 : 0;
        }

        @Override public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        void setData(List<Object> data, String headerTitle) {
            // Copies the given list, so later changes to the caller's list do not reach the
            // adapter.
            items = new ArrayList<>();
            items.addAll(data);
            this.headerTitle = headerTitle;
            notifyDataSetChanged();
        }

        void appendData(List<Object> data) {
            if (data != null) {
                if (items == null) {
                    setData(data, headerTitle);
                }
                else {
                    // The count taken before adding includes the header, so it is the first new
                    // adapter position: with 20 items it is 21, and a further 20 items occupy
                    // positions 21 to 40.
                    int count = getItemCount();
                    items.addAll(data);
                    notifyItemRangeInserted(count, data.size());
                }
            }
        }

        class GridHeaderViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.header_title) TextView mTitle;

            GridHeaderViewHolder(View view) {
                super(view);
                ButterKnife.inject(this, view);
            }

            void setTitle(String title) {
                mTitle.setText(title);
            }
        }

        class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @InjectView(R.id.cover)             ImageView mCover;
            @InjectView(R.id.title)             TextView  mTitle;
            @InjectView(R.id.content)           TextView  mContent;
            @InjectView(R.id.info_container)    LinearLayout mContainer;

            GridItemViewHolder(View view) {
                super(view);
                ButterKnife.inject(this, view);

                // Swaps the info strip and text colours on focus, so the card selected by the
                // D-pad stands out.
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mContainer.setBackgroundColor(getResources().getColor(R.color.color_K));
                            mTitle.setTextColor(getResources().getColor(R.color.black));
                            mContent.setTextColor(getResources().getColor(R.color.black));
                        }
                        else {
                            mContainer.setBackgroundColor(getResources().getColor(R.color.color_J));
                            mTitle.setTextColor(getResources().getColor(R.color.white));
                            mContent.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                });

                view.setOnClickListener(this);
            }

            void bind(Object obj) {
                // Anything other than a Topic leaves the holder showing whatever it was last bound
                // to.
                if (obj instanceof Topic) {
                    Topic item = (Topic) obj;
                    Picasso.with(KKMHApp.getInstance()).load(item.getVerticalImageUrl()).fit()
                            .centerCrop().placeholder(R.drawable.tv_comic_vertical_cover_ph).into(mCover);
                    mTitle.setText(item.getTitle());
                    mContent.setText(item.getUser().getNickname());
                }
            }

            @Override public void onClick(View v) {
                // The adapter position minus the header slot gives the index into items, as in
                // onBindViewHolder.
                int position = getAdapterPosition() - 1;

                Object obj = items.get(position);
                if (obj instanceof Topic) {
                    Topic item = (Topic) obj;
                    // The detail screen receives the topic id and its vertical cover URL as
                    // extras.
                    Intent detail = new Intent(getActivity(), TopicDetailActivity.class);
                    detail.putExtra("topic_id", item.getId());
                    detail.putExtra("topic_vertical_cover", item.getVerticalImageUrl());
                    startActivity(detail);
                }
            }
        }
    }
}
