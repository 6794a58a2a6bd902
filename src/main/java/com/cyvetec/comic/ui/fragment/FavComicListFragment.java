/*
 * Shows the user's favourite comics in a pull-to-refresh list that loads pages of 20 by offset,
 * keeps a local copy of the first page, and confirms before removing a comic. refreshComics, run
 * on activity creation and on a swipe, loads offset 0 when logged in or clears the list otherwise.
 * loadComics requests one page: offset 0 replaces the rows and rewrites the cached TYPE_FAV
 * entries, while later offsets append. When the first page fails, loadLocalComics shows the cached
 * copy. removeComic deletes one favourite on the server and, on success, drops it from the list by
 * the object it captured. Most response callbacks return early once the activity is null or
 * finishing.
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
import com.cyvetec.comic.db.model.ComicBriefModel;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FavComicResponse;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.ui.adapter.FavComicListAdapter;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.entity.ReadMyFavComicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class FavComicListFragment extends Fragment {
    /**
     * Passed to Timber.tag, which applies a one-time tag to the next log call on the calling
     * thread.
     */
    public static final String TAG = FavComicListFragment.class.getSimpleName();

    @InjectView(R.id.swipe_refresh_layout)
    MultiSwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @InjectView(R.id.empty_layout)
    RelativeLayout mEmptyLayout;

    @InjectView(R.id.empty_text)
    TextView mEmptyText;

    LinearLayoutManager layoutManager;

    /**
     * List handed to the adapter when it is built; removeComic also searches it with indexOf to
     * find a comic's current row.
     */
    List<Comic> comics = new ArrayList<Comic>();

    FavComicListAdapter adapter;

    ConfirmDialog.Builder confirmDialog;


    public static FavComicListFragment newInstance() {
        return new FavComicListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fav_comic_list, container, false);
        ButterKnife.inject(this, root);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyText.setText(R.string.no_fav_comic);
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        mSwipeRefreshLayout.setSwipeableChildren(R.id.recyclerView, R.id.empty_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_primary));
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        adapter = new FavComicListAdapter(getActivity(), comics, new FavComicListAdapter.IOnLoadData() {
            @Override
            public void onLoadData(int offset) {
                // The adapter supplies the offset; each further page asks for 20 items, the same
                // size as the first page.
                loadComics(offset, 20);
            }
        }, new FavComicListAdapter.FavComicRemoveListener() {
            @Override
            public void onFavComicRemove(final int position) {
                // While the activity is finishing, no dialog is shown and the comic is removed
                // straight away.
                if (!getActivity().isFinishing()) {

                    confirmDialog = ConfirmDialog.Builder.with(getChildFragmentManager()).setTitle(getString(R.string.unfav_title)).setMessage(getString(R.string.unfav_msg)).setClickListener(new ConfirmDialog.AlertDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            removeComic(position);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    confirmDialog.show("unfav");
                } else {
                    removeComic(position);
                }
            }
        }, new FavComicListAdapter.IOnComicSelected() {
            @Override
            public void onComicSelected(Comic comic, int position) {
                // The ReadComic tracker model is filled with the tapped position before the detail
                // screen opens.
                trackReadComic(position);
                //我的收藏中查看漫画
                CommonUtil.openComicDetail(getActivity(), comic.getId(), comic.getTitle());
            }
        });
        mRecyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshComics();
        Timber.tag(TAG);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshComics();
        }
    };

    final void refreshComics() {
        if (UserUtil.isLoggedIn(getActivity())) {
            // First page: offset 0, 20 items; offset 0 is what later makes the response replace
            // rows and rewrite the cache.
            loadComics(0, 20);
        } else {
            adapter.clearComics();
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Runs in both branches right after the request starts, before any response arrives, so
        // the adapter's paging restarts from 0.
        adapter.setOffset(0);
    }

    final void loadComics(final int offset, int length) {
        // Track data is rebuilt for every request, so each loaded page sends its own
        // ReadMyFavComic data.
        KKMHApp.getRestClient().getFavComics(offset, length, buildMyFavTrackData(),new Callback<FavComicResponse>() {
            @Override
            public void success(FavComicResponse favComicResponse, Response response) {
                onComicsLoaded(favComicResponse,response);
            }

            public void onComicsLoaded(FavComicResponse favComicResponse, Response response) {
                // Once the activity is null or finishing, the response is dropped before any view
                // is touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (favComicResponse != null) {
                    if (!RetrofitErrorUtil.showModelError(getActivity(), favComicResponse)) {
                        // Example: offset 0 with no items hides the list and shows the empty
                        // layout; offset 40 with no items changes nothing.
                        if (favComicResponse.getFavComicList().size() > 0) {
                            if (offset == 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                                adapter.setComics(favComicResponse.getFavComicList());
                                List<Comic> temp = favComicResponse.getFavComicList();
                                if (temp != null && temp.size() > 0) {

                                    // 用第一页结果替换本地缓存，网络失败时展示
                                    ComicBriefModel.deleteByType(false, ComicBriefModel.TYPE_FAV);
                                    // The cache is emptied before the inserts, so it holds only
                                    // this page. Only non-null comics with info_type 0 are
                                    // converted, marked TYPE_FAV and stored with insertOrUpdate.
                                    for (Comic comic : temp) {
                                        if(comic!=null && comic.getInfo_type()==0) {
                                            ComicBriefModel comicBriefModel = comic.toComicBriefModel();
                                            comicBriefModel.setType(ComicBriefModel.TYPE_FAV);
                                            ComicBriefModel.insertOrUpdate(false, comicBriefModel);
                                        }
                                    }
                                }
                            } else {
                                // Later pages are appended to the rows and are not cached.
                                adapter.addComics(favComicResponse.getFavComicList());
                            }
                        } else {
                            if (offset == 0) {
                                mRecyclerView.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // The indicator stops for every response that reaches this point.
                mSwipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                RetrofitErrorUtil.showRetrofitError(getActivity(),error);
                // After a network failure on the first page the cached first page replaces the list.
                // If the cache is empty, or a later page failed, the list stays as it was.
                if (offset == 0) {
                    loadLocalComics();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

        });
    }

    private void removeComic(final int recyclerItemPosition) {
        // A comic whose id is not positive is skipped with no toast and no request; the captured
        // Comic object is what success uses to find the row.
        if (adapter.getComic(recyclerItemPosition).getId() <= 0) {
            return;
        }
        final Comic comic = adapter.getComic(recyclerItemPosition);
        showToast("删除中...");
        KKMHApp.getRestClient().removeFavComic(adapter.getComic(recyclerItemPosition).getId(), "",new Callback<EmptyDataResponse>() {
            @Override
            public void success(EmptyDataResponse emptyDataResponse, Response response) {
                onComicRemoved(emptyDataResponse,response);
            }
            public void onComicRemoved(EmptyDataResponse emptyDataResponse, Response response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (emptyDataResponse != null && !RetrofitErrorUtil.showModelError(getActivity(), emptyDataResponse)) {
                    showToast("删除成功");
                    // Removed where the comic is now, and only after a successful response with no
                    // model error.
                    adapter.removeComic(comics.indexOf(comic));
                }
            }
            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // On failure the row stays, and both a failure toast and the request error are
                // shown.
                showToast("删除失败");
                RetrofitErrorUtil.showRetrofitError(getActivity(),error);
            }

        });
    }
    private void showToast(String msg){
        // Guards callbacks that arrive after the fragment has left its activity or the activity is
        // finishing.
        if (getActivity()!=null && !getActivity().isFinishing()){
            UIUtil.showToast(getActivity(), msg);
        }
    }
    /**
     * Rebuilds Comic rows from the cached TYPE_FAV entries and replaces the adapter's rows only if
     * at least one exists. It does not change which of the list and the empty layout is visible.
     */
    final void loadLocalComics() {
        List<ComicBriefModel> briefModels = ComicBriefModel.queryByType(ComicBriefModel.TYPE_FAV);
        if (briefModels != null && briefModels.size() > 0) {
            List<Comic> temp = new ArrayList<Comic>();
            for (ComicBriefModel item : briefModels) {
                Comic comic = new Comic(item);
                temp.add(comic);
            }
            if (temp.size() > 0) {
                adapter.setComics(temp);
            }
        }
    }

    /**
     * Only fills the ReadComic model with page, item 0 and position. Unlike the track-data
     * builders, it leaves the model registered with the agent.
     */
    final void trackReadComic(int recyclerItemPosition) {
        ReadComicModel readComicModel = (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
        readComicModel.TriggerPage = "MyFavComicPage";
        readComicModel.TriggerItem = 0;
        readComicModel.TriggerOrderNumber = recyclerItemPosition;
    }

    /**
     * Same pattern as the other track builders: createrId holds the logged-in user id, or
     * Client.identity when that id is empty, and the model is removed once the string is built.
     */
    private  String buildMyFavTrackData(){
        ReadMyFavComicModel readMyFavComicModel = (ReadMyFavComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadMyFavComic);
        readMyFavComicModel.TriggerPage = "MyHomePage";
        String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
        // 若用户没有登录，使用 Client.identity 作为用户ID
        String createrId = TextUtils.isEmpty(userId) ? Client.identity : userId;
        String trackData = KKTrackAgent.getInstance().createServerTrackData(readMyFavComicModel, createrId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.ReadMyFavComic);
        return trackData;
    }
}
