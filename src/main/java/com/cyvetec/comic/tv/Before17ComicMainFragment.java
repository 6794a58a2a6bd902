/*
 * Shows a TV grid of comic categories: a header tile that opens the reading history, then one card
 * per category fetched from the REST client. onCreateView inflates the layout and shows the
 * progress bar. onActivityCreated then sets up a four-column grid, spacing, D-pad handling and the
 * adapter before starting the load. The asynchronous response hides the progress bar and either
 * reports an error or hands the category list to the adapter. Card clicks open the category grid
 * screen with that category's tag id and title.
 */
package com.cyvetec.comic.tv;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.manager.ToastManager;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.SearchCategory;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Before17ComicMainFragment extends Fragment {
    private static final String logTag = "KKMH" + Before17ComicMainFragment.class.getSimpleName();
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private GridLayoutManager gridLayoutManager;
    private GridAdapter gridAdapter;

    /**
     * Set once the first D-pad press has moved focus into the grid; after that the key listener
     * lets every key through unhandled.
     */
    boolean focusRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedState) {
        View contentView = inflator.inflate(R.layout.tv_fragment_before_17_grid, container, false);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.grid_list);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int viewType) {
                return viewType == 0 ? 4 : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemDecoration());
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only key-down events are taken, and only until focus has first been placed; the
                // matching key-up and all later presses fall through to default handling.
                if (!focusRequested && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Child index 1 is the first card after the header while the top of the
                        // list is laid out. If no such child exists yet, the press is left
                        // unhandled and focusRequested stays false, so the next press tries again.
                        View view = recyclerView.getChildAt(1);
                        if (view != null) {
                            view.requestFocus();
                            focusRequested = true;
                            handled = true;
                        }
                        break;
                    }
                }
                return handled;
            }
        });
        gridAdapter = new GridAdapter();
        recyclerView.setAdapter(gridAdapter);

        loadCategories();
    }

    private void loadCategories(){
        KKMHApp.getRestClient().getSearchCategories(new Callback<SearchCategoryResponse>() {
            @Override
            public void success(SearchCategoryResponse searchCategoryResponse, Response response) {
                handleResponse(searchCategoryResponse, response);
            }

            public void handleResponse(SearchCategoryResponse searchCategoryResponse, Response response) {
                // Both callback paths hide the progress bar shown in onCreateView, so it goes away
                // whether the request succeeds or fails.
                progressBar.setVisibility(View.GONE);
                // When showModelError returns true the response is treated as an error and the
                // grid is left unchanged.
                if (!RetrofitErrorUtil.showModelError(getActivity(), searchCategoryResponse)) {
                    showCategories(searchCategoryResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                // A transport failure only shows a short toast and leaves the adapter without
                // items, so the grid, header included, stays empty.
                ToastManager.getInstance().show("网络请求错误，请重试", Toast.LENGTH_SHORT);
            }
        });
    }

    final void showCategories(SearchCategoryResponse response) {
        gridAdapter.setCategories(response.getSearchCategory());
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Read from resources when the decoration is built, so it must be created while the
         * fragment is attached, as it is in onActivityCreated.
         */
        private int spacing = getResources().getDimensionPixelSize(R.dimen.dimens_30dp);

        SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Half the spacing on each side of every item adds up to one full gap between
            // neighbouring cards, e.g. 30 px spacing gives 15 px + 15 px. Every item except the
            // header at position 0 also gets a full gap below it.
            outRect.left = spacing/2;
            outRect.right = spacing/2;
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.bottom = spacing;
            }
        }
    }
    public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until setCategories runs, which makes getItemCount return 0, so not even the header
         * appears before data arrives. Index i here is adapter position i + 1.
         */
        private List<Object> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View root = null;
            switch (viewType) {
            case 0:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_before_17_main_grid_header, parent, false);
                viewHolder = new GridHeaderViewHolder(root);
                break;
            case 1:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_before_17_main_cardview, parent, false);
                viewHolder = new GridItemViewHolder(root);
                break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only cards bind data, shifted by one for the header: position 5 shows items.get(4).
            if (holder instanceof GridItemViewHolder) {
                ((GridItemViewHolder)holder).bind(items.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, so 8 categories give 9 positions.
            return items != null ? items.size() + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }


        void setCategories(List<SearchCategory> cat) {
            // A fresh list is built on every call and all rows are redrawn; a null argument makes
            // addAll throw NullPointerException.
            items = new ArrayList<Object>();
            items.addAll(cat);
            notifyDataSetChanged();
        }

        class GridHeaderViewHolder extends RecyclerView.ViewHolder {
            GridHeaderViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Before17ComicMainFragment.this.getActivity(), Before17HistoryActivity.class);
                        intent.putExtra("title", "阅读历史");
                        Before17ComicMainFragment.this.startActivity(intent);
                    }
                });
            }
        }

        class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @InjectView(R.id.cover)
            ImageView mCover;
            @InjectView(R.id.title)
            TextView mTitle;
            @InjectView(R.id.card_foreground)
            ImageView mForeground;
            @InjectView(R.id.container)
            View mContainer;

            GridItemViewHolder(View itemView) {
                super(itemView);
                // Injection fills the @InjectView fields, so it has to run before mTitle or the
                // others are used below.
                ButterKnife.inject(this, itemView);
                // Starts in the same unfocused title style that the focus listener restores when
                // focus leaves.
                mTitle.setBackgroundColor(getResources().getColor(R.color.tv_main_card_color_normal));
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focus, not click, drives the highlight. A focused card gets the selected
                        // colour on its container and title, black text and the foreground
                        // overlay. Losing focus reverts to a transparent container, the normal
                        // title colour, white text and a hidden overlay.
                        if (hasFocus) {
                            mContainer.setBackgroundColor(Before17ComicMainFragment.this.getResources().getColor(R.color.tv_main_card_color_selected));
                            mTitle.setBackgroundColor(Before17ComicMainFragment.this.getResources().getColor(R.color.tv_main_card_color_selected));
                            mForeground.setVisibility(View.VISIBLE);
                            mTitle.setTextColor(Before17ComicMainFragment.this.getResources().getColor(R.color.black));
                        } else {
                            mContainer.setBackgroundColor(Before17ComicMainFragment.this.getResources().getColor(R.color.color_transparent));
                            mTitle.setBackgroundColor(Before17ComicMainFragment.this.getResources().getColor(R.color.tv_main_card_color_normal));
                            mForeground.setVisibility(View.GONE);
                            mTitle.setTextColor(Before17ComicMainFragment.this.getResources().getColor(R.color.white));
                        }
                    }
                });
                itemView.setOnClickListener(this);
            }

            void bind(Object item) {
                if (item instanceof SearchCategory) {
                    SearchCategory searchCategory = (SearchCategory)item;
                    // fit() waits for mCover to be measured, then crops the vertical cover to fill
                    // it; the placeholder shows until the image loads.
                    Picasso.with(KKMHApp.getInstance())
                            .load(searchCategory.getVertical_image_url())
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.tv_comic_vertical_cover_ph)
                            .into(mCover);
                    //“百合”分类改以“她她”显示
                    if(TextUtils.equals("百合",searchCategory.getTitle())){
                        // The rename is written into the model object itself, so the title passed
                        // on click is already the replaced one.
                        searchCategory.setTitle("她她");
                    }
                    mTitle.setText(searchCategory.getTitle());
                }
            }

            @Override
            public void onClick(View v) {
                // Subtracting one maps the adapter position to an index in items.
                // getAdapterPosition returns -1 (NO_POSITION) while the holder has no current
                // position, which yields -2 and is skipped.
                int pos = getAdapterPosition() - 1;
                if (pos >= 0) {
                    SearchCategory category = (SearchCategory)items.get(pos);
                    Intent intent = new Intent(Before17ComicMainFragment.this.getActivity(), Before17ComicGridActivity.class);
                    intent.putExtra("cate_tag", category.getTag_id());
                    intent.putExtra("title", category.getTitle());
                    startActivity(intent);
                }
            }
        }
    }
}
