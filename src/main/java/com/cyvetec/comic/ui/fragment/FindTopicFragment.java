/*
 * Shows a list of find-page topics in a RecyclerView inside a swipe-to-refresh header-scroll
 * layout, filling it first from a JSON cache and then from a network request. onCreateView builds
 * the list and marks the view live. onActivityCreated loads the cache and refreshes if the
 * fragment is visible, and setUserVisibleHint refreshes later while data is still stale. A
 * successful response replaces the list, clears needsRefresh and is saved back to the cache, and
 * the lifecycle callbacks, refresh path and category listener share the two flags.
 */
package com.cyvetec.comic.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.cache.JsonSD;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.API.MixFindInfoResponse;
import com.cyvetec.comic.rest.model.MixFindInfo;
import com.cyvetec.comic.ui.adapter.TopicTabListAdapter;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadFindPageModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindTopicFragment extends AbstractHeaderScrollFragment {

    public static final String TAG = "KKMH " + FindTopicFragment.class.getSimpleName();

    private View toolbar;
    @InjectView(R.id.recyclerView)
    ObservableRecyclerView mRecyclerView;
    @InjectView(R.id.line)
    View mLine;

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Backing list given to the adapter when it is created; later loads replace this reference and
     * pass the new list through adapter.updateItems, so field and adapter stay on the same data.
     */
    List<MixFindInfo> topicInfos = new ArrayList<MixFindInfo>();

    TopicTabListAdapter adapter;

    /**
     * True until a network response is applied, and set true again on every onCreateView, so a
     * recreated view fetches again when shown.
     */
    boolean needsRefresh = true;

    /**
     * Starts true so setUserVisibleHint cannot refresh before a view exists; it is false only
     * between onCreateView and onDestroyView, and the response handler and category listener check
     * it to ignore callbacks that arrive after the view is gone.
     */
    boolean viewDestroyed = true;

    Fragment parentFragment;

    public FindTopicFragment() {
    }

    /**
     * Pull-to-refresh runs the same request that visibility changes and onActivityCreated trigger.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshTopics();
        }
    };

    public static FindTopicFragment newInstance() {
        return new FindTopicFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can be set before the view exists, which viewDestroyed guards against, and
        // needsRefresh stops a second fetch once data has been applied.
        if (isVisibleToUser && needsRefresh && !viewDestroyed) {
            refreshTopics();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        needsRefresh = true;
        viewDestroyed = false;
        setupRecyclerView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache is read first so the list has content while the request is in flight; a hidden
        // fragment leaves the fetch to setUserVisibleHint.
        loadCachedTopics();
        if (getUserVisibleHint()) {
            refreshTopics();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_swipe_refresh;
    }

    @Override
    public View getToolbar() {
        return toolbar;
    }

    @Override
    public Scrollable getScrollableView() {
        return mRecyclerView;
    }

    @Override
    public View getRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    @Override
    public void refreshData() {
        // With the header expanded the list scrolls to position 0, otherwise to position 1.
        if (mRecyclerView != null)
            mRecyclerView.smoothScrollToPosition(isHeaderExpanded() ? 0 : 1);
    }

    public void setupInterception() {
        // Expands a collapsed header; if it is already expanded, only puts the divider line back
        // at translation 0.
        if (!isHeaderExpanded()) expandHeader();
        else resetLineTranslation();
    }

    @Override
    public View getContentView() {
        return mLine;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause report the same page name, so every start is paired with an end.
        MobclickAgent.onPageStart("\u6240\u6709\u4e13\u9898Tab");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u6240\u6709\u4e13\u9898Tab");
    }

    private void setupRecyclerView() {

        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new TopicTabListAdapter(getActivity(), topicInfos);
        adapter.setSwitchCategoryListener(switchCategoryListener);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setScrollViewCallbacks(this);
        // Needs mInterceptionLayout from the base class and the injected mRecyclerView, so this
        // runs only after super.onCreateView.
        mRecyclerView.setTouchInterceptionViewGroup(mInterceptionLayout);

        setupRefreshLayout(refreshListener);
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    private void resetLineTranslation() {

        if (getContentView() != null) {
            ViewHelper.setTranslationY(getContentView(), 0);
        }
    }

    /**
     * The callback may run off the UI thread, so the adapter update is posted through
     * runOnUiThread; an empty string, a missing activity, an unparseable response or a null list
     * leaves the current data untouched.
     */
    private void loadCachedTopics() {
        JsonSD.load(JsonSD.CATEGORY.FIND_RECOMMEND_TAB_LIST, new OnResultCallback<String>() {
            @Override
            public void onResult(final String result) {
                final Activity activity = getActivity();
                if (activity == null || TextUtils.isEmpty(result)) {
                    return;
                }
                final MixFindInfoResponse response = GsonUtil.fromJson(result, MixFindInfoResponse.class);
                if (response != null && response.getInfos() != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // in case fragment has detached
                            if (!activity.isFinishing()) {
                                topicInfos = response.getInfos();
                                adapter.updateItems(topicInfos);
                            }
                        }
                    });
                }
            }
        });
    }

    final void refreshTopics() {
        // Copies the last stable-status fields into the find-page tracking model, serializes it
        // with the user id, then removes the model from the tracker after its data is captured.
        StableStatusModel stableModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadFindPageModel readFindPageModel = (ReadFindPageModel) KKTrackAgent.getInstance().getModel(EventType.ReadFindPage);
        readFindPageModel.TriggerPage = stableModel.lastVisiblePage;
        readFindPageModel.FromFindTabName = stableModel.tabFind;
        readFindPageModel.FindCategoryTabName = stableModel.tabFindCategoryName;
        readFindPageModel.HomepageTabName = stableModel.tabFirstPage;
        readFindPageModel.HomepageUpdateDate = stableModel.dayFirstPage;
        readFindPageModel.FromFindCategoryTabName = stableModel.tabFindCategoryName;
        readFindPageModel.VCommunityTabName = stableModel.tabVCommunity;

        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        // With no account id, the client identity is sent as the user id as well as the device
        // identity.
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String kkTrackData = KKTrackAgent.getInstance().createServerTrackData(readFindPageModel, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.ReadFindPage);

        //refresh ui
        startRefreshing();

        KKMHApp.getRestClient().getMixFindInfo(kkTrackData, new Callback<MixFindInfoResponse>() {
            @Override
            public void success(MixFindInfoResponse mixFindInfoResponse,
                                Response response) {
                handleResponse(mixFindInfoResponse, response);
            }

            public void handleResponse(MixFindInfoResponse mixFindInfoResponse,
                                       Response response) {
                // On a detached fragment, destroyed view, null body or model error, the data is
                // dropped but stopRefreshingDelayed still balances the earlier startRefreshing.
                if (getActivity() == null || viewDestroyed
                        || mixFindInfoResponse == null
                        || RetrofitErrorUtil.showModelError(getActivity(), mixFindInfoResponse)) {
                    stopRefreshingDelayed();
                    return;
                }

                // Cleared only here, so a dropped, rejected or failed response leaves the next
                // visibility change free to retry.
                needsRefresh = false;
                stopRefreshingDelayed();
                topicInfos = mixFindInfoResponse.getInfos();
                adapter.updateItems(topicInfos);
                // The same response is written back as JSON, so the next loadCachedTopics shows
                // what this request returned.
                JsonSD.saveJson(JsonSD.CATEGORY.FIND_RECOMMEND_TAB_LIST, mixFindInfoResponse.toJSON());
            }

            @Override
            public void failure(RetrofitError error) {
                // When the activity is gone, this returns without showing the error or calling
                // stopRefreshingDelayed.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                RetrofitErrorUtil.showRetrofitError(getActivity(), error);
                stopRefreshingDelayed();
            }
        });
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * A category choice from the list reaches the parent only if setParentFragment gave a
     * MainTabFindFragment and this view still exists; otherwise the tap does nothing.
     */
    private TopicTabListAdapter.SwitchCategoryListener switchCategoryListener = new TopicTabListAdapter.SwitchCategoryListener() {
        @Override
        public void switchCategory(int suggest) {
            if (!viewDestroyed && parentFragment instanceof MainTabFindFragment) {
                ((MainTabFindFragment)parentFragment).showCategory(suggest);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, the response handler drops results and the category listener ignores taps
        // until onCreateView runs again.
        viewDestroyed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
