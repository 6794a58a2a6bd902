/*
 * Shows comic-topic search results for the keyword held by the hosting SearchActivity, with
 * pull-to-refresh, paging, empty and error states, and topic subscription. onCreateView binds the
 * views, configures the swipe layout and list adapter, and registers a notify listener. A load
 * starts when the fragment becomes visible, on a pull-to-refresh, or when the adapter asks for
 * more. loadTopics sends a paged search request whose callback replaces, appends to or empties the
 * list, and it also fills and sends a Search tracking event. The viewDestroyed flag, false only
 * between onCreateView and onDestroyView, keeps callbacks and delayed tasks from touching views
 * that no longer exist.
 */
package com.cyvetec.comic.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.TopicListResponse;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.ui.SearchActivity;
import com.cyvetec.comic.ui.adapter.SearchTopicsAdapter;
import com.cyvetec.comic.ui.adapter.TopicListAdapter;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.FavTopicModel;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.entity.SearchModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchTopicFragment extends Fragment {
    /**
     * Starts true so that nothing checking it runs before the first onCreateView; onCreateView
     * clears it as its last step and onDestroyView sets it again.
     */
    boolean viewDestroyed = true;
    /**
     * Created in initRecyclerView and read by SearchTopicNotifyListener in the same package, as
     * well as by the callbacks here.
     */
    SearchTopicsAdapter topicsAdapter;

    @InjectView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @InjectView(R.id.swipe_refresh_layout)
    MultiSwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.empty_layout)
    RelativeLayout mEmptyLayout;
    @InjectView(R.id.empty_img)
    TextView mEmptyImage;
    @InjectView(R.id.empty_text)
    TextView mEmptyText;

    /**
     * Both listeners are separate classes holding this fragment: the refresh one reloads page zero
     * and the notify one updates favourite states in the adapter.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SearchTopicRefreshListener(this);
    private NotifyManager.NotifyListener notifyListener = new SearchTopicNotifyListener(this);

    public static SearchTopicFragment newInstance() {
        return new SearchTopicFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_search_topic, container, false);

        // Fills the @InjectView fields through SearchTopicFragment$$ViewInjector; everything below
        // uses those fields, so this must come first.
        ButterKnife.inject(this, root);

        // Names both the list and the empty layout as swipeable children; loadTopics and
        // showEmptyState keep only one of the two visible at a time.
        mSwipeRefreshLayout.setSwipeableChildren(R.id.recyclerView, R.id.empty_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        // Enlarge the swipe layout's private touch slop via reflection
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mTouchSlop");
            f.setAccessible(true);
            f.set(mSwipeRefreshLayout, 150);
        } catch (NoSuchFieldException ne) {
            ne.printStackTrace();
        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
        }
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        mEmptyLayout.setVisibility(View.GONE);

        // The handler is created only here, so setUserVisibleHint does nothing before the first
        // view exists.
        handler = new Handler();

        initRecyclerView();

        // Paired with removeListener in onDestroyView, so the listener is registered once per view
        // lifetime.
        NotifyManager.getInstance().addListener(notifyListener);

        viewDestroyed = false;
        return root;
    }

    private Handler handler;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before the view exists or after it is gone, so a load is
        // scheduled only while the view is alive and the handler exists.
        if (!viewDestroyed && isVisibleToUser && handler != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof SearchActivity) {
                final String keyword = ((SearchActivity) activity).getSearchKeyword();
                if (!TextUtils.isEmpty(keyword)) {
                    // The load runs 300 ms later and checks viewDestroyed again, because the view
                    // may have been destroyed in the meantime and pending tasks are not removed
                    // from the handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!viewDestroyed) {
                                loadTopics(0, keyword);
                            }
                        }
                    }, 300);
                }
            }
        }
    }

    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        // The adapter gets three callbacks: subscribe a topic, load the next page from a given
        // skip offset, and record a click on a result.
        topicsAdapter = new SearchTopicsAdapter(getActivity(), new TopicListAdapter.TopicAttentionListener() {
            @Override
            public void onTopicAttention(Topic topic) {
                if (topic != null) {
                    subscribeTopic(topic);
                }
            }
        }, new SearchTopicsAdapter.DataLoadListener() {
            @Override
            public void onLoadMore(int skip) {
                // Reads the activity's current keyword on each request, so a page asked for after
                // the keyword changes uses the new keyword; an empty keyword loads nothing.
                FragmentActivity activity = getActivity();
                if (activity instanceof SearchActivity) {
                    String keyword = ((SearchActivity) activity).getSearchKeyword();
                    if (!TextUtils.isEmpty(keyword)) {
                        loadTopics(skip, keyword);
                    }
                }
            }
        }, new SearchTopicsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int order) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SearchActivity) {
                    String keyword = ((SearchActivity) activity).getSearchKeyword();
                    if (!TextUtils.isEmpty(keyword)) {
                        // A click fills a Search tracking event from the status model, with the
                        // order value passed by the adapter, and tracks it before setting the
                        // ReadTopic trigger page.
                        StableStatusModel s = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
                        SearchModel searchModel = (SearchModel) KKTrackAgent.getInstance().getModel(EventType.Search);
                        searchModel.TriggerPage = s.lastVisiblePage;
                        searchModel.SearchKeyword = keyword;
                        searchModel.SearchTabName = "\u6f2b\u753b";
                        searchModel.VCommunityTabName = s.tabVCommunity;
                        searchModel.HomepageTabName = s.tabFirstPage;
                        searchModel.HomepageUpdateDate = s.dayFirstPage;
                        searchModel.FindTabName = s.tabFind;
                        searchModel.ResultExist = true;
                        searchModel.UseResult = true;
                        searchModel.UseRecommendation = true;
                        searchModel.SearchOrderNumber = order;
                        KKTrackAgent.getInstance().track(getActivity(), EventType.Search);

                        ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                        model.TriggerPage = "SearchPage";


                        // The keyword is added to the activity's history list and saved as a
                        // SearchHistoryModel only when the list exists and does not already hold
                        // it, so repeated clicks add no duplicates.
                        List<String> keywords = ((SearchActivity) activity).getSearchHistory();
                        if (keywords != null && !keywords.contains(keyword)) {
                            keywords.add(keyword);
                            SearchHistoryModel model1 = new SearchHistoryModel();
                            model1.setSearchContent(keyword);
                            SearchHistoryModel.save(model1);
                        }
                    }
                }
            }
        });
        mRecyclerView.setAdapter(topicsAdapter);
    }

    public void subscribeTopic(final Topic topic) {

        // Nothing is sent for a missing topic, a non-positive id, or when UserUtil reports that
        // login is required.
        if (topic == null || topic.getId() <= 0 || UserUtil.isLoginRequired(getActivity())) {
            return;
        }
        MobclickAgent.onEvent(getActivity(), "Topic List_follow");

        Callback callback = new Callback<EmptyDataResponse>() {
            @Override
            public void success(EmptyDataResponse result, Response arg1) {
                handleSubscribeResult(result, arg1);
            }

            private void handleSubscribeResult(EmptyDataResponse result, Response arg1) {
                if (viewDestroyed) {
                    return;
                }
                // A response carrying a model error is shown through RetrofitErrorUtil and stops
                // here, so there is no success toast and no local favourite mark.
                if (RetrofitErrorUtil.showModelError(getActivity(), result)) {
                    return;
                }

                showToast(UIUtil.getString(R.string.subscribe_success));

                if (topicsAdapter != null) {
                    // Marks the topic in the adapter directly instead of reloading the list.
                    topicsAdapter.markTopicFavourite(topic.getId());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (viewDestroyed) {
                    return;
                }
                showToast(UIUtil.getString(R.string.subscribe_failure));
                RetrofitErrorUtil.showRetrofitError(getActivity(), retrofitError);
            }
        };

        // Tracking data for the follow event is built before the request and sent along with it.
        KKMHApp.getRestClient().favouriteTopic(topic.getId(), buildTopicTrackData(topic), callback);

    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void loadTopics(final int skip, final String keyword) {
        // Guards calls from the adapter or the refresh listener that arrive after the view is
        // gone.
        if (viewDestroyed) {
            return;
        }
        StableStatusModel s = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        final SearchModel searchModel = (SearchModel) KKTrackAgent.getInstance().getModel(EventType.Search);
        searchModel.TriggerPage = s.lastVisiblePage;
        searchModel.SearchKeyword = keyword;
        searchModel.SearchTabName = "\u6f2b\u753b";
        searchModel.VCommunityTabName = s.tabVCommunity;
        searchModel.HomepageTabName = s.tabFirstPage;
        searchModel.HomepageUpdateDate = s.dayFirstPage;
        searchModel.FindTabName = s.tabFind;

        // The spinner starts and the list is shown before the request; each callback path that
        // finds the view alive stops the spinner again.
        mSwipeRefreshLayout.setRefreshing(true);
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);

        // skip 0 means a fresh search: its results replace the list, and a missing or empty result
        // switches to the empty layout. A larger skip appends, and an empty or failed page leaves
        // the current list as it is. For example, a first search returning 0 topics shows the
        // no-result state, while a later page with 0 topics changes nothing.
        Callback callback = new Callback<TopicListResponse>() {
            @Override
            public void success(TopicListResponse result, Response response) {
                handleTopicsResult(result, response);
            }

            private void handleTopicsResult(TopicListResponse result, Response response) {
                if (viewDestroyed) {
                    return;
                }
                // A null result, a null topic list or a model error are all treated as a failed
                // search.
                if (result == null || result.getTopics() == null
                        || RetrofitErrorUtil.showModelError(getActivity(), result)) {
                    if (skip == 0) {
                        showEmptyState(true);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Each response path sets whether results exist and then sends the Search
                    // event once.
                    searchModel.ResultExist = false;
                    KKTrackAgent.getInstance().track(getActivity(), EventType.Search);
                    return;
                }

                if (skip == 0) {
                    if (result.getTopics().size() > 0) {
                        searchModel.ResultExist = true;
                        topicsAdapter.showSearchResults(result.getTopics());
                    } else {
                        searchModel.ResultExist = false;
                        showEmptyState(false);
                    }
                } else {
                    if (result.getTopics().size() > 0) {
                        topicsAdapter.appendResults(result.getTopics());
                    }
                }

                mSwipeRefreshLayout.setRefreshing(false);

                KKTrackAgent.getInstance().track(getActivity(), EventType.Search);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (viewDestroyed) {
                    return;
                }
                if (skip == 0) {
                    showEmptyState(true);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                RetrofitErrorUtil.showRetrofitError(getActivity(), retrofitError);

                // On a network failure all three result flags are cleared before the event is
                // sent.
                searchModel.ResultExist = false;
                searchModel.UseResult = false;
                searchModel.UseRecommendation = false;
                KKTrackAgent.getInstance().track(getActivity(), EventType.Search);
            }
        };
        // Requests 20 topics starting at skip; the offset of each later page comes from the
        // adapter's onLoadMore.
        KKMHApp.getRestClient().searchTopics(keyword, skip, 20, callback);
    }

    /**
     * Clears the adapter and swaps the list for the empty layout. The error flag picks the failure
     * drawable and text, otherwise the no-result ones; it is called only for first-page responses.
     */
    private void showEmptyState(boolean error) {
        topicsAdapter.clearResults();
        mRecyclerView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);

        Drawable d;
        if (error) {
            d = UIUtil.getDrawable(R.drawable.ic_content_empty);
        } else {
            d = UIUtil.getDrawable(R.drawable.search_no_result);
        }
        mEmptyImage.setBackgroundDrawable(d);

        String text = null;
        if (error) {
            text = UIUtil.getString(R.string.search_failed);
        } else {
            text = UIUtil.getString(R.string.no_result);
        }
        mEmptyText.setText(text);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        // Removes the listener added in onCreateView; async callbacks that still arrive later see
        // viewDestroyed and return.
        NotifyManager.getInstance().removeListener(notifyListener);
    }

    /**
     * Fills the FavTopic tracking model with the search page, the find tab state and, when a topic
     * is given, its id, title, author, like and comment counts, then serializes the model for the
     * server.
     */
    private String buildTopicTrackData(Topic topic) {
        StableStatusModel s = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        FavTopicModel model = (FavTopicModel) KKTrackAgent.getInstance().getModel(EventType.FavTopic);
        model.TriggerPage = "SearchPage";
        model.FindTabName = s.tabFind;
        model.FindCategoryTabName = s.tabFindCategoryName;
        if (topic != null) {
            model.TopicID = topic.getId();
            model.TopicName = topic.getTitle();
            if (topic.getUser() != null) {
                model.AuthorID = topic.getUser().getId();
                model.NickName = topic.getUser().getNickname();
            }
            model.LikeNumber = topic.getLikes_count();
            model.CommentNumber = topic.getComments_count();
        }

        // Falls back to the client identity when the account has no user id, in which case both
        // ids passed below are the same.
        String main_uid = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(main_uid)) {
            main_uid = Client.identity;
        }
        String trackData = KKTrackAgent.getInstance().createServerTrackData(model, main_uid, Client.identity);
        // The model is removed from the agent once it has been serialized.
        KKTrackAgent.getInstance().removeModel(EventType.FavTopic);

        return trackData;
    }
}
