/*
 * Runs a one-at-a-time app update check: the app's REST client is asked for a version, and if one
 * comes back the Umeng update agent is told to check, with its result queued as an update dialog
 * through PriorityDialogManager. A static updating flag blocks overlapping checks and is cleared
 * on each way a check can end. One static listener gets integer status codes: 1 when a request
 * starts, 2 when a check ends or fails (and on registration while idle), 3 when a check is already
 * running, 4 for Umeng statuses other than 0, and 5 when no version is returned. The nested dialog
 * shows size and log, then installs an already downloaded file or starts a download.
 */
package com.cyvetec.comic.manager;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.API.VersionResponse;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateManager {
    /**
     * Set before the request goes out and cleared in the failure path, the empty-version path and
     * the Umeng callback; volatile because the network and Umeng callbacks may read it off the
     * caller's thread.
     */
    static volatile boolean updating = false;
    /**
     * Only one listener is kept; registering another replaces it.
     */
    static UpdateProgressListener progressListener;

    public static void checkUpdate(final Activity activity) {
        // A second call while a check is in flight only reports status 3, so no second request is
        // sent.
        if (updating) {
            if (progressListener != null) {
                progressListener.onProgress(3);
            }
            return;
        }
        // Set before the asynchronous call so any call made before the response arrives is
        // rejected above.
        updating = true;//更新检测一次即可
        if (progressListener != null) { //开始更新请求版本
            progressListener.onProgress(1);
        }
        KKMHApp.getRestClient().
                checkVersion(new Callback<VersionResponse>() {
                    @Override
                    public void success(VersionResponse versionResponse, Response response) {
                        handleVersionResponse(versionResponse, response);
                    }

                    public void handleVersionResponse(final VersionResponse versionResponse, Response response) {
                        // A non-empty version string only starts the Umeng check; a null response
                        // or empty version ends the check here with status 5.
                        if (versionResponse != null && !TextUtils.isEmpty(versionResponse.getVersion())) {
                            forceUmengUpdate(activity);
                        } else {
                            updating = false; //不提示更新，结束
                            if (progressListener != null) { //当前已经是最新版本
                                progressListener.onProgress(5);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // The error is shown to the user first, then status 2 is reported and the
                        // flag is cleared so a later call can retry.
                        RetrofitErrorUtil.showRetrofitError(activity, retrofitError);
                        if (progressListener != null) { //更新失败
                            progressListener.onProgress(2);
                        }
                        updating = false;
                    }
                });
    }

    static void forceUmengUpdate(final Activity activity) {
        // Channel and debug settings are applied before forceUpdate below starts the check.
        UpdateConfig.setDebug(LogUtil.DEBUG);
        UpdateConfig.setChannel(Client.getChannel(KKMHApp.getInstance()));
        // Auto popup is off so that the listener below decides when and how the dialog appears.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                updating = false; //已返回更新信息
                // Cleared so this callback handles exactly one result; the next check installs a
                // fresh listener.
                UmengUpdateAgent.setUpdateListener(null);
                // Status 2 is reported even when an update was found, before any dialog appears.
                if (progressListener != null) {
                    progressListener.onProgress(2);
                }
                // The flag is already cleared before this early return, so a finishing activity
                // does not block later checks.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (updateStatus) {
                    // Only status 0 with non-null update info leads to a dialog; every other
                    // status reports 4.
                    case 0: { //有更新信息加入队列
                        if (updateInfo != null) {
                            final UpdateDialogFragment fragment = new UpdateDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("updateResponse", updateInfo);
                            fragment.setArguments(bundle);
                            // Showing is deferred until PriorityDialogManager runs this APP_UPDATE
                            // entry, so the activity's state is checked again at that time rather
                            // than now.
                            PriorityDialogManager.getInstance().addDialog(PriorityDialogManager.TYPE.APP_UPDATE, () -> {
                                //判断上下文情况
                                if (activity == null || activity.isFinishing()) {
                                    //activity now is closed mean return; no more UI
                                    return;
                                }
                                // Only MainActivity is checked for being resumed; any other
                                // activity shows the dialog while it is not finishing.
                                if (activity instanceof MainActivity && !((MainActivity) activity).isResumed()) {
                                    //当前的Activity不在栈顶;不显示对话框
                                    return;
                                }
                                fragment.show(activity.getFragmentManager(), "update_dialog");
                            });
                        }
                        break;
                    }
                    default: {
                        if (progressListener != null)
                            progressListener.onProgress(4);
                        break;
                    }
                }
            }
        });
        // Starts the Umeng check; its outcome arrives in the listener set above.
        UmengUpdateAgent.forceUpdate(activity);
    }

    /**
     * A listener registered while idle is told 2 at once to sync its state; one registered
     * mid-check waits for the next event.
     */
    public static void setProgressListener(UpdateProgressListener progressListener) {
        UpdateManager.progressListener = progressListener;
        if (progressListener != null && !updating) {
            progressListener.onProgress(2); //同步一次当前更新的状态
        }
    }

    public interface UpdateProgressListener {
        void onProgress(int status);
    }

    public static class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {
        private UpdateResponse updateResponse;
        private TextView versionSizeView; //版本大小
        private TextView updateLogView; //更新日志
        /**
         * Read in onCreateView but applied to the window in onResume.
         */
        int dialogWidth;
        int dialogHeight;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Resources resources = getResources();
            dialogWidth = resources.getDimensionPixelSize(R.dimen.update_dialog_width);
            dialogHeight = resources.getDimensionPixelSize(R.dimen.update_dialog_height);
            // Window features must be requested before the dialog's content is set, which is why
            // this is done while the view is being created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View root = inflater.inflate(R.layout.update_dialog, container, false);
            ((ImageView) root.findViewById(R.id.btn_cancel)).setOnClickListener(this);
            ((TextView) root.findViewById(R.id.btn_update)).setOnClickListener(this);
            versionSizeView = (TextView) root.findViewById(R.id.text_version_size);
            updateLogView = (TextView) root.findViewById(R.id.text_update_content);
            // Back and outside touches do not close it, so dismissal always goes through
            // dismissSelf, which also notifies PriorityDialogManager.
            setCancelable(false);
            return root;
        }

        @Override
        public void onResume() {
            super.onResume();
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Bundled under this key in forceUmengUpdate; the code assumes it is present.
            updateResponse = (UpdateResponse) getArguments().getSerializable("updateResponse");
            // target_size is a string; a parsable value is shown through FileUtil.formatFileSize,
            // while an empty or non-numeric one hides the size line.
            if (!TextUtils.isEmpty(updateResponse.target_size)) {
                try {
                    long target_size = Long.parseLong(updateResponse.target_size);
                    versionSizeView.setText(KKMHApp.getInstance().getString(R.string.update_size_string, FileUtil.formatFileSize(target_size)));
                } catch (NumberFormatException e) {
                    versionSizeView.setVisibility(View.GONE);
                }
            } else {
                versionSizeView.setVisibility(View.GONE);
            }
            updateLogView.setText(updateResponse.updateLog);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dismissSelf();
                    break;
                case R.id.btn_update:
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        dismissSelf();
                        return;
                    }
                    // If the agent already has the downloaded file it is installed directly;
                    // otherwise a download starts and a toast says so.
                    File file = UmengUpdateAgent.downloadedFile(activity, updateResponse);
                    if (file != null && file.exists()) {
                        UmengUpdateAgent.startInstall(activity, file);
                    } else {
                        UmengUpdateAgent.startDownload(activity, updateResponse);
                        UIUtil.showToast(activity, R.string.update_start_download);
                    }
                    // Both outcomes close the dialog, as does the early return when the activity
                    // is gone.
                    dismissSelf();
                    break;
            }

        }

        /**
         * Both buttons end here: the dialog is closed and PriorityDialogManager is told the
         * APP_UPDATE dialog is gone.
         */
        private void dismissSelf() {
            getDialog().dismiss();
            PriorityDialogManager.getInstance().onDialogDismissed(PriorityDialogManager.TYPE.APP_UPDATE);
        }
    }
}
