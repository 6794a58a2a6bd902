/*
 * Publishes user feeds with images through one background handler thread running a message-driven
 * pipeline: persist the feed, fetch an upload token, upload each pending image with Qiniu, then
 * post the feed to the REST API and repeat for the next queued feed. The pending list is a
 * synchronized FIFO; enqueue appends or replaces, and the pipeline works on the first entry,
 * removing it only after a successful publish. Network callbacks return to the pipeline by sending
 * message numbers to handler, and each failure sends 5, which quits the thread and tells
 * listeners. Results reach weakly held listeners on the main thread.
 */
package com.cyvetec.comic.manager;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.db.model.FeedModel;
import com.cyvetec.comic.network.NetConstants;
import com.cyvetec.comic.rest.model.API.AddFeedResponse;
import com.cyvetec.comic.rest.model.API.QiniuKeyResponse;
import com.cyvetec.comic.util.Algorithms;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class FeedTaskManager {
  static final String TAG = FeedTaskManager.class.getSimpleName();
  /**
   * local variables
   */
  private static FeedTaskManager instance;
  /**
   * Shared between the caller's thread in enqueue and the handler thread that reads and removes
   * entries, so the list is synchronized; FeedModel.equals decides what counts as the same feed.
   */
  private final List<FeedModel> pendingFeeds = Collections
    .synchronizedList(new ArrayList<FeedModel>());
  /**
   * Created once with the instance, using the zone chosen by uploadConfiguration.
   */
  private UploadManager uploadManager = new UploadManager(uploadConfiguration());
  private HandlerThread handlerThread;
  /**
   * task listener related
   */
  CopyOnWriteArraySet<WeakReference<TaskListener>> listeners;

  /**
   * task related
   */
  String qiniuToken;
  /**
   * Set together with qiniuToken by fetchQiniuKey and copied into each feed before it is
   * published.
   */
  String imageBase;
  /**
   * Null whenever no pipeline runs; enqueue uses this to decide whether to start one, and
   * releaseHandler resets it.
   */
  TashHandler handler;

  private FeedTaskManager() {
  }

  /**
   * Qiniu's own zone, or the host of the cyvetec.api.host setting when it names one.
   */
  private static Configuration uploadConfiguration() {
    Configuration.Builder builder = new Configuration.Builder();
    String host = System.getProperty(NetConstants.HOST_PROPERTY);
    if (!TextUtils.isEmpty(host)) {
      builder.zone(new FixedZone(new String[]{Uri.parse(host).getAuthority()}));
    }
    return builder.build();
  }

  public static FeedTaskManager getInstance() {
    if (instance == null) {
      synchronized (FeedTaskManager.class) {
        instance = new FeedTaskManager();
      }
    }
    return instance;
  }

  private void ensureHandler() {
    // The thread starts first because the handler needs its looper.
    if (handlerThread == null) {
      handlerThread = new HandlerThread(TAG + "Thread");
      handlerThread.start();
    }

    if (handler == null) {
      handler = new TashHandler(handlerThread.getLooper());
    }
  }

  private void releaseHandler() {
    if (handlerThread != null) {
      // Quitting the looper drops any messages still queued, so a failure ends the whole pipeline;
      // the next enqueue builds a fresh thread.
      handlerThread.quit();
      handlerThread = null;
    }

    if (handler != null) {
      handler = null;
    }
  }

  public void enqueue(FeedModel f) {
    if (f != null) {
      // A feed already queued is replaced in place and keeps its position; any other feed is
      // appended.
      final int index = pendingFeeds.indexOf(f);
      if (index >= 0) {
        pendingFeeds.set(index, f);
      } else {
        pendingFeeds.add(f);
      }

      // Message 0 always works on the last queued feed, not the first. It starts the pipeline
      // (arg1 1) only when none runs; a running one reaches this feed after those before it.
      boolean idle = handler == null;
      ensureHandler();
      handler.obtainMessage(0, idle ? 1 : 0, 0).sendToTarget();
    }
  }

  /**
   * synchronized with removeListener so the lazily made set is created only once.
   */
  public synchronized void addListener(TaskListener l) {
    if (l != null) {
      if (listeners == null) {
        listeners = new CopyOnWriteArraySet<WeakReference<TaskListener>>();
      }
      listeners.add(new WeakReference<TaskListener>(l));
    }
  }

  public synchronized void removeListener(TaskListener l) {
    if (l != null) {
      Algorithms.removeWeakReference(listeners, l);
    }
  }

  private FeedModel peekFirst() {
    return pendingFeeds.size() > 0 ? pendingFeeds.get(0) : null;
  }

  private FeedModel peekLast() {
    final int size = pendingFeeds.size();
    return size > 0 ? pendingFeeds.get(size - 1) : null;
  }

  private void replaceLast(FeedModel f) {
    final int size = pendingFeeds.size();
    if (size > 0) {
      pendingFeeds.set(size - 1, f);
    }
  }

  private void removeFirst() {
    if (pendingFeeds.size() > 0) {
      pendingFeeds.remove(0);
    }
  }

  private FeedModel.FeedImageModel getCurrentImageModel() {
    FeedModel f = peekFirst();
    // The current image is the next not-yet-uploaded image stored for the first feed's key.
    return f == null ? null : FeedModel.FeedImageModel.nextPending(f.key);
  }

  private void notifyResult(final String key, final boolean result,
                            final String content) {
    postToMain(new Runnable() {
      @Override
      public void run() {
        // Runs on the main thread; cleared references are skipped but stay in the set.
        if (listeners != null) {
          for (WeakReference<TaskListener> ref : listeners) {
            if (ref.get() != null) {
              ref.get().onResult(key, result, content);
            }
          }
        }
      }
    });
  }

  private void notifyUploadFailed() {
    notifyResult("TASK_RESULT_FAIL_KEY", false,
      UIUtil.getString(R.string.feed_public_failure));
  }

  private void postToMain(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  private void fetchQiniuKey() {
    // Uses the signed-in user's token; every outcome ends in message 2 (upload) or 5 (fail).
    KKMHApp.getRestClient().getQiniuKey(UserUtil.getToken(KKMHApp.getInstance()),
      new Callback<QiniuKeyResponse>() {
        @Override
        public void success(QiniuKeyResponse response, Response resp) {
          if (response != null && response.getInternalCode() == 200) {
            qiniuToken = response.getToken();
            imageBase = response.getImageBase();

            // Both the token and the image base are required; either one empty fails the pipeline.
            if (TextUtils.isEmpty(qiniuToken) || TextUtils.isEmpty(imageBase)) {
              if (LogUtil.DEBUG) {
                Log.d(TAG, "Qiniu token empty: " + TextUtils.isEmpty(qiniuToken)
                  + ", image base: " + imageBase);
              }
              if (handler != null) {
                handler.sendEmptyMessage(5);
              }
            } else {
              if (handler != null) {
                handler.sendEmptyMessage(2);
              }
            }
          } else {
            if (handler != null) {
              handler.sendEmptyMessage(5);
            }
          }
        }

        @Override
        public void failure(RetrofitError error) {
          if (LogUtil.DEBUG) {
            Log.d(TAG, "getQiniuKey failure");
          }

          if (handler != null) {
            handler.sendEmptyMessage(5);
          }
        }
      });
  }

  private void uploadImage() {
    final FeedModel.FeedImageModel fim = getCurrentImageModel();
    // No pending image left means the first feed's images are all uploaded, so the pipeline moves
    // on to publishing with message 3.
    if (fim == null) {
      if (handler != null) {
        handler.sendEmptyMessage(3);
      }
    } else {
      // A null key lets the storage service name the file; the key from its response, or else the
      // callback's key, is recorded on the image.
      uploadManager.put(fim.filePath, null, qiniuToken,
        new UpCompletionHandler() {
          @Override
          public void complete(String key, ResponseInfo info,
                               JSONObject response) {
            if (info != null && info.isOK()) {
              if (handler != null) {
                if (LogUtil.DEBUG) {
                  Log.d(TAG, "TASK_COMPLETE_KEY");
                }
                // The image is marked uploaded before asking for the next one. A failed upload
                // fails the feed (message 5); it stays queued for the next enqueue.
                fim.uploaded = true;
                fim.qiniuKey = response == null ? key : response.optString("key", key);
                handler.sendEmptyMessage(2);
              }
            } else {
              if (handler != null) {
                if (LogUtil.DEBUG) {
                  Log.d(
                    TAG,
                    "FeedModel.FeedImageModel.uploadImage : Failed.");
                }
                handler.sendEmptyMessage(5);
              }
            }
          }
        }, null);
    }
  }

  private void publishFeed() {
    final FeedModel ffm = peekFirst();
    if (ffm == null) {
      // With no first feed and an empty queue the pipeline ends quietly by releasing the thread,
      // without notifying listeners.
      if (pendingFeeds.isEmpty()) {
        releaseHandler();
      } else {
        if (handler != null) {
          handler.sendEmptyMessage(5);
        }
      }
    } else {
      ffm.imageBase = imageBase;
      // Images are reloaded from storage by key so the request carries the keys recorded during
      // upload.
      ffm.setImages(FeedModel.FeedImageModel.listByKey(ffm.key));

      KKMHApp.getRestClient().addFeed(ffm.content, ffm.type, ffm.getImages(),
        ffm.getExtra(), new Callback<AddFeedResponse>() {
          @Override
          public void success(AddFeedResponse response,
                              Response resp) {
            if (response != null
              && response.getInternalCode() == 200) {
              if (handler != null) {
                // The published feed travels with message 4 so the handler clears exactly that
                // feed.
                handler.obtainMessage(4, ffm).sendToTarget();
              }
            } else {
              if (handler != null) {
                handler.sendEmptyMessage(5);
              }
            }
          }

          @Override
          public void failure(RetrofitError error) {
            if (handler != null) {
              handler.sendEmptyMessage(5);
            }
          }
        });
    }
  }

  class TashHandler extends Handler {
    public TashHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          // FeedModel.create persists the newest feed. Only on success does a starting pipeline
          // move on to the token fetch.
          final FeedModel f = peekLast();
          boolean created = false;
          if (f != null) {
            created = FeedModel.create(f);
            if (created) {
              replaceLast(f);
              if (msg.arg1 == 1) {
                sendEmptyMessage(1);
              }
            }
          }
          // A failed create sends message 5, which stops the whole pipeline, including a feed
          // whose upload was already under way.
          if (!created) {
            sendEmptyMessage(5);
          }

          break;
        case 1:
          fetchQiniuKey();
          break;
        case 2:
          uploadImage();
          break;
        case 3:
          publishFeed();
          break;
        case 4:
          if (msg.obj instanceof FeedModel) {
            final FeedModel ffm = (FeedModel) msg.obj;
            // The feed's stored data is cleared and it leaves the queue before listeners hear of
            // success; message 2 then starts on the next feed's images with the same token, or
            // runs through 3 to releaseHandler when the queue is empty.
            FeedModel.clear(ffm.key);
            removeFirst();
            notifyResult(ffm.key, true,
              UIUtil.getString(R.string.feed_public_success));
            sendEmptyMessage(2);
          } else {
            sendEmptyMessage(5);
          }
          break;
        case 5:
          // Releasing first leaves handler null, so the next enqueue starts a fresh pipeline with
          // arg1 set to 1.
          releaseHandler();
          notifyUploadFailed();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Called on the main thread with the feed key and a success string, or with
   * "TASK_RESULT_FAIL_KEY", false and a failure string.
   */
  public interface TaskListener {
    public void onResult(String key, boolean result, String content);
  }
}
