/*
 * Singleton that owns cache tasks by id, submits them to a shared executor and relays their
 * progress to weakly held UI listeners. startCache toggles a task between running and paused. A
 * success report from any task removes task 0. The manager also pauses a foreground task when the
 * network moves from Wi-Fi to mobile, and it can wipe every cached comic record.
 */
package com.cyvetec.comic.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.db.model.AuthorModel;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.ComicBriefModel;
import com.cyvetec.comic.db.model.ComicModel;
import com.cyvetec.comic.db.model.TopicModel;
import com.cyvetec.comic.rest.PicassoProvider;
import com.cyvetec.comic.util.Algorithms;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.ThreadExecutors;
import com.cyvetec.comic.util.UIUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ThreadPoolExecutor;

public class KKCacheManager {
    private static final String TAG = KKCacheManager.class.getSimpleName();
    /**
     * Static executor created with a size argument of 1; every started or resumed task is
     * submitted here.
     */
    private static ThreadPoolExecutor executor = ThreadExecutors.createExecutor(1, "DatabaseExecutor");
    /**
     * Every task created here gets this listener. On state 4 it drops task 0 from the map and the
     * executor, whichever task reported, and then forwards the report to the UI.
     */
    private CacheTask.TaskProgressListener taskProgressListener = new CacheTask.TaskProgressListener() {

        @Override
        public void onProgress(int state, int maxProgress, int progress) {
            switch (state) {
                case 4:
                    removeTask(0);
                    break;
                default:
                    break;
            }
            dispatchProgress(state, maxProgress, progress);
        }
    };

    private KKCacheManager() {
        // tasks has no initializer, so the constructor creates it.
        if (tasks == null)
            tasks = new HashMap<>();
    }

    private static KKCacheManager instance;

    /**
     * Creates the single instance on the first call; the method's lock already serializes callers.
     */
    public static synchronized KKCacheManager getInstance() {
        if (instance == null) {
            synchronized (KKCacheManager.class) {
                instance = new KKCacheManager();
            }
        }
        return instance;
    }
    private Map<Integer, CacheTask> tasks;
    /**
     * Stays null until the first listener is added.
     */
    private CopyOnWriteArraySet<WeakReference<UIListener>> uiListeners;

    private boolean isMemoryEnough() {
        // Requires more than 3 * 1024 * 1024 = 3,145,728 bytes of available system memory.
        return getAvailableMemory() > 3 * 1024 * 1024;
    }

    public synchronized boolean isCaching(int topicId) {
        if (tasks != null) {
            CacheTask task = tasks.get(topicId);
            if (task != null) {
                // Returns true only when a task is mapped to the id and is in state 1 (running).
                return task.getState() == 1;
            }
        }
        return false;
    }

    public synchronized void addUIListener(UIListener uiListener) {
        if (uiListener != null) {
            if (uiListeners == null) {
                uiListeners = new CopyOnWriteArraySet<>();
            }
            // Each add wraps the listener in a new WeakReference, so registering does not keep the
            // listener alive. Adding the same listener twice stores two entries, because
            // WeakReference compares by identity.
            uiListeners.add(new WeakReference<UIListener>(uiListener));
        }
    }

    public synchronized void removeUIListener(UIListener uiListener) {
        if (uiListener != null) {
            Algorithms.removeWeakReference(uiListeners, uiListener);
        }
    }

    public synchronized void startCache(int taskId) {
        // The memory check comes first, so when memory is low no task is created, resumed or
        // paused.
        if (!isMemoryEnough()) {
            UIUtil.showToast(KKMHApp.getInstance(), R.string.cache_memory_not_enough);
            return;
        }
        if (tasks != null) {
            // Starting an id that already has a task pauses it while it runs, and runs it again
            // when it is paused or failed.
            if (tasks.get(taskId) == null) {
                CacheTask task = new CacheTask(taskId);
                task.setProgressListener(taskProgressListener);
                tasks.put(task.getTaskId(), task);
                // The task's run calls download, which does nothing when today's record is already
                // complete.
                executor.execute(task);
            } else if (tasks.get(taskId).getState() == 2 || tasks.get(taskId).getState() == 3) {
                // The same object is resubmitted, keeping its progress listener.
                executor.execute(tasks.get(taskId));
            } else {
                // Any other state, including idle, running or succeeded, leads to a pause.
                pauseTask(tasks.get(taskId));
            }
        }
    }


    private synchronized void pauseTaskById(int taskId) {
        if (tasks != null) {
            CacheTask task = tasks.get(taskId);
            if (task != null && tasks.containsKey(task.getTaskId())) {
                task.pause();
            }
        }
    }

    final synchronized void removeTask(int taskId) {
        if (tasks != null) {
            CacheTask task = tasks.get(taskId);
            if (task != null && tasks.containsKey(task.getTaskId())) {
                task.clearProgressListener();
                tasks.remove(task.getTaskId());
                // ThreadPoolExecutor.remove takes the task off the queue if it has not started
                // yet.
                executor.remove(task);
            }
        }
    }

    private synchronized void pauseTask(CacheTask task) {
        pauseTaskById(task.getTaskId());
    }

    public synchronized void onNetworkChanged(int taskId, boolean isFroeground) {
        if (tasks != null) {
            CacheTask task = tasks.get(taskId);
            if (task != null && tasks.containsKey(task.getTaskId())) {
                if (isFroeground) {
                    // Pauses only when the task started on Wi-Fi, the device is now on a mobile
                    // network, the task is running and the app is in the foreground; changes in
                    // the background are ignored.
                    if ("WIFI".equals(task.getNetworkType()) && NetWorkUtil.isMobileNetwork(KKMHApp.getInstance()) && task.getState() == 1) {
                        pauseTaskById(taskId);
                        UIUtil.showToast(KKMHApp.getInstance(), R.string.toast_pause_cache_mobile_network);
                    }
                }
            }
        }
    }

    final void dispatchProgress(final int state, final int maxProgress, final int progress) {
        // With no listeners nothing is posted.
        if (uiListeners == null || uiListeners.size() == 0)
            return;
        // Tasks report from the executor thread too; the listeners touch views, so they hear it
        // on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // CopyOnWriteArraySet iterates over a snapshot, so listeners added or removed
                // during dispatch do not disturb the loop. References whose listener has been
                // collected are skipped.
                for (WeakReference<UIListener> listener : uiListeners) {
                    UIListener uiListener = listener.get();
                    if (uiListener != null) {
                        uiListener.onProgress(state, maxProgress, progress);
                    }
                }
            }
        });
    }

    public void setTaskState(int taskId, int state) {
        // The stored record of today's task is updated. The in-memory task changes only if
        // one is mapped to the id.
        CacheTaskModel.updateState(System.currentTimeMillis(), state);
        if (tasks != null) {
            CacheTask task = tasks.get(taskId);
            if (task != null) {
                task.setState(state);
            }
        }
    }

    public void clearAllCache() {
        // Task 0 is paused first, so its chain halts at the next state check while the image cache
        // and the comic, brief, topic, author and task records are deleted.
        pauseTaskById(0);
        PicassoProvider.clearCache();
        ComicModel.deleteAll();
        ComicBriefModel.deleteAll();
        TopicModel.deleteAll();
        AuthorModel.deleteAll();
        CacheTaskModel.deleteAll();
        UIUtil.showToast(KKMHApp.getInstance(), UIUtil.getString(R.string.clear_cache_sucess));
    }

    private long getAvailableMemory() {
        ActivityManager am = (ActivityManager) KKMHApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, the unit isMemoryEnough compares against.
        return mi.availMem;
    }

    public interface UIListener {
        void onProgress(int state, int maxProgress, int progress);
    }
}
