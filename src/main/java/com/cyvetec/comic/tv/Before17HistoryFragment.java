/*
 * Shows the user's reading history as a five-column grid under a full-width title header, fetched
 * a page at a time from TopicHistoryModel. onActivityCreated configures the grid, the key and
 * scroll listeners and GridAdapter, then requests page 1. requestPage posts each result through
 * the handler to onPageLoaded, which replaces or extends both the fragment's topics list and the
 * adapter's own copy. When scrolling stops, the scroll listener recomputes currentRow and
 * totalRows and asks for the next page near the end. The shared fields page, loading and noMore
 * keep requests from overlapping or repeating, and onCreate must run first because the callback
 * posts to handler.
 */
package com.cyvetec.comic.tv;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.manager.ToastManager;
import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.util.LogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Before17HistoryFragment extends Fragment {
    static final String logTag = "KKMH" + Before17HistoryFragment.class.getSimpleName();
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    /**
     * Every history entry loaded so far, used to count rows; the adapter keeps a separate list
     * that must receive the same additions.
     */
    List<Object> topics;
    private GridAdapter adapter;
    private String title;
    Handler handler;
    /**
     * Number of the next page to request; it advances only after a page comes back non-empty.
     */
    int page = 1;
    /**
     * True from the moment a request is sent until its result is handled on the handler's thread.
     */
    boolean loading = false;
    /**
     * Set once a page after the first comes back empty; shouldLoadMore then never asks again.
     */
    boolean noMore = false;
    /**
     * Once focus has been handed to the first card, the key listener stops consuming keys.
     */
    boolean focusMoved = false;
    /**
     * Row counts cover the cards only (five per row, header excluded); -1 means unknown or empty.
     */
    int totalRows = -1;
    int currentRow = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_before_17_grid, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.grid_list);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's "title" extra becomes the header text passed to the adapter.
        title = getActivity().getIntent().getStringExtra("title");
        // Created on the thread running onCreate, so the runnables posted in requestPage run on
        // that thread.
        handler = new Handler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutManager = new GridLayoutManager(getActivity(), 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Position 0 is the header and spans all five columns; every card takes one
                // column.
                return i == 0 ? 5 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemDecoration());
        // Until focusMoved is set, any D-pad press is consumed and moves focus to the child at
        // index 1. getChildAt counts attached child views, not adapter positions, so index 1 is
        // the first card while the header is still laid out.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = true;

                if (!focusMoved && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // 只要有方向键按下，就把焦点给标题后的第一个child
                            View firstChild = recyclerView.getChildAt(1);
                            if (firstChild != null) {
                                firstChild.requestFocus();
                                focusMoved = true;
                            } else {
                                // No card has been laid out yet, so the key is passed on and
                                // focusMoved stays false; the next press tries again.
                                handled = false;
                            }
                            break;
                        default:
                            handled = false;
                    }
                } else {
                    handled = false;
                }

                return handled;
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Row positions are recomputed only when scrolling stops and no page is in flight.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!loading) {
                        if (layoutManager != null) {
                            // The adapter position includes the header at 0, so cards start at
                            // position 1.
                            int position = layoutManager.findLastVisibleItemPosition();
                            if (topics == null || topics.isEmpty()) {
                                totalRows = currentRow = -1;
                            } else {
                                LogUtil.log(logTag, "position = " + position);
                                // For example, a last visible position of 12 gives 11/5+1 = 3;
                                // positions 1 to 5 are row 1.
                                currentRow = (position - 1) / 5 + 1;
                                // For example, 20 topics gives 19/5+1 = 4.
                                totalRows = (topics.size() - 1) / 5 + 1;
                                LogUtil.log(logTag, "total row : " + totalRows + ", current Row : " + currentRow);
                            }
                        }

                        // With 20 topics (4 rows), this loads once row 3 or 4 is visible, that is,
                        // once the last visible position is 11 or higher.
                        if (shouldLoadMore()) {

                            LogUtil.log(logTag, "should load new.");
                            loadMoreIfIdle();
                        }
                    }
                }
            }
        });

        adapter = new GridAdapter();
        recyclerView.setAdapter(adapter);

        // The first page is requested as soon as the adapter is attached.
        requestPage();
    }

    private void requestPage() {
        loading = true;
        // The result is handled through handler.post, so the flags and adapter updates happen on
        // the handler's thread. page is read when the runnable runs and is incremented only after
        // onPageLoaded.
        TopicHistoryModel.loadPage(page, new OnResultCallback<List<TopicHistory>>() {
            @Override
            public void onResult(final List<TopicHistory> data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // A null result is treated like an empty page. On page 1 it shows the "you
                        // haven't read any comics" toast; on later pages it sets noMore. loading
                        // is cleared in every case.
                        if (data != null && !data.isEmpty()) {
                            onPageLoaded(data, page);
                            page++;
                        } else if (page == 1) {
                            ToastManager.getInstance().show("您还没有看过漫画哦～～", Toast.LENGTH_LONG);
                        } else {
                            noMore = true;
                        }
                    }
                });
            }
        });
    }

    /**
     * Page 1, or no list yet, rebuilds the list and gives the adapter a full data set with the
     * title. Later pages are added to topics, and a separate list of just the new entries goes to
     * appendData.
     */
    final void onPageLoaded(List<TopicHistory> data, int page) {
        if (page == 1 || topics == null) {
            topics = new ArrayList<Object>();
            topics.addAll(data);
            adapter.setData(topics, title);
        } else {
            topics.addAll(data);
            List<Object> items = new ArrayList<Object>();
            items.addAll(data);
            adapter.appendData(items);
        }
    }

    /**
     * Both row counts must be known (above 0). The visible row must be the last or the
     * second-to-last; for example, with totalRows 4, currentRow must be 3 or 4.
     */
    final boolean shouldLoadMore() {
        return !noMore && currentRow > 0 && totalRows > 0 && currentRow >= totalRows - 1;
    }

    /**
     * Skips the request while one is still pending, so a second idle scroll does not fetch the
     * same page twice.
     */
    final void loadMoreIfIdle() {
        if (!loading) {
            requestPage();
        }
    }

    /**
     * Either shows a short "loading next page, please wait" toast while a request is pending, or
     * shows "that's all" once noMore is set and the last row is visible; otherwise it shows
     * nothing.
     */
    public void showLoadHint() {
        if (loading) {
            ToastManager.getInstance().show("正在加载下一页数据，请稍等", Toast.LENGTH_SHORT);
        } else if (noMore && currentRow > 0 && currentRow == totalRows) {
            ToastManager.getInstance().show("全在这里啦！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Adapter position 0 is the header (view type 0), and position p from 1 on shows items[p-1].
     * The count is therefore the item count plus one.
     */
    public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Object> items;

        private String headerTitle;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Stays null only for a view type other than 0 or 1, which getItemViewType never
            // returns.
            RecyclerView.ViewHolder viewHolder = null;
            View itemView;

            switch (viewType) {
                case 0:
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.tv_before_17_sub_grid_header, viewGroup, false);
                    viewHolder = new GridHeaderViewHolder(itemView);
                    break;
                case 1:
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.tv_before_17_sub_cardview, viewGroup, false);
                    viewHolder = new GridItemViewHolder(itemView);
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Subtracting 1 skips the header, so position 1 binds items[0].
            if (viewHolder instanceof GridItemViewHolder) {
                ((GridItemViewHolder) viewHolder).bind(items.get(position - 1));
            }

            if (viewHolder instanceof GridHeaderViewHolder) {
                ((GridHeaderViewHolder) viewHolder).bindTitle(headerTitle);
            }
        }

        @Override
        public int getItemCount() {
            // Before any data arrives the count is 0, so the header itself is not shown until the
            // first page loads.
            return this.items != null ? items.size() + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        /**
         * Copies the given entries into a fresh list, so later changes to the caller's list do not
         * reach the adapter; the whole grid is then redrawn.
         */
        void setData(List<Object> items, String headerTitle) {
            this.items = new ArrayList<Object>();
            this.items.addAll(items);
            this.headerTitle = headerTitle;
            notifyDataSetChanged();
        }

        /**
         * A null argument is ignored. If setData was never called, it falls back to setData and
         * keeps the current header title.
         */
        void appendData(List<Object> items) {
            if (items != null) {
                if (this.items == null) {
                    setData(items, this.headerTitle);
                } else {
                    // Taken before adding, and it already counts the header, so it equals the
                    // position of the first new card. For example, 20 items give 21, and adding 10
                    // notifies the range 21 to 30.
                    int startPos = getItemCount();
                    this.items.addAll(items);
                    notifyItemRangeInserted(startPos, items.size());
                }
            }
        }

        class GridHeaderViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.header_title)
            TextView mTitle;

            GridHeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }

            void bindTitle(String title) {
                this.mTitle.setText(title);
            }
        }

        class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @InjectView(R.id.cover)
            ImageView mCover;
            @InjectView(R.id.title)
            TextView mTitle;
            @InjectView(R.id.content)
            TextView mContent;
            @InjectView(R.id.info_container)
            LinearLayout mContainer;

            GridItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
                // Focus swaps the card's colours: a focused card gets the color_K background with
                // black text, and an unfocused one gets color_J with white text.
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            mContainer.setBackgroundColor(getResources().getColor(R.color.color_K));
                            mTitle.setTextColor(getResources().getColor(R.color.black));
                            mContent.setTextColor(getResources().getColor(R.color.black));
                        } else {
                            mContainer.setBackgroundColor(getResources().getColor(R.color.color_J));
                            mTitle.setTextColor(getResources().getColor(R.color.white));
                            mContent.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                });
                itemView.setOnClickListener(this);
            }

            /**
             * Anything other than a TopicHistory is ignored. The description is shown after a
             * "read up to:" prefix.
             */
            void bind(Object item) {
                if (item instanceof TopicHistory) {
                    TopicHistory topic = (TopicHistory) item;
                    this.mTitle.setText(topic.title);
                    this.mContent.setText("看到："
                            + topic.description);

                    if (!TextUtils.isEmpty(topic.coverImageUrl)) {

                        // Scales the cover to fill the ImageView with a centre crop, showing the
                        // placeholder while it loads.
                        Picasso.with(KKMHApp.getInstance())
                                .load(topic.coverImageUrl)
                                .fit()
                                .centerCrop()
                                .placeholder(R.drawable.tv_comic_vertical_cover_ph)
                                .into(this.mCover);
                    } else {
                        // Cancels any pending load for this recycled ImageView so an earlier
                        // item's cover cannot arrive later, then shows the placeholder.
                        Picasso.with(KKMHApp.getInstance()).cancelRequest(this.mCover);
                        this.mCover.setImageResource(R.drawable.tv_comic_vertical_cover_ph);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                // click is on Grid Item so we need to offset 1,
                // get real item
                int pos = getAdapterPosition() - 1;
                Object item = items.get(pos);
                if (item instanceof TopicHistory) {
                    TopicHistory topicHistory = (TopicHistory) item;
                    // Opens TopicDetailActivity, passing the topic id and cover URL as extras.
                    Intent detailIntent = new Intent(getActivity(), TopicDetailActivity.class);
                    detailIntent.putExtra("topic_id", topicHistory.topicId);
                    detailIntent.putExtra("topic_vertical_cover", topicHistory.coverImageUrl);
                    startActivity(detailIntent);
                }
            }
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Read from resources when the decoration is created in onActivityCreated, so the fragment
         * must be attached by then.
         */
        private int spacing = getResources().getDimensionPixelSize(R.dimen.dimens_15dp);

        SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                // 除了position == 0， 全部加上底边距和左右边距
                outRect.bottom = spacing;
                // Half the spacing on each side adds up to one full spacing between neighbouring
                // cards.
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
    }
}
