/*
 * Connects a WebView page to the native app in two ways: URL navigations passed to handleWebEvent,
 * and @JavascriptInterface methods the page calls directly. Opaque URLs become intents.
 * Hierarchical "kkaction" URLs are dispatched by host to actions such as opening detail screens,
 * login or logout, toasts, or returning version, session, feed or device data. Replies go through
 * sendDataToCallback, which posts to a main-looper handler that loads "javascript:name(data)" into
 * the WebView. App-status checks run on a worker HandlerThread started in the constructor, and
 * onDestroy tears that thread, the handlers and the WebView reference down.
 */
package com.cyvetec.comic.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.distribution.DistributionManager;
import com.cyvetec.comic.distribution.DownloadInfo;
import com.cyvetec.comic.distribution.LocalAppManager;
import com.cyvetec.comic.network.NetConstants;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UserUtil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WebEvent {
    private static final String TAG = "KKMH" + WebEvent.class.getSimpleName();

    /**
     * Only hierarchical URLs with this scheme reach the host dispatch in handleWebEvent; the hosts
     * below are compared case-sensitively, and an unknown host leaves the URL unhandled.
     */
    private static final String SCHEMA_KKMH = "kkaction";
    private static final String HOST_LOAD_COMIC_DETAIL = "loadComicDetail";
    private static final String HOST_LOAD_TOPIC_DETAIL = "loadTopicDetail";
    private static final String HOST_LOAD_TAOBAO = "loadPage";
    private static final String HOST_FINISH = "finish";
    private static final String HOST_GET_APP_VERSION = "getAppVersion";
    private static final String HOST_LOGIN = "login";
    private static final String HOST_LOGOUT = "logout";
    private static final String HOST_GET_LOGIN_INFO = "getLoginInfo";
    private static final String HOST_LOGIN_RESULT = "loginResult";
    private static final String HOST_GET_FEED_INFO = "getFeedInfo";
    private static final String HOST_SHOW_TOAST = "showToast";
    private static final String HOST_SYS_DEVICE_INFO = "getSysDeviceInfo";

    /**
     * These names serve as URL query parameters, as JSON keys in the page's requests and replies,
     * and, for PARAM_CALLBACK and PARAM_DATA, as the ContentValues keys that UIThreadHandler reads
     * back.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_CALLBACK = "callBack";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_APP_VERSION_CODE = "versionCode";
    public static final String PARAM_APP_VERSION_NAME = "versionName";
    public static final String PARAM_NEED_RELOGIN = "needRelogin";
    public static final String PARAM_GET_LOGIN_INFO = "loginInfo";
    /**
     * Shares the key "status" with PARAM_STATUS, so login replies and app-status items use the
     * same field name.
     */
    public static final String PARAM_LOGIN_RESULT = "status";
    /**
     * <h1>TOAST</h1>
     */
    public static final String PARAM_TEXT = "text";
    public static final String PARAM_TIME = "time";
    /**
     * </h1>需要返回到客户端获取状态的APP</h1>
     */
    public static final String PARAM_APPS = "apps";
    public static final String PARAM_APP_ID = "appId";

    public static final String PARAM_PACKAGE_NAME = "pName";
    /**
     * <h1>下载的任务</h1>
     */
    public static final String PARAM_TASK_ARRAY = "tasks";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_APP_HASH = "appHash";
    public static final String PARAM_NOTI_TITLE = "notiTitle";
    public static final String PARAM_URL = "url";
    public static final String PARAM_TOTAL_BYTES = "totalBytes";
    public static final String PARAM_CURRENT_BYTES = "currentBytes";
    public static final String PARAM_DATA = "data";

    /**
     * Login replies always go to this fixed page function, whatever callback the page supplied.
     */
    public static final String CALL_BACK_LOGIN_RESULT = "getLoginStatus";

    /**
     * <h1>Message</h1>
     */
    private static final int MSG_CHECK_APPS_STATUS = 0;

    /**
     * <h1>任务类型</h1>
     */
    private static final int TASK_TYPE_DOWNLOAD = 0;
    /**
     * Values of the "type" field in each executeTasks item; handleExecuteTask ignores any other
     * value.
     */
    private static final int TASK_TYPE_RESUME = 1;
    private static final int TASK_TYPE_PAUSE = 2;
    private static final int TASK_TYPE_INSTALL = 3;
    private static final int TASK_TYPE_OPEN = 4;
    private static final int TASK_TYPE_CANCEL = 5;
    /**
     * <h1>应用的统一状态</h1>
     */
    private static final int STATUS_APP_NORMAL = 0;
    /**
     * Codes written into each checkAppStatus item; STATUS_APP_NORMAL is what remains when the
     * package is not installed and no download status overrides it.
     */
    private static final int STATUS_APP_DOWNLOADING = 1;
    private static final int STATUS_APP_PAUSED = 2;
    private static final int STATUS_APP_DOWNLOADED = 3;
    private static final int STATUS_APP_INSTALLED = 4;
    private static final int STATUS_APP_UPDATABLE = 5;
    private static final int STATUS_APP_WAIT = 6;

    /**
     * Used to start activities; finishCurrentPage acts only when this is an Activity, and
     * setNeedShare only when it is a WebViewActivity.
     */
    Context mContext;
    /**
     * Set to null by onDestroy; every later callback delivery checks it and is dropped.
     */
    private WebView mWebView;
    /**
     * Stored by setTriggerPage and passed into the download details when a download task is
     * queued.
     */
    private String mTriggerPage;

    /**
     * <h1>task仅允许注册一次</h1>
     */
    String mTaskCallback;
    /**
     * One listener per instance. registerTaskListener adds it on the first non-empty callback
     * name, and onDestroy removes it.
     */
    private DistributionManager.TaskListener mTaskListener = new WebEventTaskListener(this);

    /**
     * <h1>handler运行线程</h1>
     */
    private HandlerThread mWorkerThread;
    /**
     * <h1>handler</h1>
     */
    private WebEventHandler mWebEventHandler;
    /**
     * Bound to the main looper because the WebView is loaded from here, while JS-interface calls
     * and status checks arrive on other threads.
     */
    private UIThreadHandler mUIThreadHandler;

    /**
     * May be null; getFeedInfo copies every entry into its reply and sends "{}" when this holds
     * nothing.
     */
    private ContentValues mActionData;

    /**
     * <h1>不能在handle中直接执行，</h1>
     */
    @Instrumented
    private class UIThreadHandler extends Handler {

        UIThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is always the ContentValues built in sendDataToCallback; the literal keys
            // "callBack" and "data" equal PARAM_CALLBACK and PARAM_DATA.
            ContentValues values = (ContentValues) msg.obj;
            String callBack = values.getAsString("callBack");
            // Names that are not dotted identifiers are dropped here, so only a name like
            // "app.onResult" is ever placed in front of the parenthesis.
            if (isCallbackName(callBack)) {
                String data = values.getAsString("data");
                String resultString;
                if (TextUtils.isEmpty(data)) {
                    // Null or empty data calls the page function with no arguments.
                    resultString = "javascript:" + callBack + "()";
                } else {
                    // quote the data so that it reaches the page as an intact JS string literal
                    resultString = "javascript:" + callBack + "(" + JSONObject.quote(data) + ")";
                }
                // Example: callBack "app.onVer" with data {"versionCode":5} gives
                // javascript:app.onVer("{\"versionCode\":5}"), so the page receives a string it
                // must parse itself.
                LogUtil.debug(TAG, "will callback : " + resultString);
                // After onDestroy the WebView is null and the reply is silently discarded.
                if (mWebView != null) {
                    if (!(mWebView instanceof WebView)) {
                        mWebView.loadUrl(resultString);
                    } else {
                        WebviewInstrumentation.loadUrl(mWebView, resultString);
                    }
                }
            }
        }
    }

    private class WebEventHandler extends Handler {

        public WebEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_CHECK_APPS_STATUS is the only message this handler acts on; any other what value
            // is ignored.
            switch (msg.what) {
                case MSG_CHECK_APPS_STATUS:
                    handleAppStatusMessage(msg);
                    break;
                default:
                    break;
            }
        }

        private void handleAppStatusMessage(Message msg) {
            // The raw string from checkAppStatus, expected as {"apps":[...],"callBack":"name"}; a
            // missing key throws and the whole request is dropped with no reply.
            String jsonString = (String) msg.obj;
            JSONArray jsonObjects;
            String callBack;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                jsonObjects = jsonObject.getJSONArray(PARAM_APPS);
                callBack = jsonObject.getString(PARAM_CALLBACK);
            } catch (JSONException e) {
                Log.e(TAG, "[checkAppStatus] : input json error : " + e);
                return;
            }
            // An empty app list also ends the request here, so the page gets no callback at all.
            if (TextUtils.isEmpty(callBack)//
                    || jsonObjects == null //
                    || jsonObjects.length() == 0) {
                Log.e(TAG, "[checkAppStatus] : invalid input");
                return;
            }

            JSONArray result = new JSONArray();
            JSONObject itemJson = null;
            // Each item needs appId, pName and versionCode. An item that fails to parse is logged
            // and left out, and the remaining items are still reported.
            for (int i = 0; i < jsonObjects.length(); i++) {
                try {
                    itemJson = jsonObjects.getJSONObject(i);
                    if (itemJson == null) {
                        Log.e(TAG, "[checkAppStatus] : json at index " + i + " is null");
                        continue;
                    }
                    int appId = itemJson.getInt(PARAM_APP_ID);
                    String packageName = itemJson.getString(PARAM_PACKAGE_NAME);
                    int appVersionCode = itemJson.getInt(PARAM_APP_VERSION_CODE);

                    int status;

                    // The installed state sets the base status: not installed gives NORMAL,
                    // installed but older than versionCode gives UPDATABLE, and otherwise
                    // INSTALLED.
                    PackageInfo packageInfo = LocalAppManager.getInstance().getPackageInfo(
                            mContext, packageName);
                    if (packageInfo == null) {
                        // 包不存在
                        status = STATUS_APP_NORMAL;
                    } else {
                        // 应用已安装
                        if (LocalAppManager.getInstance().isUpdatable(packageInfo,
                                appVersionCode)) {
                            status = STATUS_APP_UPDATABLE;
                        } else {
                            status = STATUS_APP_INSTALLED;
                        }
                    }

                    // 返回下载任务状态
                    switch (DownloadInfo.getStatusByAppId(appId)) {
                        // A known download status overrides the installed state. For example, an
                        // installed app whose download reports 1 is sent as STATUS_APP_PAUSED (2);
                        // any other value keeps the status from the package check.
                        case 0:
                            status = STATUS_APP_DOWNLOADING;
                            break;
                        case 1:
                            status = STATUS_APP_PAUSED;
                            break;
                        case 2:
                            status = STATUS_APP_DOWNLOADED;
                            break;
                        case 3:
                            status = STATUS_APP_WAIT;
                            break;
                        default:
                            break;
                    }

                    // The page's own item object is updated in place, so each reply item echoes
                    // the request fields plus "status". For example,
                    // {"appId":7,"pName":"a.b","versionCode":3}, not installed and with no
                    // download, comes back with "status":0.
                    itemJson.put(PARAM_STATUS, status);
                    result.put(itemJson);
                } catch (JSONException e) {
                    Log.e(TAG, "[checkAppStatus] : update package info failed : " + e.toString()
                            + ", for : " + itemJson);
                }
            }
            // This code runs on the worker thread, so the reply goes through the UI handler rather
            // than touching the WebView here.
            sendDataToCallback(callBack, result.toString());
        }

    }

    /**
     * Accepts only dot-separated Java identifiers such as "window.app.cb". The split limit of -1
     * keeps empty pieces, so "a.", ".a" and "a..b" are rejected, and identifier-ignorable
     * characters are rejected too.
     */
    private static boolean isCallbackName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String part : name.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each instance starts its own worker thread here, and it runs until onDestroy; onDestroy does
     * not recreate it, so an instance cannot be reused after destruction.
     */
    public WebEvent(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;

        mWorkerThread = new HandlerThread("WebEventWorkerThread");
        mWorkerThread.start();
        // HandlerThread.getLooper blocks until the thread has prepared its looper, so the handler
        // is always bound to a live looper.
        mWebEventHandler = new WebEventHandler(mWorkerThread.getLooper());
        mUIThreadHandler = new UIThreadHandler(Looper.getMainLooper());
    }

    public void setActionData(ContentValues contentValues) {
        mActionData = contentValues;
    }

    public void setTriggerPage(String triggerPage) {
        mTriggerPage = triggerPage;
    }

    /**
     * Returns true when the URL was consumed. For opaque URLs that means parsing into an intent
     * succeeded, even if no activity could start. For "kkaction" URLs it means one of the known
     * hosts matched. Every other URL returns false.
     */
    public boolean handleWebEvent(String url) {
        boolean handled = false;
        if (!TextUtils.isEmpty(url)) {
            LogUtil.debug("url " + url);
            Uri uri = Uri.parse(url);
            if (uri.isOpaque()) {
                Intent intent = parseUrlIntoIntent(url);
                if (intent != null) {
                    // Together with the component and selector cleared in parseUrlIntoIntent, this
                    // limits the target to activities that accept browsable links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "no activity for intent : " + e.toString());
                    }
                    // Counted as handled even when ActivityNotFoundException was caught, so the
                    // URL is not passed on.
                    handled = true;
                }

            } else {
                if (TextUtils.equals(uri.getScheme(), SCHEMA_KKMH)) {
                    String host = uri.getHost();
                    if (TextUtils.equals(HOST_LOAD_TAOBAO, host)) {
                        tryParseAndInvokeTaobao(uri);
                        handled = true;
                    } else if (TextUtils.equals(HOST_FINISH, host)) {
                        finishCurrentPage();
                        handled = true;
                    } else if (TextUtils.equals(HOST_LOAD_COMIC_DETAIL, host)) {
                        loadComicDetail(uri);
                        handled = true;
                    } else if (TextUtils.equals(HOST_LOAD_TOPIC_DETAIL, host)) {
                        loadTopicDetail(uri);
                        handled = true;
                    } else if (TextUtils.equals(HOST_GET_APP_VERSION, host)) {
                        getAppVersion(uri);
                        handled = true;
                    } else if (TextUtils.equals(HOST_LOGIN, host)) {
                        login();
                        handled = true;
                    } else if (TextUtils.equals(HOST_LOGOUT, host)) {
                        logout(uri);
                        handled = true;
                    } else if (TextUtils.equals(HOST_GET_LOGIN_INFO, host)) {
                        getLoginInfo(uri);
                        handled = true;
                    } else if (TextUtils.equals(HOST_LOGIN_RESULT, host)) {
                        loginResult();
                        handled = true;
                    } else if (TextUtils.equals(HOST_GET_FEED_INFO, host)) {
                        getFeedInfo(uri);
                        handled = true;
                    } else if (TextUtils.equals(HOST_SHOW_TOAST, host)) {
                        showToast(uri);
                        handled = true;
                    } else if (TextUtils.equals(HOST_SYS_DEVICE_INFO, host)) {
                        getSysDeviceInfo(uri);
                        handled = true;
                    }
                }

            }
        }

        return handled;
    }

    public void onResume() {
        // do nothing
    }

    public void onPause() {
        // do nothing
    }

    /**
     * Call this last. Removing the listener stops task updates, quitting the looper drops pending
     * status checks, and clearing the handlers turns later checkAppStatus, setNeedShare and
     * sendDataToCallback calls into no-ops.
     */
    public void onDestroy() {
        DistributionManager.getInstance().removeTaskListener(mTaskListener);
        if (mWorkerThread != null && mWorkerThread.getLooper() != null) {
            mWorkerThread.getLooper().quit();
        }
        mWebEventHandler = null;
        mUIThreadHandler = null;
        mWebView = null;
    }

    private void tryParseAndInvokeTaobao(Uri uri) {
        String appUri;
        String webUri;
        // Both appUri and webUri must be present; otherwise nothing happens, although
        // handleWebEvent still reports the URL as handled.
        if (uri.getQueryParameter("appUri") == null || uri.getQueryParameter("webUri") == null) {
            return;
        }
        try {
            appUri = URLDecoder.decode(uri.getQueryParameter("appUri"), "UTF-8");
            webUri = URLDecoder.decode(uri.getQueryParameter("webUri"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
            return;
        }
        // If the fixed package is installed, appUri is parsed as an intent URI with its explicit
        // component and selector removed. Otherwise webUri is loaded into the current WebView
        // instead.
        if (LocalAppManager.getInstance().getPackageInfo(mContext, "com.taobao.taobao") != null) {
            try {
                Intent intent = Intent.parseUri(appUri, Intent.URI_INTENT_SCHEME);
                intent.setComponent(null);
                intent.setSelector(null);
                mContext.startActivity(intent);
            } catch (URISyntaxException e) {
                Log.e(TAG, e.toString());
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            if (!(mWebView instanceof WebView)) {
                mWebView.loadUrl(webUri);
            } else {
                WebviewInstrumentation.loadUrl(mWebView, webUri);
            }
        }
    }

    private void finishCurrentPage() {
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * A missing id reaches Long.parseLong as null and throws NumberFormatException, so a missing
     * or non-numeric id is ignored silently; the title may be null.
     */
    private void loadComicDetail(Uri uri) {
        long id;
        try {
            id = Long.parseLong(uri.getQueryParameter(PARAM_ID));
        } catch (NumberFormatException e) {
            return;
        }
        String title = uri.getQueryParameter(PARAM_TITLE);
        CommonUtil.openComicDetail(mContext, id, title);
    }

    private void loadTopicDetail(Uri uri) {
        long id;
        try {
            id = Long.parseLong(uri.getQueryParameter(PARAM_ID));
        } catch (NumberFormatException e) {
            return;
        }
        CommonUtil.openTopicDetail(mContext, id);
    }

    /**
     * Replies {"versionCode":...,"versionName":...}; a missing callBack ends up rejected by
     * isCallbackName in the UI handler.
     */
    private void getAppVersion(Uri uri) {
        String callBack = uri.getQueryParameter(PARAM_CALLBACK);
        JSONObject result = new JSONObject();
        try {
            result.put(PARAM_APP_VERSION_CODE, Client.versionCode);
            result.put(PARAM_APP_VERSION_NAME, Client.versionName);
        } catch (JSONException e) {
            Log.e(TAG, "[getAppVersion] failed : " + e.toString());
            return;
        }

        sendDataToCallback(callBack, result.toString());
    }

    /**
     * Starts the login flow only when the user is logged out; the page gets no reply either way.
     */
    private void login() {
        if (!UserUtil.isLoggedIn(mContext)) {
            CommonUtil.startLoginIfNeeded(mContext);
        }
    }

    private void logout(Uri uri) {
        KKAccountManager.getInstance().logout(mContext);
        // Uri.getBooleanQueryParameter treats "false" or "0" as false and any other present value
        // as true; an absent parameter gives false.
        boolean needReLogin = uri.getBooleanQueryParameter(PARAM_NEED_RELOGIN, false);
        if (needReLogin) {
            CommonUtil.startLoginIfNeeded(mContext);
        }
    }

    private void getLoginInfo(Uri uri) {
        // The session goes only to pages of the app's own host.
        String page = mWebView == null ? null : mWebView.getUrl();
        // Hosts are compared exactly, so a subdomain of the API host counts as different. In that
        // case, or when the current URL is null, no callback is sent at all.
        if (page == null || !TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(NetConstants.getApiHost()).getHost())) {
            return;
        }
        String callBack = uri.getQueryParameter(PARAM_CALLBACK);
        JSONObject result = new JSONObject();
        try {
            // The reply is {"loginInfo": cookie}, taken from the account manager for this context.
            result.put(PARAM_GET_LOGIN_INFO, KKAccountManager.getInstance().getCookie(mContext));
        } catch (JSONException e) {
            Log.e(TAG, "[getLoginInfo] failed : " + e.toString());
            return;
        }

        sendDataToCallback(callBack, result.toString());
    }

    /**
     * When logged in, replies {"status":"1"} to getLoginStatus at once. Otherwise it only opens
     * login and sends nothing now; sendLoginResultCallBack can report the outcome later.
     */
    private void loginResult() {
        if (UserUtil.isLoggedIn(mContext)) {
            JSONObject result = new JSONObject();
            try {
                result.put(PARAM_LOGIN_RESULT, "1");
            } catch (JSONException e) {
                Log.e(TAG, "[loginResult] failed : " + e.toString());
                return;
            }

            sendDataToCallback(CALL_BACK_LOGIN_RESULT, result.toString());
        } else {
            CommonUtil.startLoginIfNeeded(mContext);
        }
    }

    public void sendLoginResultCallBack() {
        // Unlike loginResult, this always replies, with "1" or "0".
        String loginStatus = UserUtil.isLoggedIn(mContext) ? "1" : "0";
        JSONObject result = new JSONObject();
        try {
            result.put(PARAM_LOGIN_RESULT, loginStatus);
        } catch (JSONException e) {
            Log.e(TAG, "[sendLoginResultCallBack] failed : " + e.toString());
            return;
        }

        sendDataToCallback(CALL_BACK_LOGIN_RESULT, result.toString());
    }

    /**
     * Returns null for an empty or unparsable URL. Clearing the component and selector stops the
     * URL from naming a specific activity, so resolution relies on action, data and categories.
     */
    private Intent parseUrlIntoIntent(String url) {
        Intent intent = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException e) {
                Log.e(TAG, "parse intent failed : " + e.toString());
            }
        }

        return intent;
    }

    private void getFeedInfo(Uri uri) {
        String callBack = uri.getQueryParameter(PARAM_CALLBACK);
        JSONObject result = new JSONObject();
        try {
            // Values are put as objects under their ContentValues keys; with no data the page
            // still receives "{}".
            if (mActionData != null && mActionData.size() > 0) {
                for (String key : mActionData.keySet()) {
                    result.put(key, mActionData.get(key));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getFeedInfo] failed : " + e.toString());
            return;
        }

        sendDataToCallback(callBack, result.toString());
    }

    private void showToast(Uri uri) {
        String text = uri.getQueryParameter(PARAM_TEXT);
        String time = uri.getQueryParameter(PARAM_TIME);
        // Only time "1" gives a long toast; any other value, or none, gives a short one.
        Toast.makeText(mContext, "" + text, "1".equals(time) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    private void getSysDeviceInfo(Uri uri) {
        String callBack = uri.getQueryParameter(PARAM_CALLBACK);
        JSONObject result = new JSONObject();
        try {
            /** <h1>用户唯一标识</h1> */
            result.put("IMEI", Client.deviceId);
            result.put("muid", Client.hashedDeviceId);
            // idfa is always an empty string, and IMEI and device_id both carry Client.deviceId.
            result.put("idfa", "");
            /** <h1>设备</h1> */
            result.put("device_id", Client.deviceId);
            /** <h1>用户登录后的用户ID</h1> */
            long userId = UserUtil.getUserId();
            // A negative user id is reported as 0, so the page never sees a value below zero.
            result.put("user_id", userId < 0 ? 0 : userId);
            /** <h1>客户端版本号</h1> */
            result.put("app_version", Client.versionCode);
            /** <h1>客户端SDK版本号</h1> */
            result.put("lib_version", "1.6.6");
            /** <h1>设备制造商名字</h1> */
            result.put("manufacturer", Client.manufacturer);
            /** <h1>设备型号名称</h1> */
            result.put("model", Client.deviceModel);
            /** <h1>操作系统</h1> */
            result.put("os", "Android");
            /** <h1>操作系统版本号</h1> */
            result.put("os_version", Client.osVersion);
            /** <h1>屏幕高度</h1> */
            result.put("screen_height", Client.screenHeight);
            /** <h1>屏幕宽度</h1> */
            result.put("screen_width", Client.screenWidth);
            /** <h1>是否连接到 WIFI</h1> */
            result.put("wifi", "WIFI".equals(Client.networkType));
            /** <h1>运营商</h1> */
            result.put("carrier", Client.carrierName);
            /** <h1>联网类型</h1> */
            result.put("network_type", Client.networkType);
        } catch (JSONException e) {
            Log.e(TAG, "[getSysDeviceInfo] failed : " + e.toString());
            return;
        }

        sendDataToCallback(callBack, result.toString());
    }

    @JavascriptInterface
    public void checkAppStatus(String jsonString) {
        // WebView calls interface methods off the main thread; this method only hands the raw
        // string to the worker, where parsing and the reply happen.
        if (TextUtils.isEmpty(jsonString)) {
            Log.i(TAG, "[checkAppStatus] failed with empty jsonString : " + jsonString);
            return;
        }

        // Null after onDestroy, in which case the request is ignored.
        if (mWebEventHandler != null) {
            mWebEventHandler.obtainMessage(MSG_CHECK_APPS_STATUS, jsonString).sendToTarget();
        }
    }

    @JavascriptInterface
    public void registerTaskListener(String jsonString) {
        // Expects {"callBack":"name"}; a missing key is logged and nothing changes.
        if (TextUtils.isEmpty(jsonString)) {
            Log.i(TAG, "[registerTaskListener] failed with empty jsonString : " + jsonString);
            return;
        }

        String callBack;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            callBack = jsonObject.getString(PARAM_CALLBACK);
            if (TextUtils.isEmpty(callBack)) {
                return;
            }
            // Later registrations only replace the name in mTaskCallback. The listener is added
            // only when no name was stored before, so it is never registered twice.
            String currentCallBack = mTaskCallback;
            mTaskCallback = callBack;
            if (TextUtils.isEmpty(currentCallBack)) {
                // task仅允许注册一次
                DistributionManager.getInstance().addTaskListener(mTaskListener);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[registerTaskListener] : input json error : " + e);
            return;
        }
    }

    @JavascriptInterface
    public void executeTasks(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            Log.i(TAG, "[executeTasks] failed with empty jsonString : " + jsonString);
            return;
        }

        // Expects {"tasks":[...]}; an empty array does nothing.
        JSONArray jsonArray;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonArray = jsonObject.getJSONArray(PARAM_TASK_ARRAY);
        } catch (JSONException e) {
            Log.e(TAG, "[executeTasks] : input json error : " + e);
            return;
        }

        if (jsonArray == null || jsonArray.length() <= 0) {
            // no task to execute
            return;
        }

        // Tasks run in array order and independently; a malformed task is logged and the loop goes
        // on to the next one.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                handleExecuteTask(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                Log.e(TAG, "[executeTasks] : handleExecuteTask error : " + e);
            }
        }
    }

    /**
     * @param taskJson 每个元素格式遵循此约定：<br>
     *            类型 {@link #PARAM_TYPE} <br>
     *            APP ID: {@link #PARAM_APP_ID} <br>
     *            包名 : {@link #PARAM_PACKAGE_NAME}, <br>
     *            apkCheckCode :
     *            {@link #PARAM_APP_HASH}, <br>
     *            下载title : {@link #PARAM_NOTI_TITLE}, <br>
     *            地址 : {@link #PARAM_URL}, <br>
     *            <strong>预留字段 : {@link #PARAM_STATUS}</strong>;<br>
     *            需要注意的是，除类型和状态一外，其他参数必须传入。类型使用此类开始定义的常量值
     * @throws JSONException
     */
    private void handleExecuteTask(JSONObject taskJson) throws JSONException {
        // Every key except status is read with getInt or getString, so a missing one, even the
        // unused notiTitle, throws and skips the whole task.
        int type = taskJson.getInt(PARAM_TYPE);
        int appId = taskJson.getInt(PARAM_APP_ID);
        String packageName = taskJson.getString(PARAM_PACKAGE_NAME);
        String md5CheckCode = taskJson.getString(PARAM_APP_HASH);
        @SuppressWarnings("unused")
        String title = taskJson.getString(PARAM_NOTI_TITLE);
        String url = taskJson.getString(PARAM_URL);

        // appId must be positive and the package name and URL non-empty; an empty hash is not
        // rejected here.
        if (appId <= 0//
                || TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(url)) {
            Log.e(TAG, "[executeTasks] : invalid parameters");
            return;
        }

        // Only DOWNLOAD uses the URL, hash and trigger page, and OPEN uses the package name; the
        // other types act by appId alone.
        switch (type) {
            case TASK_TYPE_DOWNLOAD: {
                // getOrCreate reuses any existing record for this appId, and its current path is
                // passed back into setDetails unchanged.
                DownloadInfo downloadInfo = DownloadInfo.getOrCreate(appId);
                downloadInfo.setDetails(packageName, url, downloadInfo.getPath(), md5CheckCode,
                        mTriggerPage);

                DistributionManager.getInstance().enqueueDownload(downloadInfo);
            }
                break;
            case TASK_TYPE_RESUME:
                DistributionManager.getInstance().resumeDownloadById(appId);
                break;
            case TASK_TYPE_PAUSE:
                DistributionManager.getInstance().pauseDownload(appId);
                break;
            case TASK_TYPE_INSTALL:
                DistributionManager.getInstance().checkAndInstallById(appId);
                break;
            case TASK_TYPE_OPEN:
                DistributionManager.getInstance().launchApp(mContext, packageName);
                break;
            case TASK_TYPE_CANCEL:
                DistributionManager.getInstance().cancelDownload(appId);
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public String getMuid() {
        // Returned to the page synchronously as the call's return value, unlike the callback-based
        // replies.
        return Client.hashedDeviceId;
    }

    @JavascriptInterface
    public void setNeedShare(boolean needShare) {
        // The change is posted to the main thread, and it is ignored unless the context is a
        // WebViewActivity and onDestroy has not run.
        if (mUIThreadHandler != null && mContext instanceof WebViewActivity) {
            mUIThreadHandler.post(new NeedShareRunnable(this,needShare));
        }
    }

    @JavascriptInterface
    public void copy(String text) {
        // Uses the application's clipboard service, with the fixed label "text".
        ClipboardManager clipboard = (ClipboardManager) KKMHApp.getInstance()
                .getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    @JavascriptInterface
    public int downloadFile(String url) {
        int result = 0;
        String fileType = FileUtil.getFileExtension(url);
        // Returns 1 only when the extension is exactly "apk", after starting a VIEW intent for the
        // URL; otherwise it returns 0 and does nothing. NEW_TASK lets the start work from a
        // non-Activity context.
        if ("apk".equals(fileType)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            result = 1;
        }
        return result;
    }

    /**
     * send to UI thread
     *
     * @param callBack 必须不为空
     * @param data 可为空
     */
    final void sendDataToCallback(final String callBack, final String data) {
        // After onDestroy the handler is null and the reply is dropped. The keys written here are
        // the ones UIThreadHandler reads back, where the callback name is validated before use.
        if (mUIThreadHandler != null) {
            Message msg = mUIThreadHandler.obtainMessage();
            ContentValues values = new ContentValues();
            values.put(PARAM_CALLBACK, callBack);
            values.put(PARAM_DATA, data);
            msg.obj = values;
            mUIThreadHandler.sendMessage(msg);
        }
    }

}
