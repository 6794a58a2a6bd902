/*
 * Decides whether a full-screen opening advertisement is shown at launch, and keeps a local record
 * of ad impressions and clicks until they can be uploaded. loadAdvertisement asks the REST client
 * for an opening ad and prefetches its picture with Picasso. If both succeed, it points the
 * caller's intent at AdvertisementActivity. Every outcome ends by posting message 1 to the
 * caller's handler, no earlier than 1.2 seconds after the request started. recordShowAdvs and
 * recordClickAdvs append "id:time" entries to two preference strings; uploadAdvsInfo sends both
 * strings and trims what was sent once the server accepts them.
 */
package com.cyvetec.comic.business.ads;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DatabaseExecutor;
import com.cyvetec.comic.rest.model.API.AdvertisementResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Advertisement;
import com.cyvetec.comic.ui.AdvertisementActivity;
import com.cyvetec.comic.ui.LaunchActivity;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;
import com.umeng.onlineconfig.OnlineConfigAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 全屏广告item 管理类
 */
public final class AdvertisementManager {

    /**
     * Reads the online config value "adsAliveTime" as milliseconds. Returns 5000 when the value is
     * empty or is not a valid long: "3000" gives 3000, while "3s" logs the parse error and keeps
     * 5000.
     */
    public static long getAliveTime() {
        long aliveTime = 5 * 1000L;
        String adsAliveTime = OnlineConfigAgent.getInstance().getConfigParams(KKMHApp.getInstance(), "adsAliveTime");
        if(!TextUtils.isEmpty(adsAliveTime)) {
            try {
                aliveTime = Long.valueOf(adsAliveTime);
            } catch (Exception e) {
                LogUtil.log(e.getMessage());
            }
        }
        return aliveTime;
    }

    public static int getLaunchCount() {
        final String LAUNCH_COUNT_KEY = "app_launch_count_version";
        // Returns the stored count plus one, which is the number of the launch in progress.
        // Nothing is written here, so setLaunchCount has to be called to keep the increment.
        return PreferencesStorageUtil.getInt(LAUNCH_COUNT_KEY) + 1;
    }

    public static void setLaunchCount(int value) {
        final String LAUNCH_COUNT_KEY = "app_launch_count_version";
        PreferencesStorageUtil.putInt(LAUNCH_COUNT_KEY, value);
    }

    /**
     * The intent is only retargeted here, never started. Its class is switched to
     * AdvertisementActivity before message 1 is posted, so whatever handles message 1 later sees
     * the updated intent.
     */
    public static void loadAdvertisement(final LaunchActivity activity, int imageType, final Intent intent, final Handler handler) {
        // Captured when the request starts, so finishAfterDelay can measure the minimum wait from
        // this moment rather than from the response.
        final long startTime = System.currentTimeMillis();
        KKMHApp.getRestClient().getOpeningAdvertisement(imageType, "", new Callback<AdvertisementResponse>() {
            @Override
            public void success(AdvertisementResponse result, Response response) {
                onAdvertisementResult(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request skips the ad but still goes through finishAfterDelay so launch
                // continues. If the activity has already finished, nothing is posted.
                if (!Utility.isActivityFinished(activity)) {
                    finishAfterDelay();
                }
            }

            public void onAdvertisementResult(AdvertisementResponse result, Response response) {
                if (!Utility.isActivityFinished(activity)) {
                    // An error message or a false canShow means no ad. Otherwise the first entry
                    // of the ad list is used, and a missing first entry also skips the ad.
                    if (RetrofitErrorUtil.hasErrorMessage(result) || !result.canShow()) {
                        finishAfterDelay();
                    } else {
                        Advertisement advertisement = (Advertisement) Utility.getListItem(result.getAdvers(), 0);
                        if (advertisement == null) {
                            finishAfterDelay();
                        } else {
                            showAdvertisement(result, advertisement);
                        }
                    }
                }
            }

            private void showAdvertisement(final AdvertisementResponse response, Advertisement Advertisement) {
                // The picture is only fetched, with no target view, resized to the screen width; a
                // height of 0 keeps its aspect ratio. The intent is switched only after the
                // download succeeds.
                Picasso.with(activity).load(Advertisement.getPic()).resize(Utility.getScreenWidth(activity), 0).fetch(new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        intent.setClass(activity, AdvertisementActivity.class);
                        // The whole response travels as an intent extra, so AdvertisementResponse
                        // must be Parcelable or Serializable for this overload to apply.
                        intent.putExtra("_EXTR_ADVERTISEMENT_RESPONSE_DATA_", response);
                        finishAfterDelay();
                    }

                    @Override
                    public void onError() {
                        // A failed image load leaves the intent unchanged, so launch proceeds
                        // without the ad.
                        finishAfterDelay();
                    }

                });
            }

            /**
             * 从请求开始至少等待1.2秒，再向 handler 发送消息 1
             */
            private void finishAfterDelay() {
                final long delayTime = 1200L;
                final long progress = System.currentTimeMillis() - startTime;
                if (!Utility.isActivityFinished(activity)) {
                    // Clears any message 1 already queued on the handler, so only the one posted
                    // below stays pending.
                    handler.removeMessages(1);
                    // For example, a reply after 300 ms posts with a 900 ms delay, and a reply
                    // after 2000 ms posts at once. At exactly 1200 ms the else branch runs with a
                    // delay of 0.
                    if (progress > delayTime) {
                        Message msg = Message.obtain(handler, 1);
                        handler.sendMessageDelayed(msg, 0);
                    } else {
                        Message msg = Message.obtain(handler, 1);
                        handler.sendMessageDelayed(msg, delayTime - progress);
                    }
                }
            }

        });
    }

    /**
     * 记录广告展现
     */
    public static void recordShowAdvs(long showAdvsId, long startTime, boolean upload) {
        saveUploadInfo("show_advs_opening_upload_info", showAdvsId, startTime, upload);
    }

    /**
     * 记录广告点击
     */
    public static void recordClickAdvs(long clickAdvsId, long startTime, boolean upload) {
        saveUploadInfo("click_advs_opening_upload_info", clickAdvsId, startTime, upload);
    }

    /**
     * 上传广告展现数和点击数
     */
    public static void uploadAdvsInfo() {
        // Runs on DatabaseExecutor instead of the caller's thread. Both strings are read once and
        // sent in one request, and those same values are later used to trim storage.
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String clickAdvs = getClickAdvsUploadInfo();
                final String showAdvs = getShowAdvsUploadInfo();
                if (LogUtil.DEBUG) {
                    Log.d("openingUpload", "clickAdvs: " + clickAdvs + ", showAdvs: " + showAdvs);
                }
                // When nothing has been recorded, no request is made.
                if (TextUtils.isEmpty(clickAdvs) && TextUtils.isEmpty(showAdvs)){
                    return;
                }
                KKMHApp.getRestClient().uploadOpeningAdvsInfo(clickAdvs, showAdvs, new Callback<EmptyDataResponse>() {
                    @Override
                    public void success(EmptyDataResponse result, Response response) {
                        handleClearResult(result, response);
                    }

                    // An upload failure leaves both stored strings untouched, so the same entries
                    // are sent again on the next call.
                    @Override
                    public void failure(RetrofitError error) {

                    }

                    public void handleClearResult(EmptyDataResponse result, Response response) {
                        // The uploaded records are removed only when the response carries no error
                        // message; records saved after the read are kept.
                        if (!RetrofitErrorUtil.hasErrorMessage(result)){
                            removeUploadedInfo("click_advs_opening_upload_info", clickAdvs);
                            removeUploadedInfo("show_advs_opening_upload_info", showAdvs);
                        }
                    }
                });
            }
        });
    }

    /**
     * 保存需要上传的数据，格式为 "id:时间"，多条以逗号分隔
     */
    private static void saveUploadInfo(String key, long value, long startTime, boolean upload) {
        // The stored value is a comma-separated list. For example, stored "12:1000" with value 34
        // and startTime 2000 becomes "12:1000,34:2000"; an empty store becomes just "34:2000".
        String uploadInfo = PreferencesStorageUtil.getString(key, "");
        uploadInfo = TextUtils.isEmpty(uploadInfo) ? uploadInfo : uploadInfo + ",";
        uploadInfo = uploadInfo + value + ":" + startTime;

        if (upload) {
            PreferencesStorageUtil.commitString(key, uploadInfo);
        } else {
            PreferencesStorageUtil.applyString(key, uploadInfo);
        }

    }

    static String getShowAdvsUploadInfo() {
        return PreferencesStorageUtil.getString("show_advs_opening_upload_info", "");
    }

    static String getClickAdvsUploadInfo() {
        return PreferencesStorageUtil.getString("click_advs_opening_upload_info", "");
    }

    /**
     * Unlike removeUploadedInfo, this empties both keys outright, including entries added after an
     * upload was read.
     */
    static void clearUploadInfo() {
        String emptyStr = "";
        PreferencesStorageUtil.commitString("click_advs_opening_upload_info", emptyStr);
        PreferencesStorageUtil.commitString("show_advs_opening_upload_info", emptyStr);
    }

    private static void removeUploadedInfo(String key, String uploaded) {
        String current = PreferencesStorageUtil.getString(key, "");
        // Strips the uploaded prefix only if the stored string still begins with it. For example,
        // uploaded "1:10" with current "1:10,2:20" leaves ",2:20", and the comma step reduces that
        // to "2:20". If the string no longer starts with the uploaded text, it is written back
        // unchanged.
        String rest = current.startsWith(uploaded) ? current.substring(uploaded.length()) : current;
        if (rest.startsWith(",")) {
            rest = rest.substring(1);
        }
        PreferencesStorageUtil.commitString(key, rest);
    }
}
