/*
 * Shows one day's recommended comic list: it fetches the list for its day from the REST client,
 * pages through it with a since cursor, and mirrors the first page into a per-day database table.
 * Day 6 is today and lower indexes are earlier days. On creation the cached rows are shown first,
 * and a network response then replaces them and sets pendingLoad so a late cache read cannot
 * overwrite it. The cleared flag guards every posted runnable and every callback against a view
 * that has been reset or destroyed. Day 6 also checks each fresh list against the ids of today's
 * offline cache task to decide which toast to show.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.data.DataUploadTracker;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.ComicBriefModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.API.ComicResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.ui.CommentListActivity;
import com.cyvetec.comic.ui.adapter.RecommendComicByDayAdapter;
import com.cyvetec.comic.ui.adapter.RecommendComicByDayAdapter.ComicOperationListener;
import com.cyvetec.comic.ui.adapter.RecommendComicByDayAdapter.ComicRefreshListener;
import com.cyvetec.comic.ui.view.PageLikeAnimation;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.LikeComicModel;
import com.cyvetec.library.tracker.entity.ReadAllComicCommentsModel;
import com.cyvetec.library.tracker.entity.ReadHomePageModel;
import com.cyvetec.library.tracker.entity.RemoveLikeComicModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * For [今天|星期一至星期日] some day's comic list
 * Can be reused by day
 */
public class RecommendByDayFragment extends BaseFragment {
    private static final String logTag = "KKMH " + RecommendByDayFragment.class.getSimpleName();
    /**
     * Short weekday label for this page, derived in setDate from a timestamp shifted back by 6 -
     * dayIndex days.
     */
    public String date;
    /**
     * Day offset where 6 is the timestamp's own day. setDate, computeSince and
     * FromHomepageUpdateDate all use 6 - dayIndex as the number of days back.
     */
    int dayIndex;

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.recyclerView)
    ObservableRecyclerView mRecommendView;
    @InjectView(R.id.empty_fragment)
    FrameLayout mEmptyLayout;
    @InjectView(R.id.update_view)
    ImageView mUpdateView;
	@InjectView(R.id.empty_view)
	RelativeLayout mEmptyView;

    RecommendComicByDayAdapter adapter;
    private List<Comic> comics;

    /**
     * Paging cursor handed back to loadComics by onLoadMore. It is 0 for a first page, and it
     * holds -1 when the server reports nothing more, which loadComics treats as a stop.
     */
    long since;
    /**
     * Server time in milliseconds from the last response. The value -2 means no response yet,
     * which isDefaultDay and isUpToDate both test for.
     */
    long timestamp = -2;
    private OnGlobalChangeListener changeListener;
    private ComicRefreshListener refreshListener;
    private ComicOperationListener operationListener;
    private DataUploadTracker uploadTracker;

    /**
     * True before onCreateView and after resetState or onDestroyView. Every async callback checks
     * it before touching views.
     */
    boolean cleared = true;
    /**
     * Set once a network response has been applied. It stops loadCachedComics from overwriting
     * fresh data and stops setUserVisibleHint from reloading.
     */
    private boolean pendingLoad = false;
    private boolean selected = false;
    /**
     * Records that this page scrolled to position 1 for a header UP, so only that page answers the
     * matching DOWN.
     */
    private boolean headerHidden = false;
    /**
     * Comic ids already held by today's offline cache task. The field stays null until
     * loadCachedIds finds a task, and it is reset to null on a day change.
     */
    private String[] cachedIds;

    public static RecommendByDayFragment newInstance() {
        return new RecommendByDayFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible page reloads unless a response has already been applied and the page was not
        // explicitly selected. For example, swiping back to a page loaded earlier does not fetch
        // again.
        if (isVisibleToUser && !cleared) {
            if (isPendingLoad() && !isSelected()) {
                return;
            }
            refresh();
        }
    }

    /**
     * Pull-to-refresh always replaces the list from cursor 0.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshLayoutListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadComics(true, 0);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order of steps matters here. The views must be injected before the listeners and the
     * adapter are built, and the adapter must exist before loadCachedIds so it can receive the
     * ignored ids. The date uses local time until the first response supplies server time.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_recommend_day, container, false);
        ButterKnife.inject(this, view);

        comics = new ArrayList<>();
        cleared = false;
        headerHidden = false;
        setPendingLoad(false);
        setSelected(false);

        initListeners();
        initRefreshLayout();
        initRecommendView();

        setSince(0);

        setDate(System.currentTimeMillis());
        loadCachedIds();

        KKCacheManager.getInstance().addUIListener(cacheListener);
		return view;
    }

    /**
     * Cached rows are queried only after the activity exists, because the query result is posted
     * through getActivity(). A network refresh starts at once only if the page is already visible.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCachedComics();

        if (getUserVisibleHint()) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The priority of this fragment is always LOW
     */
    @Override
    public Priority createPriority() {
        return Priority.LOW;
    }

    private void initListeners() {
        // Load-more continues from the cursor saved by the last response.
        refreshListener = new ComicRefreshListener() {
            @Override
            public void onLoadMore() {
                loadComics(false, since);
            }
        };
        operationListener = new ComicOperationListener() {
            @Override
            public void onLikeClick(Comic comic, ImageView likeView, TextView countView) {
                toggleLike(comic, likeView, countView);
            }

            @Override
            public void onCommentClick(Comic comic, int position) {
                // Fills the comment-tracking model from the comic before opening the comment list.
                // Author fields are set only when both the topic and its user exist.
                if (comic != null) {
                    //埋点-----开始
                    ReadAllComicCommentsModel commentsModel = (ReadAllComicCommentsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAllComicComments);
                    commentsModel.TriggerPage = "HomePage";
                    commentsModel.TriggerItem = position;
                    commentsModel.ComicID = comic.getId();
                    commentsModel.ComicName = comic.getTitle();
                    commentsModel.ComicOrderNumber = comic.getSerial_no();
                    if (comic.getTopic() != null){
                        if (comic.getTopic().getUser() != null){
                            commentsModel.AuthorID = comic.getTopic().getUser().getId();
                            commentsModel.NickName = comic.getTopic().getUser().getNickname();
                        }
                    }
                    commentsModel.LikeNumber = comic.getLikes_count();
                    commentsModel.CommentNumber = comic.getComments_count();
                    //埋点-----结束
                    CommentListActivity.start(getActivity(), comic.getId(), 0);
                }
            }
        };
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        mSwipeRefreshLayout.setOnRefreshListener(refreshLayoutListener);
        // enlarge the touch slop via reflection
        try {
            Class<SwipeRefreshLayout> cls = SwipeRefreshLayout.class;
            Field f = cls.getDeclaredField("mTouchSlop");
            f.setAccessible(true);
            f.set(mSwipeRefreshLayout, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecommendView() {
        // dayIndex and uploadTracker are read once here, so their setters must run before
        // onCreateView.
        adapter = new RecommendComicByDayAdapter(getActivity(), comics,
                refreshListener, operationListener, dayIndex, uploadTracker);
        mRecommendView.setHasFixedSize(true);
        mRecommendView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecommendView.setAdapter(adapter);
        // Touch interception and scroll callbacks are wired only if setParentFragment ran before
        // onCreateView and the parent's view already exists.
        if (parentFragment != null) {
            ViewGroup parent = (ViewGroup) parentFragment.getView();
            if (parent != null) {
                mRecommendView.setTouchInterceptionViewGroup((ViewGroup) parent.findViewById(R.id.intercept_container));
                if (parentFragment instanceof ObservableScrollViewCallbacks) {
                    mRecommendView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
                }
            }
        }
    }

    private void showRefreshing() {
        // Posted so the spinner is placed after layout. The spinner starts below the parent's
        // header: it starts above the top by the tab height when the header is expanded, and at 0
        // otherwise, and it ends at twice the header height.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!cleared && getActivity() != null) {
                    if (parentFragment instanceof AbstractHeaderScrollFragment) {
                        int headerHeight = ((AbstractHeaderScrollFragment) parentFragment).getHeaderHeight();
                        boolean headerExpanded = ((AbstractHeaderScrollFragment) parentFragment).isHeaderExpanded();
                        if (headerExpanded) {
                            int fromIndex = -getActivity().getResources().getDimensionPixelSize(R.dimen.tab_cyvetec_day_list_height);
                            mSwipeRefreshLayout.setProgressViewOffset(false, fromIndex, headerHeight * 2);
                        }
                        else {
                            mSwipeRefreshLayout.setProgressViewOffset(false, 0, headerHeight * 2);
                        }
                    }
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

    final void hideRefreshing() {
        // Stops the spinner after a one-second delay, even when a response arrives quickly. It is
        // skipped if the fragment was reset in the meantime.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!cleared) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    Fragment parentFragment;
    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * @param showLoading true to replace the list, false to append to it
     * @param tsp the since value to load from, -1 means there is nothing more
     */
    private void loadComics(final boolean showLoading, long tsp) {
        // A cursor of -1 means the previous page was the last one, so no request is made.
        if (tsp == -1) {
            hideRefreshing();
            return;
        }

        // For days other than 5 and 6, a request can only be made once a response has supplied
        // server time. Before that, the call just stops the spinner.
        final boolean isDefaultDay = isDefaultDay();
        // This local value shadows the since field. It is the day's start in seconds (or 0 or 1),
        // while tsp is the paging cursor.
        final long since = computeSince();

        if (isDefaultDay) {
            StableStatusModel statusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
            ReadHomePageModel homePageModel = (ReadHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadHomePage);
            homePageModel.TriggerPage = statusModel.lastVisiblePage;
            homePageModel.HomepageTabName = statusModel.tabFirstPage;
            homePageModel.HomepageUpdateDate = statusModel.dayFirstPage;
            homePageModel.FindTabName = statusModel.tabFind;
            homePageModel.VCommunityTabName = statusModel.tabVCommunity;
            homePageModel.FromHomepageTabName = "热门";
            // Number of days back, for example 0 for today and 2 for dayIndex 4.
            homePageModel.FromHomepageUpdateDate = 6- dayIndex;
            String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
            // Falls back to the client identity when no user is logged in.
            userId = TextUtils.isEmpty(userId) ? Client.identity : userId;
            String trackData = KKTrackAgent.getInstance().createServerTrackData(homePageModel, userId, Client.identity);

            // The model is dropped once its data has been serialized into trackData.
            KKTrackAgent.getInstance().removeModel(EventType.ReadHomePage);
            retrofit.Callback cb = new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleResponse((ComicResponse) o, response);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // A failed request hides the load-more footer as well as the spinner.
                    if (!cleared && getActivity() != null) {
                        adapter.setShowFooter(false);
                        hideRefreshing();
                        RetrofitErrorUtil.showRetrofitError(getActivity(), retrofitError);
                    }
                }

                public void handleResponse(ComicResponse response, Response login) {
                    if (!cleared && getActivity() != null) {
                        hideRefreshing();
                        // If showModelError reports an error in the response, nothing is applied.
                        if (RetrofitErrorUtil.showModelError(getActivity(), response)) return;
                        // The empty layout is shown only for a replace load of today's page that
                        // returns an empty list. Earlier days with no comics fall through to the
                        // normal path.
                        if (showLoading && dayIndex == 6 &&
                                response != null && response.getComicList() != null &&
                                response.getComicList().size() == 0)  {
                            updateEmptyState(true);
                        } else {
                            if (response != null) {
                                updateEmptyState(false);
                                // The old timestamp is kept so refreshIfStale can compare days.
                                // The response timestamp arrives in seconds and is multiplied by
                                // 1000, so for example 1,500,000,000 becomes 1,500,000,000,000 ms.
                                long previous = timestamp;
                                long cur = response.getTimestamp() * 1000L;
                                setSince(response.getSince());
                                setTimestamp(cur);
                                setDate(cur);
                                setSelected(false);
                                // Marks the page as loaded, which blocks a late cached-row read
                                // and further reloads on visibility.
                                setPendingLoad(true);
                                notifyTimeChanged(cur);

                                // If server time has moved to a different day, refreshIfStale
                                // starts a fresh load and this response is dropped.
                                if (!refreshIfStale(cur, previous)) {
                                    // A cursor of -1 marks the last page, and the footer is then
                                    // shown.
                                    if (response.getSince() == -1) {
                                        adapter.setShowFooter(true);
                                    }
                                    if (showLoading) {
                                        adapter.replaceComics(response.getComicList(), true);
                                        if (parentFragment instanceof RecommendManagerFragment) {
                                            RecommendManagerFragment manager = (RecommendManagerFragment) parentFragment;
                                            // When the header is collapsed and the list sits at
                                            // its first item, it is moved to position 1, which
                                            // keeps the header hidden.
                                            if (!manager.isHeaderExpanded() && ((LinearLayoutManager) mRecommendView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                                                mRecommendView.scrollVerticallyToPosition(1);
                                            }
                                        }

                                        // Store the fresh list in the database unless task 0 is caching
                                        if (!KKCacheManager.getInstance().isCaching(0)) {
                                            List<Comic> l = response.getComicList();
                                            // clear this day's stored comics before saving the new ones
                                            if (l != null && l.size() > 0) {
                                                ComicBriefModel.deleteByDay(false, dayIndex);
                                                for (Comic comic : l) {
                                                    // Only comics with info_type 0 are saved. Each row
                                                    // stores this response's since value, which
                                                    // loadCachedComics reads back as the cursor.
                                                    if (comic != null && comic.getInfo_type() == 0) {
                                                        ComicBriefModel m = comic.toComicBriefModel();
                                                        m.setDayIndex(dayIndex);
                                                        m.setSince(response.getSince());
                                                        ComicBriefModel.insertOrUpdate(false, m);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Appends a load-more page without touching the database.
                                        adapter.appendComics(response.getComicList(), false);
                                    }
                                    notifyNewComics(response.getComicList());
                                }
                            }
                        }
                    }
                }
            };

            // Sends the day-start value as since and the paging cursor as tsp. The callback runs
            // later and checks cleared again.
            KKMHApp.getRestClient().getDayComics(since, tsp, trackData, cb);
        } else {
            if (!cleared && getActivity() != null) {
                hideRefreshing();
            }
        }
    }

    /**
     * After resetState this does nothing until onCreateView runs again, because cleared stays
     * true.
     */
    public void refresh() {
        if (!cleared) {
            showRefreshing();
            loadComics(true, 0);
        }
    }

    public void loadCachedComics() {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the database executor. Only the results are posted to the UI thread.
                List<ComicBriefModel> models = ComicBriefModel.queryByDay(dayIndex);
                if (models != null && models.size() > 0) {
                    final List comics = new ArrayList();
                    long lastSince = 0;
                    for (ComicBriefModel model : models) {
                        // The cursor restored is the since value of the last row returned, and all
                        // rows of a day are saved with the same value.
                        lastSince = model.getSince();
                        comics.add(new Comic(model));
                    }
                    final long cachedSince = lastSince;
                    if (comics.size() > 0 && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been reset, or a response handled, while the query ran.
                                if (!cleared && !isPendingLoad()) {
                                    setSince(cachedSince);
                                    // The cached list replaces the adapter contents with the flag
                                    // false, while network data uses true.
                                    adapter.replaceComics(comics, false);
                                    if (parentFragment instanceof RecommendManagerFragment) {
                                        RecommendManagerFragment manager = (RecommendManagerFragment) parentFragment;
                                        if (!manager.isHeaderExpanded()) {
                                            mRecommendView.scrollVerticallyToPosition(1);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * UP hides the header only when the list is at its top. DOWN undoes it only if this page did
     * the hiding, so each scroll to 1 here gets at most one scroll to 0.
     */
    public void onHeaderScrollStateChanged(int headerPos, AbstractHeaderScrollFragment.HeaderScrollState scrollState) {
        if (!cleared) {
            if (scrollState == AbstractHeaderScrollFragment.HeaderScrollState.UP) {
                if (isAtTop()){
                    headerHidden = true;
                    mRecommendView.scrollVerticallyToPosition(1);
                }
            } else if (scrollState == AbstractHeaderScrollFragment.HeaderScrollState.DOWN) {
                if (headerHidden) {
                    headerHidden = false;
                    mRecommendView.scrollVerticallyToPosition(0);
                }
            }
        }
    }

    final void toggleLike(final Comic comic, final ImageView likeView, final TextView countView) {
        // Disabled until a callback re-enables it, so repeated taps cannot send overlapping
        // requests. If the fragment is cleared first, it stays disabled.
        likeView.setEnabled(false);
		if (!comic.is_liked()) {
            retrofit.Callback cb = new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleResponse((EmptyDataResponse) o, response);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (!cleared && getActivity() != null) {
                        likeView.setEnabled(true);
                        UIUtil.showToast(getActivity(), getString(R.string.like_failed));
                        RetrofitErrorUtil.showRetrofitError(getActivity(), retrofitError);
                    }
                }

                public void handleResponse(EmptyDataResponse response, Response login) {
                    if (!cleared && getActivity() != null) {
                        likeView.setEnabled(true);
                        if (RetrofitErrorUtil.showModelError(getActivity(), response)) return;
                        // The count is adjusted locally by one instead of being read back from the
                        // server, for example 41 becomes 42.
                        int count = comic.getLikes_count();
                        count += 1;
                        comic.setIs_liked(true);
                        comic.setLikes_count(count);
                        likeView.setImageResource(R.drawable.ic_home_praise_pressed);
                        likeView.startAnimation(new PageLikeAnimation(false, 1.8f, 0.8f, 1f));
                        countView.setText(count + "");
                    }
                }

            };
            KKMHApp.getRestClient().likeComic(comic.getId(), buildLikeTrackData(comic), cb);
		} else {
            retrofit.Callback cb = new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleResponse((EmptyDataResponse) o, response);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (!cleared && getActivity() != null) {
                        likeView.setEnabled(true);
                        UIUtil.showToast(getActivity(), getString(R.string.unlike_failed));
                        RetrofitErrorUtil.showRetrofitError(getActivity(), retrofitError);
                    }
                }

                public void handleResponse(EmptyDataResponse response, Response login) {
                    if (!cleared && getActivity() != null) {
                        likeView.setEnabled(true);
                        if (RetrofitErrorUtil.showModelError(getActivity(), response)) return;
                        int count = comic.getLikes_count();
                        // Mirrors the like path and lowers the local count by one.
                        count -= 1;
                        comic.setIs_liked(false);
                        comic.setLikes_count(count);
                        likeView.setImageResource(R.drawable.ic_home_praise_normal);
                        likeView.startAnimation(new PageLikeAnimation(false, 1.8f, 0.8f, 1f));
                        countView.setText(count + "");
                    }
                }

            };
            KKMHApp.getRestClient().unlikeComic(comic.getId(), buildRemoveLikeTrackData(comic), cb);
		}
	}

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public void setDate(long timestamp) {
        // Shifts back 6 - dayIndex days. For dayIndex 4 that is 2 × 86,400,000 ms, so the label is
        // the weekday two days before the timestamp.
        long date = timestamp - (6 - dayIndex)*24*60*60*1000;
        this.date = DateUtil.getWeekdayShortByMillis(date);
    }

    public void setSince(long since) {
        this.since = since;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns a fixed 0 for day 6 and 1 for day 5. Any other day gets the start of its own day in
     * seconds.
     */
    public long computeSince() {
        if (dayIndex == 6) {
            return 0;
        }
        else if (dayIndex == 5) {
            return 1;
        }
        // For example, with dayIndex 3 this goes 3 days back from server time, and the result is
        // that day's midnight divided by 1000. It relies on timestamp not being -2, which
        // isDefaultDay ensures.
        long day = timestamp - (6 - dayIndex) * 24 * 60 * 60 * 1000;
        long startDay = DateUtil.getStartOfDay(day);

        return startDay / 1000;
    }

    /**
     * Days 5 and 6 can always be loaded, other days once the server time is known
     * @return whether this day's list can be requested
     */
    private boolean isDefaultDay() {
        // Days 6 and 5 use fixed since values, while the others need the timestamp set by a first
        // response.
        if (dayIndex == 6 || dayIndex == 5 || timestamp != -2) {
            return true;
        }
        return false;
    }

    final void notifyTimeChanged(long newTime) {
        if (changeListener != null) {
            changeListener.onTimeChanged(newTime);
        }
    }

    private void notifyDayChanged(int index) {
        if (changeListener != null) {
            changeListener.onDayChanged(index);
        }
    }

    private void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }

    private boolean isPendingLoad() {
        return pendingLoad;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * An old value of -2 means this is the first response, which counts as up to date, so the
     * first load never triggers a refresh.
     */
    private boolean isUpToDate(long cur, long old) {
        return old == -2 || DateUtil.isSameDay(cur, old);
    }

    public void setChangeListener(OnGlobalChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setUploadTracker(DataUploadTracker uploadTracker) {
        this.uploadTracker = uploadTracker;
    }

    /**
     * Hours 0 to 5 of the local clock count as early.
     */
    private boolean isEarlyHour() {
        return DateUtil.getHourOfDay(System.currentTimeMillis()) < 6;
    }

    public void scrollToPosition(int position) {
        if (!cleared && mRecommendView != null) {
            mRecommendView.smoothScrollToPosition(position);
        }
    }

    /**
     * Returns true only when the first visible item is position 0 and the fragment has not been
     * cleared.
     */
    private boolean isAtTop() {
        boolean isAtTop = false;
        if (!cleared && mRecommendView != null) {
            LinearLayoutManager manager = (LinearLayoutManager) mRecommendView.getLayoutManager();
            int pos = manager.findFirstVisibleItemPosition();
            if (pos == 0) {
                isAtTop = true;
            }
        }
        return isAtTop;
    }

	public void clearChangeListener() {
		this.changeListener = null;
	}

    /**
     * In the early hours the empty page shows the empty background image with the update view.
     * Otherwise it shows the plain empty hint. Passing false only hides the empty layout and shows
     * the list.
     */
    private void updateEmptyState(boolean showEmpty) {
        if (showEmpty) {
            if (isEarlyHour()) {
                // early day show bg_recommend_empty image
				mEmptyLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_recommend_empty));
				mUpdateView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
            } else {
                // show empty hint
				mEmptyLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.background));
				mUpdateView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
            }
        }
        mEmptyLayout.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        mRecommendView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * 如果当前的Fragment选中的时间和指定的时间不相符，则默认刷新一次
     *
     * @return 返回的是否需要刷新
     */
    final boolean refreshIfStale(long hogwatchTs, long selectJaTs) {
        // The first argument is the new server time and the second the previous one. They differ
        // in day only when the date changed between loads.
        boolean needUpdate = !isUpToDate(hogwatchTs, selectJaTs);
        if (needUpdate) {
            // update selected cached ids
            cachedIds = null;
            // notify the listener of the day change
            notifyDayChanged(dayIndex);
            //then refresh the day list.
            refresh();
        }
        return needUpdate;
    }

    /**
     * Only today's page (index 6) uses the cache task, looked up by the current local time. A JSON
     * value that parses to null becomes an empty array, so the adapter always receives an array.
     */
    final void loadCachedIds() {
        if (dayIndex == 6) {
            // load the ids of the cached comics into the adapter
            CacheTaskModel taskModel = CacheTaskModel.queryByDay(System.currentTimeMillis());
            if (taskModel != null) {
                cachedIds = GsonUtil.fromJson(taskModel.getComicIds(), String[].class);
                cachedIds = (cachedIds == null) ? new String[0] : cachedIds;
                if (adapter != null) {
                    adapter.setIgnoredComicIds(cachedIds);
                }
            }
        }
    }

    /**
     * Every progress report from the cache manager reloads the ids, so the adapter's ignored ids
     * follow the running task.
     */
    private KKCacheManager.UIListener cacheListener = new KKCacheManager.UIListener() {
        @Override
        public void onProgress(int taskId, int state, int progress) {
            loadCachedIds();
        }
    };

    private void notifyNewComics(List all) {
        // Nothing happens for an empty list, when no cache ids are known, or when today's cache
        // task is not complete. In practice only day 6 gets past the id check.
        if (all == null || all.size() == 0) return;
        if (cachedIds == null || cachedIds.length == 0) return;

        if (!CacheTaskModel.isCompleted(System.currentTimeMillis())) {
            return;
        }

        boolean newComic = false;
        Comic firstComic = null;
        // Finds the first comic whose id is not among the cached ids. Only that comic is reported,
        // and task 0 gets state 5.
        for (Object object: all) {
            Comic comic = (Comic)object;
            boolean contain = false;
            for (String id: cachedIds) {
                if (comic.getId() == Long.valueOf(id)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                KKCacheManager.getInstance().setTaskState(0, 5);
                newComic = true;
                firstComic = comic;
                break;
            }
        }

        // Toasts appear only on a mobile network. A new comic shows one of two messages chosen by
        // the low-traffic setting, and only if it has a topic.
        if (NetWorkUtil.isMobileNetwork(getActivity())) {
            if (newComic) {
                boolean cacheOverWiFi = ImageQualityManager.getInstance().isLowTrafficEnabled();
                if (cacheOverWiFi) {
                    if (firstComic != null && firstComic.getTopic() != null) {
                        // Shown only when the comic has a topic.
                        UIUtil.showToast(getActivity(),"刚刚《" + firstComic.getTopic().getTitle() + "》" + UIUtil.getString(R.string.toast_low_tranffic_use_mobile_network));
                    }
                    return;
                } else {
                    if (firstComic != null && firstComic.getTopic() != null) {
                        UIUtil.showToast(getActivity(), "刚刚《" + firstComic.getTopic().getTitle() + "》" + UIUtil.getString(R.string.toast_no_low_tranffic_use_mobile_network));
                    }
                    return;
                }
            }
            // With no new comic, the success toast is shown at most once per calendar day, tracked
            // by the stored toast time.
            long lastToastTime = PreferencesStorageUtil.getSmartCacheToastTime(getActivity());
            if (!DateUtil.isSameDay(lastToastTime, System.currentTimeMillis())) {
                PreferencesStorageUtil.setSmartCacheToastTime(getActivity(), System.currentTimeMillis());
                UIUtil.showToast(getActivity(), R.string.toast_smart_cache_sucessed);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void resetState() {
        // Leaves cleared true, so refreshes and callbacks stay inert until onCreateView sets it
        // false again. The timestamp returns to -2, so days other than 5 and 6 cannot load until a
        // response arrives.
        cleared = true;
        headerHidden = false;
        setPendingLoad(false);
        setSelected(false);
        setSince(0);
        setTimestamp(-2);
        if (comics != null) {
            comics.clear();
        }
        adapter.clearComics();
        mRecommendView.removeAllViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Flags the fragment cleared before dropping the listeners and the list, so pending
        // callbacks return early. It also unregisters from the cache manager that onCreateView
        // registered with.
        cleared = true;
        refreshListener = null;
        operationListener = null;
        comics = null;
        KKCacheManager.getInstance().removeUIListener(cacheListener);
        cachedIds = null;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onDayChanged fires when a response falls on a new day, and onTimeChanged fires with each
     * response's server time in milliseconds.
     */
    public interface OnGlobalChangeListener {
        void onDayChanged(int index);
        void onTimeChanged(long timestamp);
    }

    private String buildLikeTrackData(Comic data) {
        // A null comic produces an empty string and leaves the tracking model untouched.
        if (data == null) return "";

        //埋点-----开始
        StableStatusModel statusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        LikeComicModel model = (LikeComicModel) KKTrackAgent.getInstance().getModel(EventType.LikeComic);
        model.TriggerPage = "HomePage";
        model.HomepageTabName = statusModel.tabFirstPage;
        model.HomepageUpdateDate = statusModel.dayFirstPage;
        // The trigger order is always sent as 0 here.
        model.TriggerOrderNumber = 0;
        model.ComicID = data.getId();
        model.ComicOrderNumber = data.getSerial_no();
        // Unlike the unlike path, the comic name and the like and comment counts are set only when
        // the comic has a topic.
        if (data.getTopic() != null){
            // A topic id of -1 leaves TopicID unset.
            if(data.getTopic().getId() != -1) {
                model.TopicID = data.getTopic().getId();
            }
            if (!TextUtils.isEmpty(data.getTitle())) {
                model.ComicName = data.getTitle();
            }
            if (data.getTopic() != null && data.getTopic().getUser() != null) {
                model.AuthorID = data.getTopic().getUser().getId();
                model.NickName = data.getTopic().getUser().getNickname();
            }
            model.LikeNumber = data.getLikes_count();
            model.CommentNumber = data.getComments_count();
        }
        // The tracking data is keyed by the user id, with the client identity used when no user is
        // logged in.
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        userId = TextUtils.isEmpty(userId) ? Client.identity : userId;
        String trackData = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.identity);
        //埋点-----结束
        KKTrackAgent.getInstance().removeModel(EventType.LikeComic);
        return trackData;
    }

    private String buildRemoveLikeTrackData(Comic data) {
        if (data == null) return "";

        //埋点-----开始
        StableStatusModel statusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        RemoveLikeComicModel model = (RemoveLikeComicModel) KKTrackAgent.getInstance().getModel(EventType.RemoveLikeComic);
        model.TriggerPage = "HomePage";
        model.HomepageTabName = statusModel.tabFirstPage;
        model.HomepageUpdateDate = statusModel.dayFirstPage;
        model.TriggerOrderNumber = 0;
        model.ComicID = data.getId();
        model.ComicOrderNumber = data.getSerial_no();
        // The name and the counts are set whether or not a topic exists, while TopicID still skips
        // an id of -1.
        if(data.getTopic() != null && data.getTopic().getId() != -1) {
            model.TopicID = data.getTopic().getId();
        }
        if (!TextUtils.isEmpty(data.getTitle())) {
            model.ComicName = data.getTitle();
        }
        if (data.getTopic() != null && data.getTopic().getUser() != null ) {
            model.AuthorID = data.getTopic().getUser().getId();
            model.NickName = data.getTopic().getUser().getNickname();
        }
        model.LikeNumber = data.getLikes_count();
        model.CommentNumber = data.getComments_count();
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        userId = TextUtils.isEmpty(userId) ? Client.identity : userId;
        String trackData = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.identity);
        //埋点-----结束
        KKTrackAgent.getInstance().removeModel(EventType.RemoveLikeComic);
        return trackData;
    }
}
