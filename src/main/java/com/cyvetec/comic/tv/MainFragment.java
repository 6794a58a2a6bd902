/*
 * Builds the TV home grid: one row of topic cards per category, with a side header list.
 * onActivityCreated sets up a placeholder row and listeners, then fetches categories behind a
 * spinner. bindCategories replaces the rows and stores each row's adapter by title in
 * adaptersByTitle, and addTopicsToCategory later fills a row by that title, either from the first
 * response or from a per-category request. Each filled row ends with a synthetic Topic that opens
 * the full category grid instead of a topic.
 */
package com.cyvetec.comic.tv;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v17.leanback.app.CustomBrowseFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.manager.ToastManager;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.SearchCategory;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.tv.widget.CommonCardPresenter;
import com.cyvetec.comic.tv.widget.SpinnerFragment;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainFragment extends CustomBrowseFragment {
    private static final String TAG = "KKMH" + MainFragment.class.getSimpleName();
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Maps a row title to its card adapter, so per-category responses, which only carry the title,
     * can find the row they belong to.
     */
    private Map<String, ArrayObjectAdapter> adaptersByTitle = new HashMap<>();
    private TopicCardPresenter cardPresenter;
    /**
     * Weakly holds the card last highlighted, so its colors can be reset on the next selection
     * without keeping a recycled view holder alive.
     */
    WeakReference<CommonCardPresenter.CommonCardViewHolder> focusedHolder;
    SpinnerFragment spinnerFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupUi();
        loadCategories();
    }

    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        // The search affordance, colored transparent, is repurposed: its click opens the history
        // grid (ComicGridActivity with type 1) rather than a search.
        setBadgeDrawable(getResources().getDrawable(R.drawable.tv_main_history_icon_normal));
        setSearchAffordanceColor(getResources().getColor(R.color.color_transparent));
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ComicGridActivity.class);
                intent.putExtra("title", "浏览历史");
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        setBrandColor(getResources().getColor(R.color.tv_side_bar_background));
        BackgroundManager backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
        backgroundManager.setColor(getResources().getColor(R.color.tv_default_background));

        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        cardPresenter = new TopicCardPresenter();

        // A single empty row with id 0 shows until categories arrive; bindCategories clears it.
        HeaderItem header = new HeaderItem(0L, "全部");
        ArrayObjectAdapter all = new ArrayObjectAdapter(cardPresenter);
        rowsAdapter.add(new ListRow(header, all));

        setAdapter(rowsAdapter);

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Topic) {
                    Topic topic = (Topic) item;
                    // The trailing synthetic card opens the whole category as a grid (type 0), and
                    // a negative tag opens nothing. A tag of 0, used for the category filled from
                    // the first response, still passes the check.
                    if (topic.mIsLastItem) {
                        if (topic.mCategoryTag >= 0) {
                            Intent intent = new Intent(getActivity(), ComicGridActivity.class);
                            intent.putExtra("title", topic.mCategoryTitle);
                            intent.putExtra("cate_tag", topic.mCategoryTag);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                        intent.putExtra("topic_id", topic.getId());
                        intent.putExtra("topic_vertical_cover", topic.getVerticalImageUrl());
                        startActivity(intent);
                    }
                }
            }
        });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Un-highlight the previous card first, then highlight the new one; when the new
                // item has no card view holder, nothing stays highlighted.
                if (focusedHolder != null && focusedHolder.get() != null) {
                    focusedHolder.get().updateColors(false);
                    focusedHolder.clear();
                }
                if (itemViewHolder != null && itemViewHolder instanceof CommonCardPresenter.CommonCardViewHolder) {
                    CommonCardPresenter.CommonCardViewHolder cardVH = (CommonCardPresenter.CommonCardViewHolder) itemViewHolder;
                    cardVH.updateColors(true);
                    focusedHolder = new WeakReference<CommonCardPresenter.CommonCardViewHolder>(cardVH);
                }
            }
        });
    }

    /**
     * Appends a view-all Topic carrying the category tag and title to the given list, which is
     * modified, then replaces that row's contents with the list. If no adapter is stored under the
     * title, the topics are dropped without error. For example, three topics for tag 7 become four
     * cards, and the fourth opens the tag 7 grid.
     */
    final void addTopicsToCategory(int categoryTag, String categoryTitle, List<Topic> topics) {
        Topic viewAll = new Topic();
        viewAll.mIsLastItem = true;
        viewAll.mCategoryTag = categoryTag;
        viewAll.mCategoryTitle = categoryTitle;

        topics.add(viewAll);

        ArrayObjectAdapter categoryAdapter = adaptersByTitle.get(categoryTitle);
        if (categoryAdapter != null) {
            categoryAdapter.clear();
            categoryAdapter.addAll(0, topics);
        }
    }

    private void loadCategories() {
        spinnerFragment = new SpinnerFragment();
        FragmentManager fragmentManager = getFragmentManager();
        // Added before the request starts; whichever callback runs removes it once the response is
        // handled.
        fragmentManager.beginTransaction().add(R.id.fragment, spinnerFragment).commit();

        KKMHApp.getRestClient().getSearchCategories(0, 0, 20, "", new Callback<SearchCategoryResponse>() {
            @Override
            public void failure(RetrofitError error) {
                // A screen left before the answer has no fragment manager any more.
                if (!isAdded()) {
                    return;
                }
                // commitAllowingStateLoss is used because the response may arrive after the
                // activity saved its state, when a plain commit would throw.
                getFragmentManager().beginTransaction().remove(spinnerFragment).commitAllowingStateLoss();

                ToastManager.getInstance().show("网络请求错误，请重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void success(SearchCategoryResponse searchCategoryResponse, Response response) {
                if (!isAdded()) {
                    return;
                }
                getFragmentManager().beginTransaction().remove(spinnerFragment).commitAllowingStateLoss();

                // Rows are bound only when showModelError returns false; otherwise the placeholder
                // row stays.
                if (!RetrofitErrorUtil.showModelError(getActivity(), searchCategoryResponse)) {
                    bindCategories(searchCategoryResponse);
                }
            }
        });
    }

    private void bindCategories(SearchCategoryResponse result) {
        List<SearchCategory> categories = result.getSearchCategory();
        // An empty or missing category list keeps the placeholder row rather than leaving the
        // screen blank.
        if (categories == null || categories.isEmpty()) {
            return;
        }

        rowsAdapter.clear();

        //categories
        for (int i = 0; i < categories.size(); i++) {
            SearchCategory category = categories.get(i);
            String titleStr = category.getTitle();
            // One category title is replaced before it is used as a key, and setTitle writes it
            // back, so the title later passed to addTopicsToCategory matches the key in
            // adaptersByTitle.
            if (TextUtils.equals("百合", titleStr)) {
                titleStr = "她她";
                category.setTitle(titleStr);
            }
            ArrayObjectAdapter categoryAdapter = new ArrayObjectAdapter(cardPresenter);
            adaptersByTitle.put(titleStr, categoryAdapter);

            // Header ids follow the category order: the first category gets 0, the second 1, and
            // so on.
            HeaderItem header = new HeaderItem(i, titleStr);
            rowsAdapter.add(new ListRow(header, categoryAdapter));

            // For categories with tags 0 and 5, row 0 is filled at once from this response, while
            // row 1 waits for its own request; rows fill in whatever order their responses return.
            if (category.getTag_id() == 0) {//tag_id 为 0 时，直接取返回结果中的 topics
                addTopicsToCategory(category.getTag_id(), category.getTitle(), result.getTopics());
            } else {//根据 tag_id 拉取 topic 数据
                loadCategoryTopics(category.getTag_id(), category.getTitle());
            }
        }
    }

    private void loadCategoryTopics(final int categoryTag, final String categoryTitle) {
        KKMHApp.getRestClient().getCategoryTopics(categoryTag, 0, 20, "", new Callback<SearchCategoryResponse>() {
            @Override
            public void failure(RetrofitError error) {
                ToastManager.getInstance().show("分类" + categoryTitle + "请求失败，请重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void success(SearchCategoryResponse searchCategoryResponse, Response response) {
                if (!RetrofitErrorUtil.showModelError(getActivity(), searchCategoryResponse)) {
                    addTopicsToCategory(categoryTag, categoryTitle, searchCategoryResponse.getTopics());
                }
            }
        });
    }

    public boolean shouldConfirmExit() {
        // Asks for confirmation whenever the header state is anything other than HEADERS_ENABLED,
        // or the header list is currently shown; Back falls through to the default handling only
        // when headers are enabled but hidden.
        return getHeadersState() != HEADERS_ENABLED || isShowingHeaders();
    }
}
