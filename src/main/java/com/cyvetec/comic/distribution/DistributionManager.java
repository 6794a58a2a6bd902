/*
 * Downloads app packages, checks them and starts their installation, keeping each job's state in
 * DownloadInfo records. All download work is posted to one background thread, where FileDownloader
 * tasks are created, paused or resumed. Progress callbacks arrive in downloadListener, which
 * stores a status on the record and sends a numbered status to weakly held TaskListeners on a
 * second thread. A completed download goes to checkAndInstallPackage, which checks the MD5 hash
 * and opens the system installer. Once the package monitor sees that package installed, the record
 * and APK are deleted. registerPackageMonitor starts that monitoring and resumes unfinished jobs,
 * so it belongs in app startup.
 */
package com.cyvetec.comic.distribution;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.util.Algorithms;
import com.cyvetec.comic.util.Coder;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.UmengAnalyticsHelper;
import com.cyvetec.library.tracker.entity.DownloadAdsContentModel;
import com.cyvetec.library.tracker.entity.DownloadSuccessAdsModel;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class DistributionManager {
    static final String TAG = "KKMH" + DistributionManager.class.getSimpleName();

    /**
     * Created lazily by getInstance; every caller shares this one manager and its two worker
     * threads.
     */
    private static DistributionManager instance;
    /**
     * Static, but set only in the constructor; it becomes FileDownloader's default save root, so
     * tasks with no path of their own land here.
     */
    private static String apkDir;
    private Map<Integer, String> pathById;
    /**
     * Every download operation is posted here, so record reads and writes and FileDownloader calls
     * run one at a time, in posting order.
     */
    private Handler downloadHandler;
    /**
     * Listener callbacks are posted here rather than to downloadHandler, so they run off the
     * download thread, still in posting order.
     */
    private Handler statusHandler;

    /**
     * Null until the first addTaskListener. Weak references let a registered listener be
     * collected; cleared entries are skipped during notification but never removed. The
     * copy-on-write set lets the status thread iterate while listeners are added or removed.
     */
    CopyOnWriteArraySet<WeakReference<TaskListener>> listeners;

    /**
     * The lock is taken only while no instance exists; once created, later calls return it
     * directly.
     */
    public static DistributionManager getInstance() {
        if (instance == null) {
            synchronized (DistributionManager.class) {
                if (instance == null) {
                    instance = new DistributionManager();
                }
            }
        }
        return instance;
    }

    private DistributionManager() {
        if (pathById != null) {
            pathById.clear();
            pathById = null;
        }
        pathById = new HashMap<>();

        // External storage is preferred; otherwise an app-private "Apks" directory is used, and
        // mkdirs is tried when it does not exist.
        if (FileUtil.isExternalStorageAvailable()) {
            apkDir = FileUtil.externalRootPath + "/Apks";
        } else {
            File file = KKMHApp.getInstance().getDir("Apks", Context.MODE_PRIVATE);
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (SecurityException e) {
                    Log.e(TAG, "Error creating cache folder" + e.toString());
                }
            }
            apkDir = file.getAbsolutePath();
        }
        FileDownloadUtils.setDefaultSaveRootPath(apkDir);
        LogUtil.info(TAG, "will set default save root path to : " + apkDir);

        // The two threads are started here and never quit, so they live as long as the process.
        HandlerThread downloadThread = new HandlerThread("DownloadWorkerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        downloadThread.start();
        downloadHandler = new Handler(downloadThread.getLooper());

        HandlerThread statusThread = new HandlerThread("TaskStatusNotifyThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        statusThread.start();
        statusHandler = new Handler(statusThread.getLooper());
    }

    /**
     * Each call registers a fresh MyPackageMonitor, so calling it twice gives duplicate install
     * handling. Resuming is posted rather than run here, so record access happens on the download
     * thread.
     */
    public void registerPackageMonitor() {
        new MyPackageMonitor().register(KKMHApp.getInstance(), true);
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                resumeUnfinishedDownloads();
            }
        });
    }

    /**
     * Statuses -1 and -2 are gathered and deleted after the loop instead of during it. With a
     * network, records at 0 or 3 are resumed. Without one, 0 becomes 3, so a record at 0 found
     * offline is resumed on a later online pass. The network check is repeated for each record.
     * resumeDownloadById posts again, so those resumes run only after this loop ends.
     */
    final void resumeUnfinishedDownloads() {
        List<DownloadInfo> deleteList = new ArrayList<>();

        for (DownloadInfo info : DownloadInfo.getAll()) {
            if (info.getStatus() == -2 || info.getStatus() == -1) {
                Log.i(TAG, "invalid download status for app id : " + info.getAppId() + ", will remove this");
                deleteList.add(info);
            } else if (NetWorkUtil.isNetworkAvailable(KKMHApp.getInstance()) &&
                    (info.getStatus() == 0 || info.getStatus() == 3)) {
                Log.i(TAG, "will resume download for app id : " + info.getAppId());
                resumeDownloadById(info.getAppId());
            } else if (!NetWorkUtil.isNetworkAvailable(KKMHApp.getInstance()) && info.getStatus() == 0) {
                info.setStatus(3);
            }
        }

        for (DownloadInfo info : deleteList) {
            deleteDownloadTask(info, false);
        }
    }

    /**
     * @param info DownloadInfo 对象， 通过此对象获取对应资源的下载请求
     */
    public void enqueueDownload(DownloadInfo info) {
        // Offline, status 8 is sent and nothing is queued or stored, so the caller must enqueue
        // again later.
        if (!NetWorkUtil.isNetworkAvailable(KKMHApp.getInstance())) {
            final int status = 8;
            notifyTaskStatus(null, info, status);
        } else {
            runDownloadTask(info, false);
        }
    }

    /**
     * With silent false (a new download), the old record and any file at its path are deleted
     * first and a fresh download is forced. With silent true (a resume), the partial file is kept
     * and FileDownloader can continue it.
     */
    public void runDownloadTask(final DownloadInfo info, final boolean silent) {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseDownloadTask task = FileDownloader.getImpl().create(info.getUrl());
                    if (!silent) {
                        deleteDownloadTask(info, false);
                    }
                    task.setForceReDownload(silent ? false : true);
                    task.setListener(downloadListener);
                    // Without a stored path, FileDownloader picks the target under the default
                    // root; the chosen path is read back below and stored on the record.
                    if (!TextUtils.isEmpty(info.getPath())) {
                        task.setPath(info.getPath());
                    }
                    // Asks FileDownloader for about ten progress callbacks over the whole
                    // download, limiting how many status events reach listeners.
                    task.setCallbackProgressTimes(10);

                    int downloadId = 0;
                    // Offline, ready() only registers the task and status 8 is sent; online,
                    // start() begins it and status 1 is sent.
                    if (!NetWorkUtil.isNetworkAvailable(KKMHApp.getInstance())) {
                        downloadId = task.ready();
                        notifyTaskStatus(task, info, 8);
                    } else {
                        downloadId = task.start();
                        notifyTaskStatus(task, info, 1);
                    }

                    // An id of 0 is taken as no id, so the record keeps its previous download id.
                    if (downloadId != 0) {
                        info.setDownloadId(downloadId);
                    }
                    String dest = task.getTargetFilePath();
                    if (!TextUtils.isEmpty(dest)) {
                        info.setPath(dest);
                    }
                    // Analytics run only for non-silent runs, so resumed downloads are not counted
                    // twice.
                    if (!silent) {
                        trackDownloadAdsContent(info);
                        UmengAnalyticsHelper.trackDownloadEvent("distribution_download", info);
                    }
                } catch (Throwable e) {
                    // Any failure while setting up the task sends status 6; the stored status on
                    // the record is left unchanged.
                    Log.e(TAG, "arrange failed : " + e.toString());
                    notifyTaskStatus(null, info, 6);
                }
            }
        });
    }

    /**
     * The argument is used as an app id for the lookup. Because runDownloadTask posts again, the
     * task is created one step later on the same thread.
     */
    public void resumeDownloadById(final int downloadId) {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadInfo info = DownloadInfo.getByAppId(downloadId);
                if (info != null) {
                    runDownloadTask(info, true);
                }
            }
        });
    }

    /**
     * These are the statuses downloadListener stores for a running (0), paused (1) or
     * offline-failed (3) task; completed records (2) are left alone.
     */
    public void resumeAllDownloads() {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadInfo info : DownloadInfo.getAll()) {
                    if (info != null && (
                            info.getStatus() == 0 ||
                                    info.getStatus() == 1 ||
                                    info.getStatus() == 3)) {

                        runDownloadTask(info, true);
                    }
                }
            }
        });
    }

    /**
     * The record is found by app id, but the pause uses the FileDownloader id stored on it; the
     * paused callback then stores status 1.
     */
    public void pauseDownload(final int downloadId) {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadInfo info = DownloadInfo.getByAppId(downloadId);
                if (info != null) {
                    FileDownloader.getImpl().pause(info.getDownloadId());
                }
            }
        });
    }

    /**
     * Every FileDownloader task is paused, including tasks not tied to a record; their callbacks
     * log and return.
     */
    public void pauseAllDownloads() {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownloader.getImpl().pauseAll();
            }
        });
    }

    /**
     * The record is removed, but the file at its path is not deleted here, unlike
     * deleteDownloadTask. The later paused callback finds no record and only logs.
     */
    public void cancelDownload(final int downloadId) {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadInfo info = DownloadInfo.getByAppId(downloadId);
                if (info != null) {
                    FileDownloader.getImpl().pause(info.getDownloadId());
                }
                DownloadInfo.remove(downloadId);
            }
        });
    }

    /**
     * The lookup may give null, which checkAndInstallPackage ignores.
     */
    public void checkAndInstallById(final int downloadId) {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadInfo info = DownloadInfo.getByAppId(downloadId);
                checkAndInstallPackage(info);
            }
        });
    }

    /**
     * Nothing happens when LocalAppManager gives no launch intent for the package.
     */
    public void launchApp(Context context, String packageName) {
        final Intent intent = LocalAppManager.getInstance().getLaunchIntent(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * The path check runs on the caller's thread; hashing and installing are posted to the
     * download thread. It is reached both from user calls and from the completed callback.
     */
    public void checkAndInstallPackage(final DownloadInfo info) {
        if (info != null) {
            if (TextUtils.isEmpty(info.getPath()) || !new File(info.getPath()).exists()) {
                Log.e(TAG, "[checkAndInstallPackage failed : path is empty or file not exists" + info);
                notifyTaskStatus(null, info, 6);
                deleteDownloadTask(info, false);
                return;
            }
            UmengAnalyticsHelper.trackDownloadEvent("distribution_install_start", info);
            downloadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Status 4 goes out before hashing, so listeners hear of the check before it
                    // finishes. A mismatch sends 7 and deletes the file and record. An empty
                    // server hash skips the check.
                    notifyTaskStatus(null, info, 4);
                    if (!TextUtils.isEmpty(info.getHash())) {
                        String realHash = Coder.md5File(new File(info.getPath()));
                        if (!TextUtils.equals(realHash, info.getHash())) {
                            Log.e(TAG, "[checkAndInstallPackage] failed : real hash " + realHash +
                                    " not match server hash" + info.getHash());
                            notifyTaskStatus(null, info, 7);
                            deleteDownloadTask(info, false);
                            return;
                        }
                    } else {
                        Log.w(TAG, "[checkAndInstallPackage] : escape hash check cause server hash is empty");
                    }

                    File apkFile = new File(info.getPath());
                    if (!apkFile.setReadable(true, false)) {
                        Log.e(TAG, "failed to set read permission : " + info.getPath());
                    }
                    apkFile.setWritable(false, false);
                    apkFile.setWritable(true, true);
                    Uri uri = Uri.parse("file://" + info.getPath());
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    KKMHApp.getInstance().startActivity(install);
                }
            });
        }
    }

    /**
     * 监听列表中应用安装/卸载/更新事件
     */
    private class MyPackageMonitor extends PackageMonitor {
        @Override
        public void onPackageAdded(String packageName, int uid) {
            LogUtil.info(TAG, "onPackageAdded : " + packageName);
            handlePackageChange(false, packageName);
        }

        @Override
        public void onPackageUpdateFinished(String packageName, int uid) {
            LogUtil.info(TAG, "onPackageUpdateFinished : " + packageName);
            handlePackageChange(false, packageName);
        }

        @Override
        public void onPackageRemoved(String packageName, int uid) {
            LogUtil.info(TAG, "onPackageRemoved : " + packageName);
            handlePackageChange(true, packageName);
        }

        /**
         * A package found among the records sends status 5, then its record and APK are deleted,
         * since the download is no longer needed.
         */
        private void handlePackageChange(boolean uninstall, String packageName) {
            if (!uninstall) {
                DownloadInfo info = DownloadInfo.getByPackageName(packageName);
                if (info != null) {
                    notifyTaskStatus(null, info, 5);
                    deleteDownloadTask(info, true);
                    UmengAnalyticsHelper.trackDownloadEvent("distribution_installed", info);
                }
            }
        }
    }

    /**
     * Each callback becomes a (stored, sent) pair through recordTaskStatus: pending, progress,
     * blockComplete and warn give (0,1), paused (1,2), completed (2,3), error (3,8) or (-1,6).
     */
    FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtil.info(TAG, "pending : " + task.toString() + ", soFarBytes : " + soFarBytes + ", totalBytes : " + totalBytes);
            recordTaskStatus(task, 0, 1);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtil.info(TAG, "progress : " + task.toString() + ", soFarBytes : " + soFarBytes + ", totalBytes : " + totalBytes);
            recordTaskStatus(task, 0, 1);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            LogUtil.info(TAG, "blockComplete : " + task.toString());
            recordTaskStatus(task, 0, 1);
        }

        // The final target path is copied to the record before installing, since it can differ
        // from the one stored at start. Without a record, only the status step runs and
        // installation is skipped.
        @Override
        protected void completed(BaseDownloadTask task) {
            LogUtil.info(TAG, "completed : " + task.toString());
            DownloadInfo info = DownloadInfo.getByDownloadId(task.getId());
            if (info != null && !TextUtils.equals(task.getTargetFilePath(), info.getPath())) {
                info.setPath(task.getTargetFilePath());
            }
            recordTaskStatus(task, 2, 3);
            if (info == null) {
                return;
            }
            checkAndInstallPackage(info);
            trackDownloadSuccessAds(info);
            UmengAnalyticsHelper.trackDownloadEvent("distribution_download_complete", info);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtil.info(TAG, "paused : " + task.toString() + ", soFarBytes : " + soFarBytes + ", totalBytes : " + totalBytes);
            recordTaskStatus(task, 1, 2);
        }

        // Host or connection failures while offline store 3, so both resume methods pick the
        // record up later, and send 8. Any other error, or those errors while online, stores -1,
        // which deletes the file and record, and sends 6.
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Log.e(TAG, "error : " + task.toString() + ", error : " + e.toString());
            if (e instanceof UnknownHostException || e instanceof ConnectException) {
                if (!NetWorkUtil.isNetworkAvailable(KKMHApp.getInstance())) {
                    recordTaskStatus(task, 3, 8);
                    return;
                }
            }
            recordTaskStatus(task, -1, 6);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            Log.w(TAG, "warn : " + task.toString());
            recordTaskStatus(task, 0, 1);
        }

        // The record is found by FileDownloader id, so a record removed meanwhile (cancelled or
        // installed) makes the callback only log.
        private void recordTaskStatus(BaseDownloadTask task, int downloadStatus, int retStatus) {
            DownloadInfo info = DownloadInfo.getByDownloadId(task.getId());
            if (info == null) {
                Log.e(TAG, "Warn Invalid !!! : find download info by download id failed : " + task);
                return;
            }

            updateDownloadStatus(info, downloadStatus);
            notifyTaskStatus(task, info, retStatus);
        }
    };

    /**
     * Each call wraps l in a new WeakReference, which compares by identity, so adding the same
     * listener twice makes it get every status twice.
     */
    public synchronized void addTaskListener(TaskListener l) {
        if (l != null) {
            if (listeners == null) {
                listeners = new CopyOnWriteArraySet<>();
            }
            listeners.add(new WeakReference<>(l));
        }
    }

    /**
     * Matching is by referent, done in Algorithms.removeWeakReference.
     */
    public synchronized void removeTaskListener(TaskListener l) {
        if (l != null) {
            Algorithms.removeWeakReference(listeners, l);
        }
    }

    /**
     * With no listeners the event is dropped, not queued for later ones. Byte counts are read from
     * the task when the status thread runs, not when this is called, so they may be later than the
     * status.
     */
    final void notifyTaskStatus(final BaseDownloadTask task, final DownloadInfo info, final int status) {
        if (info == null || listeners == null || listeners.size() == 0) {
            return;
        }
        statusHandler.post(new Runnable() {
            @Override
            public void run() {
                TaskStatus taskStatus = new TaskStatus();
                taskStatus.appId = info.getAppId();
                taskStatus.name = info.getPackageName();
                taskStatus.status = status;
                if (task != null) {
                    taskStatus.soFarBytes = task.getSoFarBytes();
                    taskStatus.totalBytes = task.getTotalBytes();
                }
                for (WeakReference<TaskListener> ref : listeners) {
                    TaskListener l = ref.get();
                    if (l != null) {
                        l.onTaskStatusChanged(taskStatus);
                    }
                }
            }
        });
    }

    /**
     * Storing -1 also deletes the record's file and the record itself.
     */
    private void updateDownloadStatus(DownloadInfo info, int downloadStatus) {
        if (info == null) {
            Log.e(TAG, "Warn Invalid !!! : find download info by download id failed");
            return;
        }

        info.setStatus(downloadStatus);
        if (downloadStatus == -1) {
            deleteDownloadTask(info, false);
        }
    }

    /**
     * The pause id is rebuilt from url and path with FileDownloader's own id scheme, so it matches
     * a task started with that same url and path. Without a path, only the record is removed.
     */
    final void deleteDownloadTask(DownloadInfo info, boolean recursive) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.getPath())) {
                FileDownloader.getImpl().pause(FileDownloadUtils.generateId(info.getUrl(), info.getPath()));
                File file = new File(info.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            DownloadInfo.remove(info.getAppId());
        }
    }

    /**
     * Fills the tracker's shared model for this event, app name as TriggerPage and package name as
     * AdsName, then sends it.
     */
    private void trackDownloadAdsContent(DownloadInfo info) {
        DownloadAdsContentModel model = (DownloadAdsContentModel) KKTrackAgent.getInstance().getModel(EventType.DownloadAdsContent);
        model.TriggerPage = info.getAppName();
        model.AdsName = info.getPackageName();
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.DownloadAdsContent);
    }

    private void trackDownloadSuccessAds(DownloadInfo info) {
        DownloadSuccessAdsModel model = (DownloadSuccessAdsModel) KKTrackAgent.getInstance().getModel(EventType.DownloadSuccessAds);
        model.TriggerPage = info.getAppName();
        model.AdsName = info.getPackageName();
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.DownloadSuccessAds);
    }

    /**
     * Built fresh for each notification on the status thread; soFarBytes and totalBytes stay 0
     * when no task was given.
     */
    public class TaskStatus {
        public int appId;
        public String name;
        public int status;
        public long soFarBytes;
        public long totalBytes;
    }

    /**
     * Called on the status thread, never on the main thread, so UI work must be moved back by the
     * listener.
     */
    public interface TaskListener {
        void onTaskStatusChanged(TaskStatus status);
    }
}
