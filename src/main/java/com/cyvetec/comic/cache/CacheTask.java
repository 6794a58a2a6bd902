/*
 * Caches one day's comics for offline reading as a chain of asynchronous steps. It first pages
 * through today's recommended comics. For a logged-in user it then reads the same-day entries of
 * the followed timeline, collecting everything in comics. For each comic in turn it fetches the
 * detail, then the cover, then the page images in batches of up to three. Each callback starts the
 * next step, and each step first checks that state is still 1, so pause or fail halts the chain at
 * the next step. Progress goes to one TaskProgressListener and is mirrored in CacheTaskModel
 * records, which also let download skip a day that is already finished.
 */
package com.cyvetec.comic.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.db.model.ComicBriefModel;
import com.cyvetec.comic.db.model.ComicModel;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.PicassoProvider;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicResponse;
import com.cyvetec.comic.rest.model.API.FavTimelineResponse;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.IntelegentDownloadModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CacheTask implements Runnable {
    static final String TAG = "KKMH " + CacheTask.class.getSimpleName();

    /**
     * Key under which the manager maps this task. The stored CacheTaskModel records use 0 instead
     * of this value.
     */
    private int taskId;
    // 0 idle, 1 running, 2 paused, 3 failed, 4 succeeded
    int state = 0;
    private TaskProgressListener progressListener;
    /**
     * Comics collected from both listings, in fetch order. The index into this list is the
     * position passed through the detail, cover and image steps. The list stays null until the
     * first resetCache.
     */
    List<ComicBriefModel> comics;
    /**
     * Progress maximum: the number of comics plus 2, or 0 when nothing was collected.
     */
    private int comicCount;
    /**
     * Set at construction and renewed by each download. It fixes the task's day for the completion
     * lookup, for the same-day filter on followed comics and for the hour check in the
     * empty-recommendation toast.
     */
    long startTime = System.currentTimeMillis();
    /**
     * Network type recorded when the latest download started. KKCacheManager compares it with the
     * current network to pause a task that moves off Wi-Fi.
     */
    private String networkType;
    /**
     * Picasso holds targets weakly; the pending ones are kept here until the task stops.
     */
    private final List<Target> targets = new ArrayList<>();

    public int getTaskId() {
        return taskId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public CacheTask() {
    }

    public CacheTask(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void run() {
        // run returns once the first request is issued; every later step continues inside the
        // request and image callbacks.
        download();

    }

    public void download() {
        // The check runs before startTime is renewed. It therefore looks up the day of the
        // previous start, which is the construction time on the first run.
        if (!isCompleted(startTime)) {
            trackEvent("personal_cache_downloading");
            startTime = System.currentTimeMillis(); // 每次从暂停再次进入，记录最新的开始时间
            setNetworkType(NetWorkUtil.getNetworkType(KKMHApp.getInstance()));
            resetCache();
            // Records from earlier runs are removed before the new running record is saved.
            CacheTaskModel.deleteAll(); //if existing data then clean all data.
            saveState(1);
            updateState(1);
            // Starts with a provisional maximum of 40 until prepareComics reports the real count.
            // Because the state is 1, this report is also saved as a record.
            notifyProgress(1, 40, 0);
            // A since of 0 requests the first page.
            cacheRecommendToday(0L);
        }
    }

    public void pause() {
        trackEvent("personal_cache_pause");
        resetCache();
        saveState(2);
        notifyProgress(2, -2, 0);
        updateState(2);
    }

    public void fail() {
        // A paused or already failed task ignores further failures. A late failing request
        // therefore cannot turn a pause into a failure, and several failing images in one batch
        // report only once.
        if (state == 2 || state == 3)
            return;
        trackEvent("personal_cache_fail");
        resetCache();
        saveState(3);
        notifyProgress(3, -2, 0);
        updateState(3);
    }

    public void success() {
        LogUtil.log(TAG + " onSucessed all.");
        trackEvent("personal_cache_success");
        saveState(4);
        // Success reports the comic count as the maximum and -1 as the progress.
        notifyProgress(4, comicCount, -1);
        updateState(4);
        // resetCache must run after saveState, because saveState reads comics to store their ids.
        resetCache();
        LogUtil.log(TAG + " picasso cache size " + PicassoProvider.getCacheSize(KKMHApp.getInstance()) + " picasso cache max size " + PicassoProvider.getMaxCacheSize(KKMHApp.getInstance()));
    }

    public void saveState(int state) {
        String comicList = null;
        // Only a finished task stores its comic ids, as JSON made from an array of id strings;
        // every other state stores null.
        if (state == 4 && comics != null) {
            String[] comicIds = new String[comics.size()];
            for (int i = 0; i < comics.size(); i++) {
                comicIds[i] = String.valueOf(comics.get(i).getId());
            }
            comicList = GsonUtil.toJson(comicIds);
        }
        CacheTaskModel task = new CacheTaskModel();
        task.setStartTime(startTime);
        // The stored record always uses id 0, whatever taskId this task was created with.
        task.setTaskId(0);
        task.setState(state);
        task.setComicIds(comicList);
        CacheTaskModel.save(task);
    }

    public void setProgressListener(TaskProgressListener listener) {
        this.progressListener = listener;
    }

    public void clearProgressListener() {
        this.progressListener = null;
    }

    private synchronized void updateState(int state) {
        this.state = state;
    }

    private synchronized void notifyProgress(int state, int maxProgress, int progress) {
        if (progressListener != null) {
            // While running, each report is also saved as a CacheTaskModel record with its maximum
            // and progress. Nothing is saved or reported when no listener is attached.
            if (state == 1) {
                CacheTaskModel task = new CacheTaskModel();
                task.setStartTime(startTime);
                task.setTaskId(0);
                task.setState(state);
                task.setMaxProgress(maxProgress);
                task.setProgress(progress);
                CacheTaskModel.save(task);
            }
            progressListener.onProgress(state, maxProgress, progress);
        }
    }

    private void resetCache() {
        comicCount = 0;
        // comics is created lazily here. download calls this before any listing step adds to the
        // list.
        if (comics == null) {
            comics = new ArrayList<>();
        }
        comics.clear();
        targets.clear();
    }

    /**
     * Holds a strong reference to the Target until the next resetCache. It returns the same object
     * so it can be passed straight into into().
     */
    private Target keep(Target target) {
        targets.add(target);
        return target;
    }

    private boolean isSameDay(long since) {
        // Compares against startTime, not against the current clock.
        return DateUtil.isSameDay(startTime, since);
    }

    private void cacheRecommendToday(final long since) {
        // A since of -1 marks the last page. The state check ends the paging once the task is
        // paused or failed.
        if (since == -1 || state != 1)
            return;
        LogUtil.log(TAG + " addRecommendTodayCache");
        KKMHApp.getRestClient().loadRecommendComics(0L, since, "", new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleResponse((ComicResponse) o, response);
            }

            public void handleResponse(ComicResponse comicResponse, Response response) {
                // A missing list, or an empty first page, pauses the task instead of failing it
                // and shows a toast. The toast text differs when startTime falls before hour 6. An
                // empty later page is not caught here.
                if (comicResponse == null || comicResponse.getComicList() == null || (since == 0 && comicResponse.getComicList().size() == 0)) {
                    pause();
                    if (DateUtil.getHourOfDay(startTime) < 6) {
                        UIUtil.showToast(KKMHApp.getInstance(), R.string.toast_cache_no_updated_comic_today);
                    } else {
                        UIUtil.showToast(KKMHApp.getInstance(), R.string.toast_cache_no_comic_today);
                    }
                    return;
                }
                // Checked after the empty-list case, so an empty first page pauses the task even
                // when the code is bad.
                if (comicResponse.getInternalCode() != 200) {
                    fail();
                    return;
                }
                if (since == 0) {
                    // Old recommendation rows are deleted only on the first page, so later pages
                    // add to the fresh set.
                    ComicBriefModel.deleteByType(true, ComicBriefModel.TYPE_RECOMMEND);
                }
                for (Comic comic : comicResponse.getComicList()) {
                    // Only entries with info_type 0 are cached; null entries are skipped.
                    if (comic != null && comic.getInfo_type() == 0) {
                        ComicBriefModel briefModel = comic.toComicBriefModel();
                        briefModel.setType(ComicBriefModel.TYPE_RECOMMEND);
                        briefModel.setSince(comicResponse.getSince());
                        ComicBriefModel.insertOrUpdate(true, briefModel);
                        if (comics != null)
                            comics.add(briefModel);
                    }
                }
                // The response's since is the cursor for the next page. A value of -1 moves on to
                // the followed comics, starting from the first page.
                if (comicResponse.getSince() != -1) {
                    cacheRecommendToday(comicResponse.getSince());
                } else {
                    cacheAttentionComics(0);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                fail();
            }
        });
    }

    final void cacheAttentionComics(final int since) {
        // Without a login the followed list is skipped, and only the recommended comics are
        // cached.
        if (!UserUtil.isLoggedIn(KKMHApp.getInstance())) {
            prepareComics();
            return;
        }
        if (since == -1 || state != 1)
            return;
        LogUtil.log(TAG + " addAttentionCache");
        KKMHApp.getRestClient().loadFavTimeline(since, "", new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleResponse((FavTimelineResponse) o, response);
            }

            public void handleResponse(FavTimelineResponse favTimelineResponse, Response response) {
                if (favTimelineResponse == null || favTimelineResponse.getInternalCode() != 200 || favTimelineResponse.getComicList() == null) {
                    fail();
                    return;
                }
                if (since == 0) {
                    ComicBriefModel.deleteByType(true, ComicBriefModel.TYPE_ATTENTION);
                }
                for (Comic comic : favTimelineResponse.getComicList()) {
                    // created_at is in seconds, hence the * 1000. Reading stops at the first entry
                    // not created on startTime's day, and setting since to -1 ends the paging
                    // after this page.
                    if (!isSameDay(comic.getCreated_at() * 1000L)) {
                        favTimelineResponse.setSince(-1);
                        break;
                    }
                    if (comic.getInfo_type() == 0) {
                        ComicBriefModel briefModel = comic.toComicBriefModel();
                        briefModel.setType(ComicBriefModel.TYPE_ATTENTION);
                        briefModel.setSince(favTimelineResponse.getSince());
                        ComicBriefModel.insertOrUpdate(true, briefModel);
                        // contains uses ComicBriefModel.equals, so a comic already collected from
                        // the recommendations is logged and not added a second time.
                        if (comics != null && !comics.contains(briefModel)) {
                            comics.add(briefModel);
                        } else {
                            LogUtil.log(TAG + " the same comic cache " + briefModel.getTitle());
                        }
                    }
                }
                if (favTimelineResponse.getSince() != -1) {
                    cacheAttentionComics(favTimelineResponse.getSince());
                    return;
                }
                prepareComics();
            }

            @Override
            public void failure(RetrofitError error) {
                fail();
            }
        });
    }

    final void prepareComics() {
        if (state != 1)
            return;
        if (comics != null && comics.size() > 0) {
            // Two extra units are added to the maximum and reported as done at once. With 5 comics
            // the maximum is 7 and the progress starts at 2. Each finished comic then adds one,
            // reaching 7 after the fifth.
            int cacheImageCount = 2;
            comicCount = comics.size() + cacheImageCount;
            notifyProgress(1, comicCount, cacheImageCount);
        } else {
            // With nothing collected the count stays 0, and loadFirstComic fails the task.
            comicCount = 0;
        }
        loadFirstComic(comics);
    }

    private void loadFirstComic(List<ComicBriefModel> comics) {
        if (state != 1)
            return;
        if (comics == null || comics.size() == 0) {
            fail();
        } else {
            LogUtil.log(TAG + " all cache comic count is " + comics.size());
            final ComicBriefModel comic = comics.get(0);
            // A null entry fails the whole task rather than being skipped.
            if (comic == null) {
                fail();
            } else {
                loadComicDetail(0, comic.getId());
            }
        }
    }

    private synchronized void loadComicDetail(final int position, final long comicId) {
        if (state != 1)
            return;
        // A non-positive id or a negative position fails the task.
        if (comicId <= 0 || position < 0) {
            fail();
        } else {
            LogUtil.log(TAG + " loadComicDetail " + comicId);
            KKMHApp.getRestClient().loadComicDetail(comicId, "", new Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleResponse((ComicDetailResponse) o, response);
                }

                public void handleResponse(ComicDetailResponse comicDetailResponse, Response response) {
                    // The reply must match the requested id and carry a topic and at least one
                    // image; any other reply fails the task.
                    if (comicDetailResponse != null && comicDetailResponse.getInternalCode() == 200 && comicDetailResponse.getId() == comicId && comicDetailResponse.getImages() != null && comicDetailResponse.getImages().length > 0 && comicDetailResponse.getTopic() != null) {
                        ComicModel comic = comicDetailResponse.toComicModel();
                        // The detail is stored before the state recheck. A task paused during the
                        // request still saves this comic but caches no images for it.
                        ComicModel.insertOrUpdate(true, comic);
                        synchronized (CacheTask.class) {
                            if (state == 1) {
                                cacheComicCover(position, comic);
                            }
                        }
                    } else {
                        fail();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    fail();
                }
            });
        }
    }

    private void cacheComicCover(final int position, ComicModel comicModel) {
        if (state != 1)
            return;
        if (comicModel == null || TextUtils.isEmpty(comicModel.getImagesJson()) || TextUtils.isEmpty(comicModel.getCoverImageUrl())) {
            fail();
        } else {
            String[] urls = GsonUtil.fromJson(comicModel.getImagesJson(), String[].class);
            if (urls == null) {
                // A null parse becomes an empty array, so a comic with no page URLs goes straight
                // from its cover to the next comic.
                urls = new String[]{};
            }
            final String[] finalUrls = urls;
            String url = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.COMIC_BRIEF_H5, comicModel.getCoverImageUrl());
            // Low priority and MemoryPolicy.NO_STORE keep this prefetch out of Picasso's memory
            // cache. Only the completion callback matters; the bitmap itself is not used.
            Picasso.with(KKMHApp.getInstance()).load(url).priority(Picasso.Priority.LOW).memoryPolicy(MemoryPolicy.NO_STORE, new MemoryPolicy[0])
                    .into(keep(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Page images start only after the cover has loaded.
                            cacheComicImages(position, 0, finalUrls);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            fail();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    }));
        }
    }

    private void cacheComicImages(final int position, final int offset, final String[] imageUrls) {
        if (state != 1)
            return;
        if (offset >= imageUrls.length) {
            // Progress for the finished comic is its position plus 1 plus the 2 reserved units.
            notifyProgress(1, comicCount, position + 1 + 2);
            nextComic(position);
        } else {
            // images are cached in batches of at most three
            int length = imageUrls.length - offset > 2 ? 3 : imageUrls.length - offset;
            // A one-element array lets the anonymous targets share a mutable count. The next batch
            // starts when the count reaches the batch size.
            final int[] counter = {0};
            for (int i = 0; i < length; i++) {
                String url = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.COMIC_ITEM, imageUrls[offset + i]);
                final int finalLength = length;
                Picasso.with(KKMHApp.getInstance()).load(url).priority(Picasso.Priority.LOW).memoryPolicy(MemoryPolicy.NO_STORE, new MemoryPolicy[0])
                        .into(keep(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                counter[0]++;
                                if (counter[0] == finalLength) {
                                    cacheComicImages(position, offset + finalLength, imageUrls);
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // Any single failed image fails the task and ends the chain.
                                fail();
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        }));
            }
        }
    }

    private void nextComic(final int position) {
        if (state != 1)
            return;
        int next = position + 1;
        // After the last position, the whole task succeeds.
        if (next >= comics.size()) {
            success();
            return;
        }
        final ComicBriefModel comic = comics.get(next);
        if (comic == null) {
            fail();
        } else {
            loadComicDetail(next, comic.getId());
        }

    }

    /**
     * Looks up the task of the day of the given time. download passes startTime.
     */
    public boolean isCompleted(long taskId) {
        // Returns true only when a stored record for that day exists with state 4 (succeeded).
        CacheTaskModel task = CacheTaskModel.queryByDay(taskId);
        return task != null && task.getState() == 4;
    }

    private void trackEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            // Only the downloading, pause and success events also go to KKTrackAgent, with start,
            // pause or finish as the operation text. Every non-empty name, including the failure
            // event, goes to MobclickAgent.
            if ("personal_cache_downloading".equals(eventName)) {
                IntelegentDownloadModel downloadModel = (IntelegentDownloadModel) KKTrackAgent.getInstance().getModel(EventType.IntelegentDownload);
                downloadModel.TriggerPage = "MyHomePage";
                downloadModel.Operation = "开始";
                KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.IntelegentDownload);
            } else if ("personal_cache_pause".equals(eventName)) {
                IntelegentDownloadModel downloadModel = (IntelegentDownloadModel) KKTrackAgent.getInstance().getModel(EventType.IntelegentDownload);
                downloadModel.TriggerPage = "MyHomePage";
                downloadModel.Operation = "暂停";
                KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.IntelegentDownload);
            } else if ("personal_cache_success".equals(eventName)) {
                IntelegentDownloadModel downloadModel = (IntelegentDownloadModel) KKTrackAgent.getInstance().getModel(EventType.IntelegentDownload);
                downloadModel.TriggerPage = "MyHomePage";
                downloadModel.Operation = "完成";
                KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.IntelegentDownload);
            }
            MobclickAgent.onEvent(KKMHApp.getInstance(), eventName);
        }
    }

    /**
     * Pause and fail report a maximum of -2 with a progress of 0; success reports a progress of
     * -1.
     */
    public interface TaskProgressListener {
        void onProgress(int state, int maxProgress, int progress);
    }
}
