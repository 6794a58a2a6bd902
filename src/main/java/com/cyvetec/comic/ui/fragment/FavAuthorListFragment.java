/*
 * Shows the logged-in user's followed authors in a RecyclerView with pull-to-refresh, paging,
 * tap-to-open and long-press removal. onCreateView binds the views and builds the adapter with
 * three callbacks. onActivityCreated and a swipe both go through refreshAuthors, which either
 * requests the first page or clears the list when logged out. requestAuthors pages with the
 * server's since cursor kept in a field: a first page replaces the rows or shows the empty layout,
 * and later pages append. removeAuthor sends the request and, once it succeeds, drops the row by
 * author id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FavAuthorResponse;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.adapter.FavAuthorListAdapter;
import com.cyvetec.comic.ui.listener.ListRefreshListener;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.entity.ReadMyFavTopicModel;
import com.cyvetec.library.tracker.entity.RemoveFavAuthorModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavAuthorListFragment extends Fragment {

    @InjectView(R.id.swipe_refresh_layout)
    MultiSwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @InjectView(R.id.empty_layout)
    RelativeLayout mEmptyLayout;

    @InjectView(R.id.empty_text)
    TextView mEmptyText;

    private LinearLayoutManager layoutManager;
    /**
     * List handed to the adapter when it is built in onCreateView; after that this class changes
     * rows only through adapter calls.
     */
    private List<User> authors = new ArrayList<User>();

    FavAuthorListAdapter adapter;

    /**
     * Holds the dialog of the latest long press so its confirm callback can dismiss it; each long
     * press replaces it.
     */
    ConfirmDialog.Builder confirmDialog;

    /**
     * Paging cursor: it starts at 0 and is set from getSince of each accepted response, then
     * passed by loadMore; requestAuthors sends nothing while it is -1.
     */
    long since;

    public static FavAuthorListFragment newInstance() {
        return new FavAuthorListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fav_topic_list, container, false);
        ButterKnife.inject(this, root);
        // The empty layout stays hidden until a first-page response arrives with no authors.
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyText.setText(R.string.no_fav_topic);
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        mSwipeRefreshLayout.setSwipeableChildren(R.id.recyclerView, R.id.empty_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        adapter = new FavAuthorListAdapter(getActivity(), authors, new FavAuthorListAdapter.FavAuthorLongClickListener() {
            @Override
            public boolean onUserLongClick(final int position) {
                // While the activity is finishing, no dialog is shown and the author is removed
                // straight away.
                if (!getActivity().isFinishing()) {

                    confirmDialog = ConfirmDialog.Builder.with(getChildFragmentManager()).setTitle(getString(R.string.unfav_title)).setMessage(getString(R.string.unfav_msg)).setClickListener(new ConfirmDialog.AlertDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            // position is the index captured at long press; removeAuthor reads the
                            // user at that index only when confirm is pressed.
                            removeAuthor(position);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    confirmDialog.show("unfav");
                } else {
                    removeAuthor(position);
                }
                return true;
            }
        }, new ListRefreshListener() {

            public void loadMore(int offset) {
                // The adapter's offset is not used; the next page is chosen by the since cursor
                // from the last accepted response.
                requestAuthors(false, since);
            }
        }, new FavAuthorListAdapter.FavAuthorClickListener() {
            @Override
            public void onUserClick(int position, User author) {
                // Fills the ReadAuthorHomePage tracker model before the page opens; author id and
                // nickname are set only for a non-null author, while the page opens with
                // adapter.getUser(position).
                ReadAuthorHomePageModel readAuthorHomePageModel = (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadAuthorHomePage);
                readAuthorHomePageModel.TriggerPage = "FavAuthorListPage";
                readAuthorHomePageModel.TriggerOrderNumber = position;
                if (author!=null) {
                    readAuthorHomePageModel.AuthorID = author.getId();
                    readAuthorHomePageModel.NickName = author.getNickname();
                }
                //打开作者主页
                CommonUtil.openAuthorPage(getContext(), adapter.getUser(position));
            }
        }) ;

        mRecyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load, after the activity exists, so getActivity is usable for the login check and
        // the request.
        refreshAuthors();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshAuthors();
        }
    };

    /**
     * When logged out, no request is made: the rows are cleared and the indicator is stopped here.
     */
    final void refreshAuthors() {
        if (UserUtil.isLoggedIn(getActivity())) {
            requestAuthors(true, 0);
        } else {
            adapter.clearUsers();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * refresh selects replace (true) or append (false); the since parameter, not the field, is
     * what gets sent, and the field is only written from the response.
     */
    final void requestAuthors(final boolean refresh, long since) {
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        if (since == -1 || TextUtils.isEmpty(userId)) {
            return;
        }
        // Long.valueOf turns the string user id into the long the API takes; the ReadMyFavTopic
        // track data is built fresh for each request.
        KKMHApp.getRestClient().getFavAuthors(since, Long.valueOf(userId), buildReadTrackData(),new Callback<FavAuthorResponse>() {

            @Override
            public void success(FavAuthorResponse favAuthorResponse, Response response) {
                onAuthorsLoaded(favAuthorResponse,response);
            }
            public void onAuthorsLoaded(FavAuthorResponse favAuthorResponse, Response response) {
                // A response without an author list leaves the list as it is; the refreshing
                // indicator stops either way.
                if (favAuthorResponse != null && favAuthorResponse.getAuthor_list() != null) {
                    // When showModelError reports an error, nothing changes. Otherwise since is
                    // stored before the rows are touched, so the next loadMore continues from this
                    // response even if it held no authors.
                    if (!RetrofitErrorUtil.showModelError(getActivity(), favAuthorResponse)) {
                        FavAuthorListFragment.this.since = favAuthorResponse.getSince();
                        // Example: a refresh that returns 0 authors hides the list and shows the
                        // empty layout, but leaves the adapter's earlier rows in place, unseen.
                        if (refresh) {
                            if (favAuthorResponse.getAuthor_list().size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                                adapter.setUsers(favAuthorResponse.getAuthor_list());
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Appended pages always make the list visible, even when a page adds
                            // no rows.
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                            adapter.addUsers(favAuthorResponse.getAuthor_list());
                        }
                    }
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the error is shown and the indicator stopped; rows and the since
                // cursor stay as they were.
                RetrofitErrorUtil.showRetrofitError(getActivity(), error);
                mSwipeRefreshLayout.setRefreshing(false);
            }

        });
    }

    /**
     * position is the index at tap time; on success the row of that author is looked up again and removed. No request is
     * sent when there is no user at that index, the user id is empty, or the author id is not
     * positive.
     */
    private void removeAuthor(final int position) {
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        User user = adapter.getUser(position);
        if(user==null){
            return;
        }
        final long authorId = user.getId();
        if (TextUtils.isEmpty(userId)||authorId<=0) {
            return;
        }

        // The progress toast appears before the request, and only after the user and author ids
        // have passed the checks above.
        showToast(UIUtil.getString(R.string.fav_deleting));

        // Track data is built from this user's id, nickname and follower count before the call.
        KKMHApp.getRestClient().followUser(0, userId, String.valueOf(authorId), buildRemoveTrackData(user) ,new Callback<EmptyDataResponse>() {

            @Override
            public void success(EmptyDataResponse emptyDataResponse, Response response) {
                onAuthorRemoved(emptyDataResponse,response);
            }
            public void onAuthorRemoved(EmptyDataResponse emptyDataResponse, Response response) {
                showToast(UIUtil.getString(R.string.fav_delete_sucess));
                // The row is found again by id because the list may have changed since the tap.
                // Example: the author was at 3, another removal of row 1 finished first, and now
                // indexOfAuthor returns 2; if the author is gone, nothing is removed.
                int index = indexOfAuthor(authorId);
                if (index >= 0) {
                    adapter.removeUser(index);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the row stays, and both a failure toast and the request error are
                // shown.
                showToast(UIUtil.getString(R.string.fav_delete_failed));
                RetrofitErrorUtil.showRetrofitError(getActivity(), error);
            }

        });
    }

    /**
     * Linear scan over the adapter's current rows, skipping null users; returns the first index
     * whose id matches, or -1 when none does.
     */
    private int indexOfAuthor(long authorId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            User current = adapter.getUser(i);
            if (current != null && current.getId() == authorId) {
                return i;
            }
        }
        return -1;
    }

    private void showToast(String msg){
        // Guards callbacks that arrive after the fragment has left its activity or the activity is
        // finishing.
        if (getActivity()!=null && !getActivity().isFinishing()){
            UIUtil.showToast(getActivity(), msg);
        }
    }

    /**
     * Static, so the account is read through KKMHApp.getInstance() instead of the fragment's
     * activity. The RemoveFavAuthor model is filled, turned into server track data, then removed
     * from the agent. authorId here holds the logged-in user id, or Client.identity when that id
     * is empty.
     */
    private static String buildRemoveTrackData(User user){
        RemoveFavAuthorModel removeFavAuthorModel = (RemoveFavAuthorModel) KKTrackAgent.getInstance().getModel(EventType.RemoveFavAuthor);
        removeFavAuthorModel.TriggerPage = "FavAuthorListPage";
        removeFavAuthorModel.AuthorID = user.getId();
        removeFavAuthorModel.NickName = user.getNickname();
        removeFavAuthorModel.AuthorFansNumber = user.getFollowers();

        String userId = KKAccountManager.getInstance().getUserInfo(KKMHApp.getInstance()).getId();
        // 若用户没有登录，使用 Client.identity 作为用户ID
        String authorId = TextUtils.isEmpty(userId) ? Client.identity : userId;
        String trackData = KKTrackAgent.getInstance().createServerTrackData(removeFavAuthorModel, authorId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.RemoveFavAuthor);
        return trackData;

    }


    /**
     * Same pattern for the ReadMyFavTopic event: fixed page and tab values are set, the user id
     * falls back to Client.identity, and the model is removed once the string is built.
     */
    private String buildReadTrackData(){
        ReadMyFavTopicModel readMyFavTopicModel = (ReadMyFavTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadMyFavTopic);
        readMyFavTopicModel.TriggerPage = "MyHomePage";
        readMyFavTopicModel.FavTabName = "作者";
        readMyFavTopicModel.FromFavTabName = "作者";
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        // 若用户没有登录，使用 Client.identity 作为用户ID
        String authorId = TextUtils.isEmpty(userId) ? Client.identity : userId;
        String trackData = KKTrackAgent.getInstance().createServerTrackData(readMyFavTopicModel, authorId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.ReadMyFavTopic);
        return trackData;
    }
}
