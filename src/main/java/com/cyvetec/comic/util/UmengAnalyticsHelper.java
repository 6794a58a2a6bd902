/*
 * Sends analytics events to Umeng's MobclickAgent. Download, web-load and exposure events are also
 * reported to the app's own REST endpoint with a numeric action code. trackNetworkTime reports
 * request durations but rate-limits itself: lastTrackTime and trackCount are loaded from
 * preferences when the class loads and written back on each change, so at most 10 reports per
 * 24-hour window survive restarts. The REST callbacks ignore both success and failure.
 */
package com.cyvetec.comic.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.distribution.DownloadInfo;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NetAcceleratorManager;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.Banner;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UmengAnalyticsHelper {
	private static final String tag = "KKMH" + UmengAnalyticsHelper.class.getSimpleName();
	
	/**
	 * Fixed parameter map attached to every network-time event.
	 */
	private final static HashMap<String, String> eventParams = new HashMap<String, String>();
	static
	{
		eventParams.put("type", "attention_feed_page_connect");
	}

	/**
	 * Start of the current 24-hour window, restored from preferences so the window persists across
	 * restarts.
	 */
	private static long lastTrackTime = PreferencesStorageUtil.getLong("key_last_tack_time");
	/**
	 * Number of timings sent in the current window. It is stored as a long and cast back to int.
	 */
	private static int trackCount = (int) PreferencesStorageUtil.getLong("key_last_tack_count");

	public static void trackNetworkTime(Context context, long startTime, boolean isSuccess, RetrofitError error)
	{
		// Offline calls are dropped before the window check, so they neither open a new window nor
		// add to the count.
		if(!NetWorkUtil.isNetworkAvailable(KKMHApp.getInstance())) {
			LogUtil.debug(tag, "won't track time : network not available");
			return;
		}

		// The window is still open when lastTrackTime is set, not in the future and at most
		// 86400000 ms (24 h) old. Counts 0 to 9 allow a report, so after 10 reports nothing is
		// sent until 24 h after lastTrackTime. A first run (0) or a clock set earlier than
		// lastTrackTime opens a new window starting now, with the count reset to 0.
		if(lastTrackTime > 0 && System.currentTimeMillis() >= lastTrackTime && System.currentTimeMillis() - lastTrackTime <= 86400000) {
			if(trackCount < 10) {
				if(LogUtil.DEBUG) {
					Log.i(tag, "day not changes and track count is no more than 10, need track");
				}
			} else {
				if(LogUtil.DEBUG) {
					Log.i(tag, "day not changes and track count is more than 10, don't track");
				}
				return ;
			}
		} else {
			if(LogUtil.DEBUG) {
				Log.i(tag, "day changes, need track");
			}
			lastTrackTime = System.currentTimeMillis();
			PreferencesStorageUtil.putLong("key_last_tack_time", lastTrackTime);
			trackCount = 0;
			PreferencesStorageUtil.putLong("key_last_tack_count", trackCount);
		}

		int trackTime;
		// Success measures milliseconds since startTime. A failure is recorded as 100000 whatever
		// the status.
		if(isSuccess) {
			trackTime = (int) (System.currentTimeMillis() - startTime);
		} else {
			Response response = error.getResponse();
			if(response != null && response.getStatus() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				trackTime = 100000;
			} else {
				trackTime = 100000;
			}
		}

		// Durations above 100000 ms are dropped without counting; failures, at exactly 100000,
		// still pass.
		if(trackTime > 100000) {
			return;
		}

		String trackTimeId;
		// Chooses the event id: NetNormalTime unless the accelerator is active with type 1 or 2;
		// any other type also falls back to NetNormalTime.
		if(!NetAcceleratorManager.getInstance().isAccelerating()) {
			trackTimeId = "NetNormalTime";
		} else {
			switch (NetAcceleratorManager.getInstance().getAcceleratorType()) {
				case 1:
					trackTimeId = "NetMaaTime";
					break;
				case 2:
					trackTimeId = "NetMcaTime";
					break;
				default:
					trackTimeId = "NetNormalTime";
					break;
			}
		}

		if(LogUtil.DEBUG) {
			Log.i(tag, "will track : id = " + trackTimeId + ", time = " + trackTime);
		}
		MobclickAgent.onEventValue(context, trackTimeId, eventParams, trackTime);

		// The count is raised and persisted only after a report has actually been sent.
		trackCount++;
		PreferencesStorageUtil.putLong("key_last_tack_count", trackCount);
	}

	public static void trackDownloadEvent(String event, DownloadInfo info)
	{
		if(info != null) {
			// 友盟统计之基础统计
			Map<String, String> map = new HashMap<String, String>();
			// The Umeng event and the REST report both carry the app id and the package name.
			map.put("appId", "" + info.getAppId());
			map.put("pName", info.getPackageName());
			MobclickAgent.onEvent(KKMHApp.getInstance(), event, map);

			// 下载点击埋点
			int action = -1;
			// Maps the four event names to actions 2 to 5; any other name keeps -1 and is still
			// reported.
			if (TextUtils.equals("distribution_download", event)) {
				action = 2;
			}
			else if (TextUtils.equals("distribution_download_complete", event)) {
				action = 3;
			}
			else if (TextUtils.equals("distribution_install_start", event)) {
				action = 4;
			}
			else if (TextUtils.equals("distribution_installed", event)) {
				action = 5;
			}

			// The callback does nothing on either outcome, so a failed report goes unnoticed.
			KKMHApp.getRestClient().reportEvent(action, "android", Client.hashedDeviceId, info.getAppId(), info.getPackageName(), new Callback<EmptyDataResponse>() {
				@Override
				public void success(EmptyDataResponse decryptedDataResponse, Response response) {
					handleResponse(decryptedDataResponse, response);
				}

				protected void handleResponse(EmptyDataResponse decryptedDataResponse, Response response) {
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		}
	}

	/**
	 * 统计Web页面是否Loaded成功
	 */
	public static void trackWebViewLoaded(String url) {
		// Empty URLs are not tracked. The REST report uses action 1, with the URL where download
		// reports pass the app id and null in place of the package name.
		if (!TextUtils.isEmpty(url)) {
			// 友盟统计之基础统计
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			MobclickAgent.onEvent(KKMHApp.getInstance(), "webview_loaded", map);
			// 埋点
			KKMHApp.getRestClient().reportEvent(1, "android", Client.hashedDeviceId, url, null, new Callback<EmptyDataResponse>() {
				@Override
				public void success(EmptyDataResponse decryptedDataResponse, Response response) {
					handleResponse(decryptedDataResponse, response);
				}

				protected void handleResponse(EmptyDataResponse decryptedDataResponse, Response response) {
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		}
	}

	public static void trackBannerExposure(String event, Banner banner)
	{
		if(banner != null) {
			// Tracks the banner's target web URL; an empty URL results in nothing because of the
			// check in trackWebExposure.
			trackWebExposure(event, banner.getTarget_web_url());
		}
	}
	public static void trackWebExposure(String event, String url)
	{
		// Both event and URL must be non-empty. The REST report uses action 0 and passes the event
		// name where download reports pass the package name.
		if(!TextUtils.isEmpty(event) && !TextUtils.isEmpty(url)) {
			// 友盟统计之基础统计
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			MobclickAgent.onEvent(KKMHApp.getInstance(), event, map);

			LogUtil.debug(tag, "will track web exposure : event = " + event + ", url = " + url);
			// 埋点
			KKMHApp.getRestClient().reportEvent(0, "android", Client.hashedDeviceId, url, event, new Callback<EmptyDataResponse>() {
				@Override
				public void success(EmptyDataResponse decryptedDataResponse, Response response) {
					handleResponse(decryptedDataResponse, response);
				}

				protected void handleResponse(EmptyDataResponse decryptedDataResponse, Response response) {
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		}
	}
}
