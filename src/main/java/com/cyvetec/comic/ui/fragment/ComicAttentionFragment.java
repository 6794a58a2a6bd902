/*
 * Shows the logged-in user's feed of followed comics in a header-scrolling list with swipe
 * refresh, like/unlike and comment actions. In onActivityCreated, comic briefs stored in the
 * database are shown first. A network fetch with cursor 0 then replaces them, rewrites the stored
 * briefs and sets the since cursor that loadMore pages with. The first load comes from
 * onActivityCreated or setUserVisibleHint, whichever finds the fragment visible with a view; login
 * is checked again on each resume and each swipe. Today's cached-task ids are reread on every
 * cache progress callback and decide the smart-cache toast after a refresh.
 */
package com.cyvetec.comic.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.ComicBriefModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FavTimelineResponse;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.ui.CommentListActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.adapter.ComicAttentionAdapter;
import com.cyvetec.comic.ui.view.PageLikeAnimation;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.LikeComicModel;
import com.cyvetec.library.tracker.entity.ReadAllComicCommentsModel;
import com.cyvetec.library.tracker.entity.ReadHomePageModel;
import com.cyvetec.library.tracker.entity.RemoveLikeComicModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.CommonTabLayout;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import timber.log.Timber;

public class ComicAttentionFragment extends AbstractHeaderScrollFragment {
    public static final String LOG_TAG = "KKMH " + ComicAttentionFragment.class.getSimpleName();

    
    public static ComicAttentionFragment newInstance() {
        return new ComicAttentionFragment();
    }

    /**
     * These three fields are filled by ComicAttentionFragment$$ViewInjector. mLine also serves as
     * the content view whose Y translation the header logic resets.
     */
    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.recyclerView)
    ObservableRecyclerView mRecyclerView;
    @InjectView(R.id.line)
    View mLine;

    private Toolbar toolbar;

    private LinearLayoutManager layoutManager;
    /**
     * The adapter is created in initRecyclerView. refreshIfVisible, fetchFeed's success path and
     * loadCachedTaskIds check it for null because they can run without it.
     */
    ComicAttentionAdapter adapter;

    /**
     * This is the backing list handed to the adapter. The local list of the same name in
     * fetchFeed's success path shadows it and is a different list.
     */
    private List<Comic> comicList = new ArrayList<>();
    /**
     * Paging cursor taken from the last feed response. It is -1 until a fetch succeeds, and
     * loadMore sends nothing while it is 0 or less.
     */
    int since = -1;

    /**
     * Stays true until a full fetch succeeds. While it is true, loadMore does a full refresh
     * instead of paging, and setUserVisibleHint may start the first load.
     */
    boolean firstLoad = true;
    /**
     * Ids of the comics in today's cache task, held as strings. The field is null until a task for
     * today is read, and it is null again after onDestroyView.
     */
    private String[] cachedTaskIds;
    /**
     * Set to false when onResume or a swipe finds the user logged out. While it is false and the
     * user is logged in, each onResume fetches again. Only the swipe listener reassigns it from
     * the current login state.
     */
    private boolean loginStateValid = true;

    /**
     * Starts true, so a visibility change before onCreateView cannot fetch into views and an
     * adapter that do not exist yet.
     */
    private boolean viewDestroyed = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility change loads only while nothing has loaded yet and the view is alive. Later
        // loads come from swipes, resumes or paging.
        if (isVisibleToUser && firstLoad && !viewDestroyed) {
            refreshIfVisible();
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// initRecyclerView and loadCachedTaskIds run after the base class returns the inflated
		// view. The cache listener added here is removed in onDestroyView, so each view creation
		// adds it once.
		viewDestroyed = false;
        initRecyclerView();
        // Today's task ids are read after initRecyclerView, so the new adapter receives them
        // through setCachedComicIds.
        loadCachedTaskIds();
        KKCacheManager.getInstance().addUIListener(cacheListener);
		return view;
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
         // When the header is expanded the list scrolls to row 0, otherwise to row 1. Nothing
         // happens before the view is bound.
         if (mRecyclerView != null) {
             mRecyclerView.smoothScrollToPosition(isHeaderExpanded() ? 0 : 1);
         }
    }

    /**
     * A collapsed header is expanded. An already expanded header instead has the content view's Y
     * translation set back to 0.
     */
    public void setupInterception() {
        if (!isHeaderExpanded()) {
            expandHeader();
        } else {
            resetHeaderTranslation();
        }
    }

    private void resetHeaderTranslation() {
        if (getContentView() != null) {
            ViewHelper.setTranslationY(getContentView(), 0.0F);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull is ignored while the adapter reports that it is loading, so two requests do
            // not overlap.
            if (adapter.isLoading())
                return;
            startRefreshing();
            // Login is checked on every pull. A logged-out user gets an emptied list and the
            // adapter's logged-out state, and the indicator is stopped without any request.
            loginStateValid = UserUtil.isLoggedIn(getActivity());
            if (!loginStateValid) {
                adapter.clear();
                adapter.onUserLoggedOut();
                stopRefreshingDelayed();
                return;
            }
            // true is passed because startRefreshing already ran above. After the request is sent,
            // the unread count is set to 0 and broadcast with the polling action; fetchFeed's
            // success path does this too.
            fetchFeed(true);
            PollingService.setUnreadCount(0);
            Intent intent = new Intent("com.cyvetec.comic.POLLING");
            intent.putExtra("unread_count", 0);
            getActivity().sendBroadcast(intent);
        }
    };

    private KKCacheManager.UIListener cacheListener = new KKCacheManager.UIListener() {
        @Override
        public void onProgress(int comicId, int progress, int total) {
            // Every progress step rereads today's task ids, so the adapter's cached ids follow the
            // running download.
            loadCachedTaskIds();
        }
    };
    final void likeComic(final Comic comic, final ImageView likeIcon,
    		final TextView likeCountView, final int position) {
    	// is_liked decides between like and unlike. The comic model, icon and count change only in
    	// the success callback, after the server response is accepted. For example, 7 likes become
    	// 8 after a like, or 6 after an unlike.
    	if (!comic.is_liked()) {
            KKMHApp.getRestClient().likeComic(comic.getId(), buildLikeTrackData(comic, position), new Callback() {
                @Override
                public void success(Object o, Response response) {
                    onLikeSuccess((EmptyDataResponse) o, response);
                }

                public void onLikeSuccess(EmptyDataResponse response, Response response2) {
                    Activity activity = getActivity();
                    // Callbacks can arrive after the fragment is detached or while the activity is
                    // finishing; in that case they return without touching the views.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // When showModelError returns true, the comic and its row are left as they
                    // were.
                    if (RetrofitErrorUtil.showModelError(activity, response)) {
                        return;
                    }
                    int likeCount = comic.getLikes_count();
                    likeCount = likeCount + 1;

                    comic.setIs_liked(true);
                    comic.setLikes_count(likeCount);
                    likeIcon.setImageResource(R.drawable.ic_home_praise_pressed);
                    likeIcon.startAnimation(new PageLikeAnimation(false, 1.8f, 0.8f, 1f));
                    likeCountView.setText(likeCount + "");
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // On failure the toast and the Retrofit error are shown, and the like state is
                    // left unchanged.
                    UIUtil.showToast(activity, "点赞失败");
                    RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
                }
            });
        } else {
            KKMHApp.getRestClient().unlikeComic(comic.getId(), buildRemoveLikeTrackData(comic, position), new Callback() {
                @Override
                public void success(Object o, Response response) {
                    onUnlikeSuccess((EmptyDataResponse) o, response);
                }

                // The unlike callback follows the like callback step for step, but decrements the
                // count and sets the normal icon.
                public void onUnlikeSuccess(EmptyDataResponse response, Response response2) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (RetrofitErrorUtil.showModelError(activity, response)) {
                        return;
                    }
                    int likeCount = comic.getLikes_count();
                    likeCount = likeCount - 1;

                    comic.setIs_liked(false);
                    comic.setLikes_count(likeCount);
                    likeIcon.setImageResource(R.drawable.ic_home_praise_normal);
                    likeIcon.startAnimation(new PageLikeAnimation(false, 1.8f, 0.8f, 1f));
                    likeCountView.setText(likeCount + "");

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    UIUtil.showToast(activity, "取消点赞失败");
                    RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
                }
            });
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.tag(LOG_TAG);
        // Stored briefs are loaded before any fetch so the list is not empty while the request
        // runs. The adapter already exists because onCreateView has run.
        loadCachedBriefs();
        // A fragment that is already visible loads here, because its earlier setUserVisibleHint
        // call may have come before the view existed.
        if (getUserVisibleHint()) {
            refreshIfVisible();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swipe refresh is enabled only for a logged-in user. A logged-in user whose state was
        // last seen as logged out gets a fresh fetch. A logged-out user gets the header expanded
        // when it is collapsed and this tab is visible, and the adapter's logged-out state.
        if (UserUtil.isLoggedIn(getActivity())) {
            mSwipeRefreshLayout.setEnabled(true);
            if (!loginStateValid) {
                fetchFeed(false);
            }
        } else {
        	mSwipeRefreshLayout.setEnabled(false);
            loginStateValid = false;
            if (isHeaderCollapsed() && getUserVisibleHint()) {
                expandHeader();
            }
            if (adapter != null) {
                adapter.onUserLoggedOut();
            }
        }
        // This page-start event is paired with the page-end event in onPause.
        MobclickAgent.onPageStart("关注Tab");
    }

    private void initRecyclerView() {
        // The adapter wraps the comicList field and calls back into this fragment for paging,
        // likes, comments and tab switching.
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        // 适配器
        adapter = new ComicAttentionAdapter(getActivity(), comicList, new ComicAttentionAdapter.ComicRefreshListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        }, new ComicAttentionAdapter.ComicOperationListener() {
			@Override
			public void onLikeClick(final Comic comic, final ImageView likeIcon, final TextView likeCountView,
					final int position) {
				likeComic(comic, likeIcon, likeCountView, position);
			}

            @Override
            public void onCommentClick(Comic comic, int position) {

                // checkLoggedIn gates the comment screen. The tracking model gets the trigger page
                // and position, plus the comic fields when a comic is given. Author fields are
                // filled only when the topic and its user are present, and the comment list opens
                // with the comic id and 0.
                if (UserUtil.checkLoggedIn(getActivity())) {
                    ReadAllComicCommentsModel model = (ReadAllComicCommentsModel) KKTrackAgent.getInstance()
                            .getModel(EventType.ReadAllComicComments);
                    model.TriggerPage = "HomePage";
                    model.TriggerItem = position;
                    if (comic != null) {
                        model.ComicID = comic.getId();
                        model.ComicName = comic.getTitle();
                        model.ComicOrderNumber = comic.getSerial_no();
                        if (comic.getTopic() != null && comic.getTopic().getUser() != null) {
                            model.AuthorID = comic.getTopic().getUser().getId();
                            model.NickName = comic.getTopic().getUser().getNickname();
                        }
                        model.LikeNumber = comic.getLikes_count();
                        model.CommentNumber = comic.getComments_count();
                    }
                    if (comic != null) {
                        CommentListActivity.start(getActivity(), comic.getId(), 0);
                    }
                }

            }

            @Override
            public void onSwitchTab() {
                // Switches MainActivity's tab layout to index 1. instanceof is false for null, so
                // a null activity or tab layout is skipped as well.
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    CommonTabLayout tabLayout = ((MainActivity) activity).getTabLayout();
                    if (tabLayout instanceof CommonTabLayout) {
                        tabLayout.setCurrentTab(1);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Touch interception uses the base class's interception layout, scroll callbacks come back
        // to this fragment, and setupRefreshLayout attaches refreshListener to the swipe layout.
        mRecyclerView.setTouchInterceptionViewGroup(mInterceptionLayout);
        mRecyclerView.setScrollViewCallbacks(this);
        setupRefreshLayout(refreshListener);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("关注Tab");
        super.onPause();
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void refreshIfVisible() {
        // Nothing happens while the fragment is detached, the user is logged out, or
        // initRecyclerView has not yet made the adapter.
        if (getActivity() != null && UserUtil.isLoggedIn(getActivity()) && adapter != null) {
            fetchFeed(false);
        }
    }

    /**
     * 加载更多
     */
    final void loadMore() {
        // Until a full fetch has succeeded, a load-more request becomes a full refresh with the
        // indicator assumed to be showing.
        if (firstLoad) {
            fetchFeed(true);
            return;
        }
        // A cursor of 0 or less ends paging. This covers the -1 start value and any non-positive
        // since returned by the server.
        if (since <= 0) {
            return;
        }
        // The saved cursor is sent. On success the page is appended through addComics with false,
        // and since moves to the response's value for the next page.
        KKMHApp.getRestClient().getFavTimeline(since, buildReadHomePageTrackData(), new Callback() {
            @Override
            public void success(Object o, Response response) {
                onLoadMoreSuccess((FavTimelineResponse) o, response);
            }

            public void onLoadMoreSuccess(FavTimelineResponse favTimelineResponse, Response response) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // A null response or a model error returns before the indicator stops, so the
                // indicator is left as it was.
                if (favTimelineResponse == null) {
                    return;
                }
                if (RetrofitErrorUtil.showModelError(activity, favTimelineResponse)) {
                    return;
                }
                stopRefreshingDelayed();
                adapter.addComics(favTimelineResponse.getComicList(), false);
                since = favTimelineResponse.getSince();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // 提前结束刷新
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                stopRefreshingDelayed();
                RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
            }
        });
    }

    public void fetchFeed(boolean refresh) {
        // refresh is true when the caller already started the indicator, so only false starts it
        // here. Cursor 0 asks for the first page.
        if (!refresh) {
            startRefreshing();
        }
        KKMHApp.getRestClient().getFavTimeline(0, buildReadHomePageTrackData(), new Callback() {
            @Override
            public void success(Object o, Response response) {
                onRefreshSuccess((FavTimelineResponse) o, response);
            }

            public void onRefreshSuccess(FavTimelineResponse favTimelineResponse, Response response) {
                // The indicator stops before any check, so it also ends when the fragment is gone,
                // the response is null or a model error is shown.
                stopRefreshingDelayed();
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()
                        || favTimelineResponse == null
                        || RetrofitErrorUtil.showModelError(activity, favTimelineResponse)
                        || adapter == null) {
                    return;
                }
                // From here on loadMore pages by cursor. setComics replaces the list instead of
                // appending to it.
                firstLoad = false;
                adapter.setComics(favTimelineResponse.getComicList());
                // Stored briefs are rewritten only while cache task 0 is not running and the
                // response has comics, so an empty response keeps the old rows. Each item with
                // info_type 0 is saved with the attention type and the response's since; other
                // items are skipped.
                if (!KKCacheManager.getInstance().isCaching(0)) {
                    List<Comic> comicList = favTimelineResponse.getComicList();
                    if (comicList != null && comicList.size() > 0) {
                        ComicBriefModel.deleteByType(false, ComicBriefModel.TYPE_ATTENTION);
                        for (Comic comic : comicList) {
                            if (comic != null && comic.getInfo_type() == 0) {
                                ComicBriefModel m = comic.toComicBriefModel();
                                m.setType(ComicBriefModel.TYPE_ATTENTION);
                                m.setSince(favTimelineResponse.getSince());
                                ComicBriefModel.insertOrUpdate(false, m);
                            }
                        }
                    }
                }
                // The cursor is updated after the database write. showSmartCacheTips then compares
                // the new list against today's cached ids.
                since = favTimelineResponse.getSince();
                showSmartCacheTips(favTimelineResponse.getComicList());
                // Clearing the unread count and broadcasting it as 0 lets listeners of the polling
                // action reset their badge.
                PollingService.setUnreadCount(0);
                Intent intent = new Intent("com.cyvetec.comic.POLLING");
                intent.putExtra("unread_count", 0);
                activity.sendBroadcast(intent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // 提前结束刷新
                Activity activity = getActivity();
                // On failure the indicator stops only while the activity is still usable, and the
                // error is shown. The since cursor and firstLoad are unchanged, so the next
                // loadMore tries a full fetch again.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                stopRefreshingDelayed();
                RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
            }
        });
    }

    @Override
    public View getContentView() {
        return mLine;
    }

    /**
     * 显示缓存列表
     */
    public void loadCachedBriefs() {
        // Comic objects are rebuilt from the stored attention briefs. With no rows the adapter
        // keeps its current list.
        List<ComicBriefModel> comicBriefModels =
                            ComicBriefModel.queryByType(ComicBriefModel.TYPE_ATTENTION);
        if (comicBriefModels != null && comicBriefModels.size() > 0) {
            List<Comic> comics = new ArrayList<>();
            for (ComicBriefModel comicBriefModel : comicBriefModels) {
                comics.add(new Comic(comicBriefModel));
            }
            if (comics.size() > 0) {
                adapter.setComics(comics);
            }
        }
    }

    /**
     * 读取当天已缓存的漫画
     */
    final void loadCachedTaskIds() {
        // Reads the cache task for the current day, whose comic ids are stored as a JSON string
        // array. A null parse result becomes an empty array. With no task for today the field
        // keeps its previous value.
        CacheTaskModel taskModel = CacheTaskModel.queryByDay(
                System.currentTimeMillis());
        if (taskModel != null) {
            cachedTaskIds = GsonUtil.fromJson(taskModel.getComicIds(), String[].class);
            if (cachedTaskIds == null) {
                cachedTaskIds = new String[0];
            }
            if (adapter != null) {
                adapter.setCachedComicIds(cachedTaskIds);
            }
        }
    }

    private void showSmartCacheTips(List<Comic> comicList) {
        // Returns early for an empty feed, for no cached ids, or when today has no cache task.
        if (comicList == null || comicList.size() == 0
                || cachedTaskIds == null || cachedTaskIds.length == 0
                || !CacheTaskModel.hasTaskOnDay(System.currentTimeMillis())) {
            return;
        }
        boolean exists = false;
        long currentTime = System.currentTimeMillis();
        Comic feature = null;
        // Among comics created today (created_at in seconds times 1000, compared by day), the
        // first one missing from the cached ids sets exists and stops the loop. For example, with
        // cached ids 12 and 34 and today's comics 12 then 56: comic 12 clears exists, comic 56
        // sets it, and feature ends as 56.
        for (Comic comic : comicList) {
            if (DateUtil.isSameDay(comic.getCreated_at() * 1000L, currentTime)) {
                feature = comic;
                exists = true;
                for (String taskId : cachedTaskIds) {
                    if (comic.getId() == Long.valueOf(taskId)) {
                        exists = false;
                        break;
                    }
                }
                if (exists) {
                    // Task 0 gets state 5 as soon as an uncached comic from today is found, before
                    // the network type is checked.
                    KKCacheManager.getInstance().setTaskState(0, 5);
                    break;
                }
            }
        }
        // Toasts appear only on a mobile network, but the task state above has already been set
        // either way.
        if (!NetWorkUtil.isMobileNetwork(getActivity())) {
            return;
        }
        // exists means a comic created today is not in the cache, and feature is that comic.
        // Otherwise a success toast is shown at most once per calendar day, and the time is stored
        // in preferences first.
        if (exists) {
            if (ImageQualityManager.getInstance().isLowTrafficEnabled()) {
                if (feature != null && feature.getTopic() != null) {
                    // Shown only when the comic has a topic. The wording depends on low-traffic mode.
                    UIUtil.showToast(getActivity(), "刚刚《" + feature.getTopic().getTitle() + "》" + 
                                    UIUtil.getString(R.string.toast_low_tranffic_use_mobile_network));
                }
            } else {
                if (feature != null && feature.getTopic() != null) {
                    UIUtil.showToast(getActivity(), "刚刚《" + feature.getTopic().getTitle() + "》" + 
                            UIUtil.getString(R.string.toast_no_low_tranffic_use_mobile_network));
                }
            }
        } else if (!DateUtil.isSameDay(
                PreferencesStorageUtil.getSmartCacheToastTime(getActivity()), System.currentTimeMillis())) {
            PreferencesStorageUtil.setSmartCacheToastTime(getActivity(), System.currentTimeMillis());
            UIUtil.showToast(getActivity(), R.string.toast_smart_cache_sucessed);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cachedTaskIds is cleared, so showSmartCacheTips returns early until onCreateView reads
        // the ids again. Removing the listener balances its registration in onCreateView.
        viewDestroyed = true;
        KKCacheManager.getInstance().removeUIListener(cacheListener);
        cachedTaskIds = null;
    }

    /**
     * 构造点赞事件数据
     */
    private String buildLikeTrackData(Comic item, int position) {
        // A null comic yields an empty track string. Otherwise the LikeComic model gets the home
        // tab and date from the stable status model, plus the position and the comic fields; topic
        // and author fields are filled only when present.
        if (null == item) {
            return "";
        }
        StableStatusModel statusModel = (StableStatusModel)
                KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        LikeComicModel likeTrackModel = (LikeComicModel)
                KKTrackAgent.getInstance().getModel(EventType.LikeComic);
        likeTrackModel.TriggerPage = "HomePage";
        likeTrackModel.HomepageTabName = statusModel.tabFirstPage;
        likeTrackModel.HomepageUpdateDate = statusModel.dayFirstPage;
        likeTrackModel.TriggerOrderNumber = position;
        likeTrackModel.ComicID = item.getId();
        likeTrackModel.ComicOrderNumber = item.getSerial_no();
        likeTrackModel.ComicName = item.getTitle();
        if (item.getTopic() != null) {
            likeTrackModel.TopicID = item.getTopic().getId();
            likeTrackModel.TopicName = item.getTopic().getTitle();
            if (item.getTopic().getUser() != null) {
                likeTrackModel.AuthorID = item.getTopic().getUser().getId();
                likeTrackModel.NickName = item.getTopic().getUser().getNickname();
            }
        }
        likeTrackModel.LikeNumber = item.getLikes_count();
        likeTrackModel.CommentNumber = item.getComments_count();

        // 构建事件追踪需要的额外数据
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String trackData =
                KKTrackAgent.getInstance().createServerTrackData(likeTrackModel, userId, Client.identity);
        // The LikeComic model is removed from the agent after it has been serialized into the
        // returned string.
        KKTrackAgent.getInstance().removeModel(EventType.LikeComic);
        return trackData;
    }

    /**
     * 构造取消点赞事件数据
     */
    private String buildRemoveLikeTrackData(Comic item, int position) {
        // Builds the same fields as buildLikeTrackData, but on the RemoveLikeComic model, which is
        // removed after serializing.
        if (null == item) {
            return "";
        }
        StableStatusModel statusModel = (StableStatusModel)
                KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        RemoveLikeComicModel removeLikeTrackModel = (RemoveLikeComicModel)
                KKTrackAgent.getInstance().getModel(EventType.RemoveLikeComic);
        removeLikeTrackModel.TriggerPage = "HomePage";
        removeLikeTrackModel.HomepageTabName = statusModel.tabFirstPage;
        removeLikeTrackModel.HomepageUpdateDate = statusModel.dayFirstPage;
        removeLikeTrackModel.TriggerOrderNumber = position;
        removeLikeTrackModel.ComicID = item.getId();
        removeLikeTrackModel.ComicOrderNumber = item.getSerial_no();
        removeLikeTrackModel.ComicName = item.getTitle();
        if (item.getTopic() != null) {
            removeLikeTrackModel.TopicID = item.getTopic().getId();
            removeLikeTrackModel.TopicName = item.getTopic().getTitle();
            if (item.getTopic().getUser() != null) {
                removeLikeTrackModel.AuthorID = item.getTopic().getUser().getId();
                removeLikeTrackModel.NickName = item.getTopic().getUser().getNickname();
            }
        }
        removeLikeTrackModel.LikeNumber = item.getLikes_count();
        removeLikeTrackModel.CommentNumber = item.getComments_count();

        // 构建事件追踪需要的额外数据
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String trackData = KKTrackAgent.getInstance().createServerTrackData(
                removeLikeTrackModel, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveLikeComic);
        return trackData;
    }

    /**
     * 构造阅读首页事件数据
     */
    private String buildReadHomePageTrackData() {
        // Builds the track string that every feed request sends, for both full fetches and paging.
        // The trigger page is the stable status model's last visible page, and the ReadHomePage
        // model is removed after it is serialized.
        StableStatusModel statusModel = (StableStatusModel)
                KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadHomePageModel homePageModel = (ReadHomePageModel)
                KKTrackAgent.getInstance().getModel(EventType.ReadHomePage);
        homePageModel.TriggerPage = statusModel.lastVisiblePage;
        homePageModel.HomepageTabName = statusModel.tabFirstPage;
        homePageModel.HomepageUpdateDate = statusModel.dayFirstPage;
        homePageModel.FindTabName = statusModel.tabFind;
        homePageModel.VCommunityTabName = statusModel.tabVCommunity;

        // 构建事件追踪需要的额外数据
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String trackData =
                KKTrackAgent.getInstance().createServerTrackData(homePageModel, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.ReadHomePage);
        return trackData;
    }
}
