/*
 * Shows one comic's page images as a vertical list on TV, and lets the host move to the next or
 * previous comic, change the reading width or switch comics in place. onActivityCreated reads the
 * comic_id extra and the saved read type, puts a ComicDetailListAdapter into the injected
 * RecyclerView, starts the detail request and opens GuideActivity on first run. A successful
 * response is stored in comicDetail, passed to the adapter and saved as topic history.
 * openNextComic and openPreviousComic do nothing until that field is set. setComicId and
 * setReadType use the adapter, so they must not be called before onActivityCreated.
 */
package com.cyvetec.comic.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.manager.ToastManager;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ComicDetailFragment extends Fragment {
    @InjectView(R.id.comic_list)
    RecyclerView mComicList;
    ComicDetailListAdapter adapter;
    /**
     * Set to -1 when the intent has no comic_id extra; loadComicDetail sends no request for a
     * negative id, so the list stays empty.
     */
    private long comicId;
    /**
     * 0 gives the adapter's normal width, and any other value gives the large width;
     * onActivityCreated replaces it with the stored preference.
     */
    private int readType = 0;
    private boolean showGuide;
    /**
     * Null until the first successful load. setComicId empties the adapter but leaves this field
     * as it is, so next and previous use the old ids until the new response arrives.
     */
    ComicDetailResponse comicDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to true on first run; once openGuide writes false, the guide is not opened
        // again.
        showGuide = PreferencesStorageUtil.getBoolean("tv_show_comic_detail_guide", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_comic_detail, container, false);
        // Fills mComicList, which onActivityCreated needs, so this must run before the view is
        // returned.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the read type last stored by setReadType, so the chosen width stays the same
        // across launches.
        readType = PreferencesStorageUtil.getInt("comic_detail_read_type");

        final Intent intent = getActivity().getIntent();
        comicId = intent.getLongExtra("comic_id", -1);

        mComicList.setHasFixedSize(true);
        mComicList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no detail and shows zero rows until onDetailLoaded supplies one.
        adapter = new ComicDetailListAdapter(getActivity(), readType);
        mComicList.setAdapter(adapter);

        loadComicDetail();

        // The guide activity starts after the detail request has been sent, so loading goes on
        // behind it.
        if (showGuide) {
            openGuide();
        }
    }

    private void openGuide() {
        Intent intent = new Intent(getActivity(), GuideActivity.class);
        // The flag is cleared in memory and in preferences before the activity starts, so a later
        // onActivityCreated will not open the guide again.
        showGuide = false;
        PreferencesStorageUtil.putBoolean("tv_show_comic_detail_guide", false);
        startActivity(intent);
    }

    private void loadComicDetail() {
        if (comicId >= 0) {
            KKMHApp.getRestClient().getComicDetail(comicId, "", new Callback<ComicDetailResponse>() {
                @Override
                public void success(ComicDetailResponse comicDetailResponse, Response response) {
                    onDetailLoaded(comicDetailResponse, response);
                }

                public void onDetailLoaded(ComicDetailResponse detailResponse, Response response) {
                    // The response is used only when showModelError returns false; otherwise the
                    // previous list content stays.
                    if (!RetrofitErrorUtil.showModelError(getActivity(), detailResponse)) {
                        comicDetail = detailResponse;
                        adapter.setComicDetail(comicDetail);
                        // Runs after comicDetail is assigned, because saveTopicHistory returns
                        // without saving while that field is null.
                        saveTopicHistory();
                        ToastManager.getInstance().show("当前观看：" + comicDetail.getTitle(), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request only shows a toast; comicDetail and the adapter keep their
                    // earlier state.
                    ToastManager.getInstance().show("Get Comic Detail Failed !", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Opens a dialog with two reading modes; picking one calls setReadType on this fragment.
     */
    public void showServerSwitcher() {
        ServerSwitcherDialog dialog = new ServerSwitcherDialog(this);
        dialog.show(getActivity().getFragmentManager(), "server_switcher_dialog");
    }

    /**
     * When built through the no-argument constructor, fragment stays null and tapping an item
     * changes nothing; the null checks below guard that case.
     */
    public static class ServerSwitcherDialog extends DialogFragment {
        ComicDetailFragment fragment;

        public ServerSwitcherDialog() {
        }

        public ServerSwitcherDialog(ComicDetailFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            final Activity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Item 0 sets read type 0 (normal width), and item 1 sets read type 1 (large width).
            builder.setItems(new CharSequence[]{"普通模式", "大图模式"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    if (fragment != null) {
                                        fragment.setReadType(0);
                                    }
                                    break;
                                case 1:
                                    if (fragment != null) {
                                        fragment.setReadType(1);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
            // Create the AlertDialog object and return it
            Dialog dialog = builder.create();
            // Asks for no title bar on the created dialog before it is returned for showing.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }
    }

    public void openNextComic() {
        if (comicDetail != null) {
            // An id of zero or less means there is no next comic, so only a toast is shown.
            if (comicDetail.getNext_comic_id() <= 0) {
                ToastManager.getInstance().show("没有下一话了～～", Toast.LENGTH_SHORT);
            } else {
                // Opens a new ComicDetailActivity for the next id instead of reloading this
                // fragment in place.
                Intent intent = new Intent(getActivity(), ComicDetailActivity.class);
                intent.putExtra("comic_id", comicDetail.getNext_comic_id());
                getActivity().startActivity(intent);
            }
        }
    }

    public void openPreviousComic() {
        if (comicDetail != null) {
            // An id of zero or less means this is the first comic.
            if (comicDetail.getPrevious_comic_id() <= 0) {
                ToastManager.getInstance().show("已经到头了～～", Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(getActivity(), ComicDetailActivity.class);
                intent.putExtra("comic_id", comicDetail.getPrevious_comic_id());
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Empties the list at once, then requests the new comic; adapter must already exist, so call
     * this only after onActivityCreated.
     */
    public void setComicId(long comicId) {
        this.comicId = comicId;
        adapter.setComicDetail((ComicDetailResponse) null);
        loadComicDetail();
    }

    /**
     * Does nothing when the type is unchanged; otherwise it stores the type for later launches and
     * makes the adapter rebind at the new width.
     */
    public void setReadType(int type) {
        if (type != this.readType) {
            this.readType = type;
            PreferencesStorageUtil.putInt("comic_detail_read_type", this.readType);
            adapter.setReadType(this.readType);
        }
    }

    /**
     * Saves the current comic as a history entry. createdAt gets the comic id and description gets
     * the comic title, which HistoryCardPresenter shows as the "watched up to" line.
     */
    final void saveTopicHistory() {
        if (comicDetail != null) {
            TopicHistoryModel model = new TopicHistoryModel();
            model.topicId = comicDetail.getTopicId();
            model.title = comicDetail.getTopic().getTitle();
            model.coverImageUrl = comicDetail.getTopic().getVerticalImageUrl();
            model.createdAt = comicDetail.getId();
            model.description = comicDetail.getTitle();

            // No callback is passed, so nothing here is told when the save finishes.
            TopicHistoryModel.save(model, null);
        }
    }

}
