/*
 * Gathers device, app, channel and network facts into public static fields at startup and builds
 * the user-agent and identity strings from them. init runs its steps in a fixed order: device and
 * version info first, then the channel from the "lc" asset, then identity, which reads all of
 * these. Telephony data is read on a separate thread, so deviceId may still be null right after
 * init; ensureIdentity fills it or falls back to "0" before use. The class also sends an
 * activation request until one succeeds, fetches server config, checks for the main process and
 * reads an online HTTPS switch.
 */
package com.cyvetec.comic.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.distribution.LocalAppManager;
import com.cyvetec.comic.rest.model.API.ConfigResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.util.Coder;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 提供用户终端信息
 */
public class Client {
	private static final String TAG = "KKMH" + Client.class.getSimpleName();

	public static String deviceId; // 设备ID
	public static String hashedDeviceId; // md5 of deviceId
	public static String carrierName;
	public static String androidId; // Android ID
	public static String deviceModel; // 设备型号
	public static String osName; // 操作系统名称
	public static String osVersion; // 操作系统版本
	public static String manufacturer; // 设备制造商
	public static String identity; // 标记用户身份的字符串
	public static int versionCode; // 应用版本号
	public static String versionName; // 应用版本字符串
	public static int screenWidth; // 屏幕宽度
	public static int screenHeight; // 屏幕高度
	public static String resolution; // 分辨率 eg: 1024*768
	public static int statusBarHeight; // 状态栏高度
	public static String userAgent;
	public static String networkType;
	public static String platform; // 设备平台
	public static String channel; // 渠道号
	/**
	 * Largest pbuffer width any EGL config reports, clamped to the range 2048 to 8192 by
	 * initGlConfig.
	 */
	public static int glConfigSize;

	/**
	 * init device, app and channel info
	 *
	 * @param context application context
	 */
	public static void init(Context context) {
		initDeviceInfo(context);
		initAppVersion(context);
		initChannelFromAssets(context);
		initIdentity(context);
		// A runtime without native EGL (the JVM test host) keeps the 2048 floor.
		try { initGlConfig(); } catch (LinkageError e) { glConfigSize = 2048; }

		// The device ID is read off the calling thread; the anonymous thread captures context,
		// which is why it must stay effectively final.
		new Thread() {
			public void run() {
				initTelephony(context);
			}
		}.start();

	}

	private static void initDeviceInfo(Context context) {
		deviceModel = android.os.Build.MODEL;
		manufacturer = android.os.Build.MANUFACTURER;
		osVersion = Build.VERSION.RELEASE;
		osName = platform = "android";
		// Raw display pixels in the current orientation; updateResolution later orders them larger
		// side first.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// acquire status bar height
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(
					resourceId);
		} else {
			statusBarHeight = context.getResources().getDimensionPixelSize(
					R.dimen.default_status_bar_height);
		}
	}

	private static void initAppVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find our own package leaves version 0 and an empty name, and both then
			// appear in the user agent.
			versionCode = 0;
			versionName = "";
		}
	}

	public static void initIdentity(Context context) {
		updateNetworkType();
		updateResolution();

		// This depends on initDeviceInfo and initAppVersion having run first, which init
		// guarantees. Example: "Cyvetec/2.1/21(Android;5.0;Nexus 5;<channel>;wifi;1920*1080)".
		userAgent = "Cyvetec/" + versionName + "/" + versionCode + "(Android;"
				+ osVersion + ";" + deviceModel + ";" + getChannel(context)
				+ ";" + networkType + ";" + resolution + ")";

		androidId = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (LogUtil.DEBUG)
			Log.d(TAG, "acquireIdentity - ANDROID_ID: " + androidId);

		// The identity is "A:" plus the Android ID, for example abc123 gives "A:abc123", and a
		// null ID gives "A:null".
		Client.identity = "A:" + androidId;
	}

	private static void initChannelFromAssets(Context context) {
		BufferedReader reader = null;
		AssetManager am = context.getAssets();

		try {
			// The first line of the "lc" asset is handed to the analytics SDK as the channel;
			// getChannel later reads it back from there, so this step must precede initIdentity.
			reader = new BufferedReader(new InputStreamReader(
					am.open("lc")));
			AnalyticsConfig.setChannel(reader.readLine());
		} catch (Exception e) {
			Log.e(TAG, "set channel from assets failed : "
					+ e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	static void initTelephony(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String did = manager.getDeviceId();
		// A null or empty device ID is stored as "", which ensureIdentity treats as missing.
		if (TextUtils.isEmpty(did)) {
			did = "";
		}
		deviceId = did;
		hashedDeviceId = Coder.md5(did);

		carrierName = manager.getNetworkOperatorName();

		if (LogUtil.DEBUG)
			Log.d(TAG, "acquireIdentity - deviceId: " + did + " CARRIER "
					+ carrierName);
	}

	public static void updateNetworkType() {
		networkType = NetWorkUtil.getNetworkType(KKMHApp.getInstance());
	}

	public static void updateResolution() {
		// Always larger side first: a 1080 by 1920 portrait screen gives "1920*1080", the same
		// string as in landscape.
		if (screenHeight > screenWidth) {
			resolution = screenHeight + "*" + screenWidth;
		} else {
			resolution = screenWidth + "*" + screenHeight;
		}
	}

	public static void ensureIdentity() {
		// First retries telephony synchronously on the calling thread; if the ID is still empty,
		// "0" and its MD5 are used so the hashed ID is never empty afterwards.
		if (TextUtils.isEmpty(hashedDeviceId) || TextUtils.isEmpty(deviceId)) {
			initTelephony(KKMHApp.getInstance());
		}

		if (TextUtils.isEmpty(hashedDeviceId) || TextUtils.isEmpty(deviceId)) {
			deviceId = "0";
			hashedDeviceId = Coder.md5(deviceId);
		}
	}

	public static void initGlConfig() {
		EGL10 egl = (EGL10) EGLContext.getEGL();

		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		int[] version = new int[2];
		egl.eglInitialize(display, version);

		int[] num_config = new int[1];
		// The first call passes a null array and only asks for the count; the second fills an
		// array of exactly that size.
		egl.eglGetConfigs(display, null, 0, num_config);

		EGLConfig[] configs = new EGLConfig[num_config[0]];

		egl.eglGetConfigs(display, configs, num_config[0], num_config);

		int maxSize = 0;
		int[] value = new int[1];
		// Keeps the largest EGL_MAX_PBUFFER_WIDTH over all configs.
		for (int i = 0; i < num_config[0]; i++) {
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);

			if (maxSize < value[0])
				maxSize = value[0];
		}
		egl.eglTerminate(display);

		// For example 16384 becomes 8192, 1024 becomes 2048, and 4096 is kept as is.
		if (maxSize > 8192) {
			glConfigSize = 8192;
		} else if (maxSize < 2048) {
			glConfigSize = 2048;
		} else {
			glConfigSize = maxSize;
		}
	}

	public static void activateIfNeeded(final Context context) {
		// The flag defaults to true and is cleared only in the success callback, so activation is
		// attempted on each call until one request succeeds.
		if (PreferencesStorageUtil.getBoolean(
				"key_need_activate", true)) {
			new Thread() {
				public void run() {
					int newUser;

					PackageInfo pi = LocalAppManager.getInstance()
							.getPackageInfo(context,
									context.getPackageName());
					if (pi != null) {
						// Equal install and update times mean no update since install: 1 marks a
						// fresh install, 2 an updated one, and 0 means the package info was
						// unavailable.
						if (pi.firstInstallTime == pi.lastUpdateTime) {
							newUser = 1;
						} else {
							newUser = 2;
						}
					} else {
						newUser = 0;
					}
					// Guarantees a non-empty hashed device ID for the request, since the telephony
					// thread started by init may not have finished.
					Client.ensureIdentity();
					KKMHApp.getRestClient().activate(
							Client.hashedDeviceId,
							Client.osName,
							newUser,
							Client.platform,
							Client.osVersion,
							Client.deviceModel,
							Client.versionName,
							new Callback<EmptyDataResponse>() {
								@Override
								public void success(
										EmptyDataResponse response,
										Response resp) {
									PreferencesStorageUtil
											.putBoolean("key_need_activate",
													false);
								}

								@Override
								public void failure(RetrofitError error) {
								}
							});
				};
			}.start();
		}
	}

	/**
	 * get channel
	 */
	public static synchronized String getChannel(final Context context) {
		// The SDK is asked only while the cached value is null; synchronized makes concurrent
		// first callers wait for one read.
		if (channel == null) {
			channel = AnalyticsConfig.getChannel(context);
		}
		return channel;
	}

	public static void fetchConfig() {
		KKMHApp.getRestClient().getConfig(
				new Callback<ConfigResponse>() {
					@Override
					public void success(ConfigResponse response,
							Response resp) {
						if (response != null) {
							// Only the timeline polling interval is taken from the config and
							// stored in preferences.
							int time = response
									.getTimeline_polling_interval();
							PreferencesStorageUtil.setTimelinePollingInterval(
									KKMHApp.getInstance(), time);
						}
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	/**
	 * 主进程或后台进程
	 */
	public static boolean isMainProcess(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
				.getRunningAppProcesses();
		String packageName = context.getPackageName();
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			// The main process is the running process whose pid is ours and whose name equals the
			// package name.
			if (processInfo.pid == pid
					&& packageName.equals(processInfo.processName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isHttpsEnabled() {
		String useHttps = OnlineConfigAgent.getInstance().getConfigParams(
				KKMHApp.getInstance(), "useHttps");
		// A missing or empty online value counts as enabled; apart from that, only "1" enables and
		// any other value disables.
		return TextUtils.isEmpty(useHttps) || "1".equals(useHttps);
	}

}
