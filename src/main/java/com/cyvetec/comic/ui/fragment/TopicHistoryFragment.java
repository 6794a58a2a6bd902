/*
 * Shows the user's topic reading history as a vertical list, filled page by page from the local
 * TopicHistoryModel store, and asks the REST client for updated titles for each page loaded. The
 * first page loads once the activity is created, and later pages load when scrolling stops with
 * the last row visible. The shared page counter is set to Integer.MIN_VALUE after an empty page,
 * which stops further scroll loads. Store results are handed to the UI thread through
 * runOnUiThread and dropped if the activity is gone or finishing. A long press deletes one entry
 * and confirmClear wipes them all, each only after a confirm dialog.
 */
package com.cyvetec.comic.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.rest.model.API.ComicTitleUpdateResponse;
import com.cyvetec.comic.ui.adapter.TopicHistoryAdapter;
import com.cyvetec.comic.ui.listener.OnItemLongClickListener;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import java.util.Collection;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopicHistoryFragment extends BaseFragment {

    @Override
    public Priority createPriority() {
        return Priority.LOW;
    }

    private RecyclerView recyclerView;
    TextView emptyView;
    TopicHistoryAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Number of the last page requested. It is 0 before any load, goes up by one before each
     * request, and becomes Integer.MIN_VALUE once a page comes back empty.
     */
    int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.topic_history_fragment, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (TextView) root.findViewById(R.id.empty_view);

        // Load the next page once scrolling stops at the last item
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rec, int distance) {
                // The second argument carries the new scroll state, and 0 is SCROLL_STATE_IDLE. A
                // load needs the last visible position to reach getItemCount() - 1 (for example
                // row 19 of 20 rows), and no scroll load happens before the adapter exists.
                if (distance == 0 &&
                        page != Integer.MIN_VALUE &&
                        adapter != null &&
                        layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests page 1 here rather than in onCreateView, because the store callbacks and the
        // adapter constructor need getActivity().
        loadNextPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a row whose topic was opened elsewhere is refreshed when the
        // user comes back.
        highlightLastRead();
    }

    /**
     * Reloads the row the adapter marks as selected from the store, writes it back at the same
     * position and clears the selection. Nothing happens without an adapter, with a negative
     * selected position, or with no item at that position.
     */
    private void highlightLastRead() {
        if (adapter != null) {
            final int p = adapter.getSelectedPosition();
            if (p >= 0) {
                final TopicHistory history = adapter.getItem(p);
                if (history != null) {
                    // Posts the work on emptyView's handler after 400 ms. The store read comes
                    // first, and the row update then goes to the UI thread.
                    emptyView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reload the stored record and refresh its row
                            TopicHistoryModel.loadById(history.topicId, new OnResultCallback<TopicHistoryModel>() {
                                @Override
                                public void onResult(final TopicHistoryModel model) {
                                    final Activity activity = getActivity();
                                    if (model != null && activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Checked again on the UI thread, because the
                                                // activity can finish between posting and running.
                                                if (Utility.isActivityFinished(getActivity())) {
                                                    return;
                                                }
                                                adapter.updateItem(p, model);
                                                adapter.clearSelection();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }, 400L);
                }
            }
        }
    }

    /**
     * Appends a page, creating the adapter and its long-click handler on the first non-null list,
     * then switches between the list and the empty view. Passing null skips the append and only
     * re-evaluates visibility, which deleteHistory relies on.
     */
    private void updateHistoryList(List<TopicHistory> historyList) {
        if (historyList != null) {
            if (adapter == null) {
                adapter = new TopicHistoryAdapter(getActivity());
                adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position) {
                        TopicHistory history = adapter.getItem(position);
                        if (history != null) {
                            showConfirmDialog(history.topicId, position, false);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            adapter.addItems(historyList);
            adapter.notifyDataSetChanged();
        }

        // An empty first page still leaves an adapter with zero items, so the empty view shows.
        // The same happens after the last row is deleted.
        if (adapter == null || adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the clear-all dialog only when at least one row exists. The topicId and position of 0
     * are ignored when forClear is true.
     */
    public void confirmClear() {
        if (adapter != null && adapter.getItemCount() != 0) {
            showConfirmDialog(0, 0, true);
        }
    }

    /**
     * Puts the page counter back to 0 and empties the adapter without reloading, so the next
     * loadNextPage call fetches page 1.
     */
    public void reset() {
        page = 0;
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    public void loadNextPage() {
        // Increments before the request, so successive calls ask for pages 1, 2, 3 and so on.
        page = page + 1;

        TopicHistoryModel.loadPage(page, new OnResultCallback<List<TopicHistory>>() {
            @Override
            public void onResult(final List<TopicHistory> result) {
                // historySize drives both the id copy and the end-of-list check. topicIds is
                // filled only for a non-empty page, so refreshTitleInfo never receives null.
                final int historySize = Utility.sizeOf(result);
                final long[] topicIds;

                if (historySize > 0) {
                    topicIds = new long[result.size()];
                    for (int i = 0; i < historySize; i++) {
                        topicIds[i] = result.get(i).topicId;
                    }
                } else {
                    topicIds = null;
                }

                final Activity activity = getActivity();
                // Without an activity the page result is dropped, but page stays incremented.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utility.isActivityFinished(getActivity())) {
                            return;
                        }

                        updateHistoryList(result);
                        // Title refresh starts after updateHistoryList, so the adapter already
                        // exists when the response arrives.
                        if (historySize > 0) {
                            refreshTitleInfo(topicIds);
                        }

                        // An empty page means there is nothing more to load
                        if (historySize == 0) {
                            page = Integer.MIN_VALUE;
                        }
                    }
                });
            }
        });

    }

    /**
     * Sends the page's topic ids to the REST client. On success it applies the returned titles to
     * the adapter rows and to the stored records through TopicHistoryModel.updateComicTitles.
     * Model errors and network failures are reported through RetrofitErrorUtil unless the activity
     * has finished.
     */
    private void refreshTitleInfo(long[] topicIds) {
        KKMHApp.getRestClient().getTopicTitleUpdates(topicIds, new Callback<ComicTitleUpdateResponse>() {
            @Override
            public void success(ComicTitleUpdateResponse response, Response response2) {
                handleResponse(response, response2);
            }

            public void handleResponse(ComicTitleUpdateResponse modelResponse, Response response) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }

                // A true result from showModelError ends handling before the info list is read.
                if (RetrofitErrorUtil.showModelError(getActivity(), modelResponse)) {
                    return;
                }

                List<TopicHistory> list = modelResponse.getInfo();
                // An empty or missing info list leaves both the adapter and the store untouched.
                if (Utility.isEmpty((Collection)list)) {
                    return;
                }

                if (adapter != null) {
                    adapter.refreshItems(list);
                }
                TopicHistoryModel.updateComicTitles(list);
            }

            @Override
            public void failure(RetrofitError error) {
                if (Utility.isActivityFinished(getActivity())) {
                    return;
                }

                RetrofitErrorUtil.showRetrofitError(getActivity(), error);
            }
        });
    }

    /**
     * One dialog serves both actions. forClear picks the message and whether confirming clears
     * everything or deletes topicId at position, and either button dismisses the builder.
     * Appending SystemClock.uptimeMillis() gives each shown dialog its own fragment tag.
     */
    final void showConfirmDialog(final long topicId, final int position, final boolean forClear) {
        final ConfirmDialog.Builder builder = ConfirmDialog.Builder.with(getChildFragmentManager());
        builder.setMessage(forClear ? R.string.clear_confirm : R.string.confirm_delete)
                .setClickListener(new ConfirmDialog.AlertDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        if (forClear) {
                            clearAllHistory();
                        } else {
                            deleteHistory(topicId, position);
                        }
                        builder.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        builder.dismiss();
                    }
                }).show("delete_feed_comment_" + SystemClock.uptimeMillis());
    }


    /**
     * Deletes the stored entry first. The row at position is removed only when the store reports
     * success, and the empty-view state is then recomputed through updateHistoryList(null).
     */
    final void deleteHistory(long topicId, final int position) {
        TopicHistoryModel.deleteById(topicId, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                final Activity activity = getActivity();
                if (!result || activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utility.isActivityFinished(getActivity())) {
                            return;
                        }

                        // position is the index captured at long-press time, so it must still
                        // match the row when the delete result arrives.
                        adapter.removeItem(position);
                        updateHistoryList(null);
                    }
                });
            }
        });
    }

    /**
     * Empties the store and, on success, the adapter, then shows the empty view. The page counter
     * is left unchanged.
     */
    final void clearAllHistory() {
        TopicHistoryModel.clearAll(new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                final Activity activity = getActivity();
                if (!result || activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utility.isActivityFinished(getActivity())) {
                            return;
                        }

                        adapter.clearItems();
                        emptyView.setVisibility(TextView.VISIBLE);
                    }
                });
            }
        });
    }
}
