/*
 * Shows a scrollable, pull-to-refresh list of comments for one comic or one feed, chosen by
 * commentType, sorted newest-first or by score depending on the tab. Data comes in through
 * loadComments, which picks the comic or feed request, attaches serialized tracking data, and
 * passes the response to a shared callback that replaces or appends the adapter's comments and
 * stores the next page cursor in since. Like toggles from the adapter go out as REST calls with
 * their own tracking payloads, while NotifyManager events push new comments and like counts into
 * the list. setCommentType must run before onCreateView for the adapter to see it, and both
 * listeners are registered only between onCreateView and onDestroyView.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.model.API.CommentResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.ui.adapter.CommentListAdapter;
import com.cyvetec.comic.ui.listener.OnClickListener;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.LikeComicCommentModel;
import com.cyvetec.library.tracker.entity.LikeFeedCommentModel;
import com.cyvetec.library.tracker.entity.ReadAllComicCommentsModel;
import com.cyvetec.library.tracker.entity.ReadAllFeedCommentsModel;
import com.cyvetec.library.tracker.entity.RemoveComicCommentLikeModel;
import com.cyvetec.library.tracker.entity.RemoveLikeFeedCommentModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class CommentListFragment extends Fragment {
    public static final String TAG = CommentListFragment.class.getSimpleName();
    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Page cursor for the next load-more request. It starts at 0 and takes the since of each
     * successful response, and -1 makes loadComments skip load-more requests while a refresh still
     * asks for page 0.
     */
    int since = 0;
    CommentListAdapter adapter;
    /**
     * Sent only with feed comment requests; comic requests pass no page size.
     */
    private final int pageSize = 20;
    /**
     * HOTEST makes requests sort by "score". Any other value, including null, requests the default
     * order and makes addComment append at the end.
     */
    private COMMENT_TAB tab;
    /**
     * Comic ID when commentType is 0, feed ID when it is 1; the feed tracking models store it as a
     * string.
     */
    long targetId;
    /**
     * The adapter reads this through the AnchorProvider set in onCreateView, so a value set after
     * the view exists still reaches it.
     */
    long anchorId;
    CommentListAdapter.CommentItemOnClickListener itemClickListener;
    // 0: comic comments, 1: feed comments
    private int commentType;

    /**
     * The adapter copies this once in onCreateView, so call it before the view is created;
     * loadComments and setCommentLiked read the field on every call. Values other than 0 and 1
     * make loads and likes do nothing.
     */
    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setAnchorId(long anchorId) {
        this.anchorId = anchorId;
    }

    public void setTab(COMMENT_TAB tab) {
        this.tab = tab;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setItemClickListener(CommentListAdapter.CommentItemOnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * commentType is not set here and stays 0, the comic case, unless setCommentType is called
     * afterwards.
     */
    public static CommentListFragment newInstance(long targetId, COMMENT_TAB tab, CommentListAdapter.CommentItemOnClickListener itemOnClickListener) {
        CommentListFragment fragment = new CommentListFragment();
        fragment.setTargetId(targetId);
        fragment.setTab(tab);
        fragment.setItemClickListener(itemOnClickListener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_list, container, false);
        ButterKnife.inject(this, view);
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter gets wrapper listeners that look up itemClickListener on each click, so a
        // listener set later or left null needs no adapter rebuild.
        adapter = new CommentListAdapter(getActivity(), new CommentListAdapter.CommentItemOnClickListener() {
            @Override
            public void onCommentItemClick(Comment comment) {
                if (itemClickListener != null) {
                    itemClickListener.onCommentItemClick(comment);
                }
            }

            @Override
            public void onCommentItemLongClick(View view, Comment comment) {
                if (itemClickListener != null) {
                    itemClickListener.onCommentItemLongClick(view, comment);
                }
            }
        }, new CommentListAdapter.CommentLikeListener() {
            @Override
            public void onCommentLike(Comment comment, boolean like) {
                setCommentLiked(comment, like);
            }
        }, new CommentListAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reaching the end of the list loads the page stored in since; only a refresh
                // starts again from page 0.
                loadComments(false);
            }
        });
        adapter.setAnchorProvider(new CommentListAdapter.AnchorProvider() {
            @Override
            public long getAnchorId() {
                return anchorId;
            }
        });
        adapter.setOnClickListener(new OnClickListener() {
        });
        adapter.setCommentType(commentType);
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments(true);
            }
        });
        // Paired with the removals in onDestroyView. Keep them paired so that events stop reaching
        // this fragment once its view is gone, and so that each new view registers only once.
        NotifyManager.getInstance().addListener(commentNotifyListener);
        NotifyManager.getInstance().addListener(likeNotifyListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotifyManager.getInstance().removeListener(commentNotifyListener);
        NotifyManager.getInstance().removeListener(likeNotifyListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page loads once the activity exists, with refresh set so the adapter's list is
        // replaced, not appended to.
        loadComments(true);
        Timber.tag(TAG);
    }

    /**
     * Called by the comment notify listener. A null adapter means no view has been created yet, so
     * the comment is dropped.
     */
    public void addComment(Comment comment) {
        if (adapter == null || comment == null) {
            return;
        }
        // Only the scroll depends on the recycler view; the adapter still receives the comment
        // when this is false.
        boolean valid = mRecyclerView != null;
        // On the newest tab the comment goes first and the list scrolls to the top. Otherwise the
        // list scrolls to the count taken before appending: with 5 comments the new one is the
        // sixth and the scroll target is position 5.
        if (tab == COMMENT_TAB.NEWEST) {
            int index = 0;
            adapter.insertComment(comment);
            if (valid) {
                mRecyclerView.scrollToPosition(index);
            }
        } else {
            int lastPosition = adapter.getCommentCount();
            adapter.appendComment(comment);
            if (valid) {
                mRecyclerView.scrollToPosition(lastPosition);
            }
        }
    }

    public void refresh() {
        loadComments(true);
    }

    /**
     * Example: with since at 40, load-more requests page 40 and pull-to-refresh requests page 0.
     * With since at -1, load-more sends nothing, but a refresh still sends page 0.
     */
    private void loadComments(final boolean refresh) {
        String type = "";
        // An empty type means default order. The feed request turns it into "time", while the
        // comic request passes it on empty.
        if (tab == COMMENT_TAB.HOTEST) {
            type = "score";
        }
        int page = refresh ? 0 : since;
        if (page != -1) {
            if (commentType == 0) {
                loadComicComments(refresh, type, page);
            } else if (commentType == 1) {
                loadFeedComments(refresh, type, page);
            }
        }
    }

    /**
     * Shared by the comic and feed loads; isRefresh chooses between replacing the adapter's
     * comments and appending to them.
     */
    private Callback<CommentResponse> createCommentCallback(final boolean isRefresh) {
        return new retrofit.Callback<CommentResponse>() {
            @Override
            public void success(CommentResponse model, Response response) {
                // Returns before touching any view when the activity is finished, so a late
                // response neither stops the spinner nor changes since.
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }
                // The spinner stops before the model error check, so it also stops when the server
                // reports an error.
                mSwipeRefreshLayout.setRefreshing(false);

                // A true result means an error for this model has already been shown; the list and
                // since are left as they were.
                if (RetrofitErrorUtil.showModelError(getActivity(), model)) {
                    return;
                }
                if (isRefresh) {
                    adapter.setComments(model.getComments());
                } else {
                    adapter.addComments(model.getComments());
                }
                // since changes only here. A failed or error response keeps it, so the next
                // load-more asks for the same page again.
                since = model.getSince();
            }

            @Override
            public void failure(RetrofitError error) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                RetrofitErrorUtil.showRetrofitError(getActivity(), error);
            }
        };
    }

    /**
     * Fills the read event for the comic comment list. TriggerPage gets a default only when empty,
     * so a value already on the model fetched from the agent is kept. The tab label follows type:
     * "score" picks the first label and anything else the second.
     */
    private void loadComicComments(boolean refresh, String type, int page) {
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadAllComicCommentsModel model = (ReadAllComicCommentsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAllComicComments);
        if (TextUtils.isEmpty(model.TriggerPage)) {
            model.TriggerPage = "AllCommentsPage";
        }
        model.HomepageTabName = stableStatusModel.tabFirstPage;
        model.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        model.CommentTabName = "score".equals(type) ? "最热评论" : "最新评论";
        model.ComicID = targetId;

        // When no user ID is set, the client identity is sent in its place, so the payload carries
        // the client identity twice.
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        // Serialized before removeModel, because every field set above lives on the model instance
        // fetched from the agent.
        String data = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.ReadAllComicComments);

        KKMHApp.getRestClient().getComicComments(type, targetId, page, data, createCommentCallback(refresh));
    }

    /**
     * Same flow as loadComicComments, but with feed fields, the VCommunity tab name in place of
     * the homepage tab and date, and an explicit page size.
     */
    private void loadFeedComments(boolean refresh, String type, int page) {
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadAllFeedCommentsModel model = (ReadAllFeedCommentsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAllFeedComments);
        if (TextUtils.isEmpty(model.TriggerPage)) {
            model.TriggerPage = "AllCommentsPage";
        }
        model.CommentTabName = "score".equals(type) ? "最热评论" : "最新评论";
        model.FeedID = String.valueOf(targetId);
        model.VCommunityTabName = stableStatusModel.tabVCommunity;

        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String data = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.ReadAllFeedComments);


        // Example: the NEWEST tab sends "time" and the HOTEST tab sends "score", each with the
        // page from loadComments and a page size of 20.
        KKMHApp.getRestClient().getFeedComments(targetId, TextUtils.isEmpty(type) ? "time" : type, page, pageSize, data, createCommentCallback(refresh));
    }

    /**
     * Called from the adapter's like listener. It only sends the request; the toast callback does
     * not change the adapter's like state.
     */
    final void setCommentLiked(Comment comment, boolean isLike) {
        if (commentType == 0) {
            toggleComicCommentLike(comment, isLike);
        } else if (commentType == 1) {
            toggleFeedCommentLike(comment, isLike);
        }
    }


    public enum COMMENT_TAB {
        NEWEST, HOTEST
    }

    /**
     * Used for both like and unlike. On success it shows the given text unless the activity is
     * finished or the response carries a model error; on failure it shows the request error.
     * Neither path changes the spinner or the list.
     */
    private Callback<EmptyDataResponse> createToastCallback(final String text) {
        return new retrofit.Callback<EmptyDataResponse>() {
            @Override
            public void success(EmptyDataResponse model, Response response) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }
                if (RetrofitErrorUtil.showModelError(getActivity(), model)) {
                    return;
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }
                RetrofitErrorUtil.showRetrofitError(getActivity(), error);

            }
        };
    }

    private void toggleComicCommentLike(Comment comment, boolean isLike) {
        if (isLike) {
            // The tracking payload and toast text are built before the request goes out, so the
            // payload reflects the comment as passed in from the adapter.
            KKMHApp.getRestClient().likeComicComment(comment.getId(), buildLikeComicCommentTrack(comment), createToastCallback(UIUtil.getString(R.string.comment_like_success)));
        } else {
            KKMHApp.getRestClient().cancelLikeComicComment(comment.getId(), buildRemoveComicLikeTrack(comment), createToastCallback( UIUtil.getString(R.string.cancel_comment_like_success)));
        }
    }

    private void toggleFeedCommentLike(Comment comment, boolean isLike) {
        if (isLike) {
            KKMHApp.getRestClient().likeFeedComment(comment.getId(), buildLikeFeedCommentTrack(comment), createToastCallback(UIUtil.getString(R.string.comment_like_success)));
        } else {
            KKMHApp.getRestClient().cancelLikeFeedComment(comment.getId(), buildRemoveFeedLikeTrack(comment), createToastCallback(UIUtil.getString(R.string.cancel_comment_like_success)));
        }
    }

    /**
     * Unlike loadComicComments, TriggerPage is always overwritten here. CommentUserID and the
     * nickname are set only when the comment has a user; otherwise the model keeps whatever it
     * held.
     */
    private String buildLikeComicCommentTrack(Comment comment) {
        LikeComicCommentModel model = (LikeComicCommentModel) KKTrackAgent.getInstance().getModel(EventType.LikeComicComment);
        model.TriggerPage = "AllCommentsPage";
        model.ComicID = targetId;
        model.LikeNumber = comment.getLikes_count();
        model.CommentID = comment.getId();
        if (comment.getUser() != null) {
            model.CommentUserID = comment.getUser().getId();
            model.CommentUserNickName = comment.getUser().getNickname();
        }

        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String v = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.LikeComicComment);
        return v;
    }

    /**
     * Mirrors buildLikeComicCommentTrack for the unlike event, with the same user fallback and the
     * same serialize-then-remove order.
     */
    private String buildRemoveComicLikeTrack(Comment comment) {
        RemoveComicCommentLikeModel model = (RemoveComicCommentLikeModel) KKTrackAgent.getInstance().getModel(EventType.RemoveComicCommentLike);
        model.TriggerPage = "AllCommentsPage";
        model.ComicID = targetId;
        model.LikeNumber = comment.getLikes_count();
        model.CommentID = comment.getId();
        if (comment.getUser() != null) {
            model.CommentUserID = comment.getUser().getId();
            model.CommentUserNickName = comment.getUser().getNickname();
        }

        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String v = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveComicCommentLike);
        return v;
    }

    /**
     * Feed like events record the comment's length in place of its ID and author; null or empty
     * content counts as 0, so content "nice" gives 4.
     */
    private String buildLikeFeedCommentTrack(Comment comment) {
        LikeFeedCommentModel model = (LikeFeedCommentModel) KKTrackAgent.getInstance().getModel(EventType.LikeFeedComment);
        model.TriggerPage = "AllCommentsPage";
        model.FeedID = String.valueOf(targetId);
        model.LikeNumber = comment.getLikes_count();
        model.CommentLength = TextUtils.isEmpty(comment.getContent()) ? 0 : comment.getContent().length();

        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String v = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.LikeFeedComment);
        return v;
    }

    /**
     * Mirrors buildLikeFeedCommentTrack for the feed unlike event.
     */
    private String buildRemoveFeedLikeTrack(Comment comment) {
        RemoveLikeFeedCommentModel model = (RemoveLikeFeedCommentModel) KKTrackAgent.getInstance().getModel(EventType.RemoveLikeFeedComment);
        model.TriggerPage = "AllCommentsPage";
        model.FeedID = String.valueOf(targetId);
        model.LikeNumber = comment.getLikes_count();
        model.CommentLength = TextUtils.isEmpty(comment.getContent()) ? 0 : comment.getContent().length();

        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (TextUtils.isEmpty(userId)) {
            userId = Client.identity;
        }
        String v = KKTrackAgent.getInstance().createServerTrackData(model, userId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveLikeFeedComment);
        return v;
    }


    /**
     * Acts only on added comments of this fragment's comment type. For example, a feed comment
     * added while this fragment lists comic comments (commentType 0) is ignored, and so are
     * actions other than ACTION_ADD.
     */
    private NotifyManager.NotifyListener commentNotifyListener = new NotifyManager.NotifyListener() {
        @Override
        public int getEvent() {
            return EventName.NOTIFY_COMMENT_CHANGE;
        }

        @Override
        public void onNotifyEvent(Event event) {
            if ((event.target instanceof CommentEntry)) {
                CommentEntry entry = (CommentEntry) event.target;
                if (entry.getCommentType() != commentType) {
                    return;
                }
                if (entry.getAction() == CommentEntry.ACTION_ADD) {
                    addComment(entry.getComment());
                }
            }
        }
    };
    /**
     * Applies like changes announced elsewhere to the matching comment in the adapter. Events
     * arriving before the adapter exists, events carrying NO_LIKE_COUNT, and events for the other
     * comment type are skipped.
     */
    private NotifyManager.NotifyListener likeNotifyListener = new NotifyManager.NotifyListener() {
        @Override
        public int getEvent() {
            return EventName.NOTIFY_COMMENT_LIKE_CHANGE;
        }

        @Override
        public void onNotifyEvent(Event event) {
            if ((event.target instanceof CommentLikeEntry)) {
                if (adapter == null) {
                    return;
                }
                CommentLikeEntry entry = (CommentLikeEntry) event.target;
                if (entry.getLikesCount() == CommentLikeEntry.NO_LIKE_COUNT) {
                    return;
                }
                if (entry.getCommentType() != commentType) {
                    return;
                }
                adapter.updateCommentLike(entry.getCommentId(), entry.isLiked(), entry.getLikesCount());
            }
        }
    };
}
