/*
 * Parses push payloads and acts on them by message type. The JSON holds a banner_info string that
 * is parsed a second time into a KKPushMessage. handleSilentMessage restarts the polling service
 * for type 7, limited to once per 10 seconds through the shared lastHandleTime.
 * dispatchClickAction maps types to screens, and for type 5 tries an external app URI before
 * falling back to a web view. Every screen is started with FLAG_ACTIVITY_NEW_TASK and the
 * intent_from_push extra, which KKPushUtil.openFromPush reads.
 */
package com.cyvetec.comic.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.distribution.LocalAppManager;
import com.cyvetec.comic.push.entity.KKPushMessage;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.MsgActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.ServiceUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {
    // 上次处理静默消息的时间
    public static long lastHandleTime = 0L;

    public static KKPushMessage parseMessage(String json) {
        KKPushMessage message = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // A JSONException is swallowed, and the method returns null.
                message = parseMessageFromJson(new JSONObject(json));
            } catch (JSONException e) {
            }
        }

        return message;
    }

    public static KKPushMessage parseMessageFromJson(JSONObject jsonObj) {
        // A missing or JSON-null banner_info gives null.
        if (jsonObj == null || jsonObj.isNull("banner_info")) {
            return null;
        }

        KKPushMessage pushMessage = null;
        try {
            // banner_info is itself a JSON string. If it is not a valid object, the catch turns
            // the whole result into null.
            String bannerInfo = jsonObj.getString("banner_info");
            JSONObject bannerInfoObj = new JSONObject(bannerInfo);
            // Each field is set only when its key is present and not null, so missing keys keep
            // KKPushMessage's defaults. A value of the wrong type, such as a non-numeric type,
            // throws and discards the whole message.
            pushMessage = new KKPushMessage();
            if (!bannerInfoObj.isNull("type")) {
                pushMessage.type = bannerInfoObj.getInt("type");
            }
            if (!bannerInfoObj.isNull("target_id")) {
                pushMessage.targetId = bannerInfoObj.getInt("target_id");
            }
            if (!bannerInfoObj.isNull("pic")) {
                pushMessage.pic = bannerInfoObj.getString("pic");
            }
            if (!bannerInfoObj.isNull("target_title")) {
                pushMessage.targetTitle = bannerInfoObj.getString("target_title");
            }
            if (!bannerInfoObj.isNull("target_app_url")) {
                pushMessage.targetAppUrl = bannerInfoObj.getString("target_app_url");
            }
            if (!bannerInfoObj.isNull("target_web_url")) {
                pushMessage.targetWebUrl = bannerInfoObj.getString("target_web_url");
            }
            if (!bannerInfoObj.isNull("target_package_name")) {
                pushMessage.targetPackageName = bannerInfoObj.getString("target_package_name");
            }
            if (!bannerInfoObj.isNull("id")) {
                pushMessage.id = bannerInfoObj.getInt("id");
            }
        } catch (JSONException e) {
            pushMessage = null;
        }

        return pushMessage;
    }

    public static void handleSilentMessage(Context context, KKPushMessage message) {
        if (context == null || message == null) {
            return;
        }

        // Only type 7 has an effect; every other type is ignored.
        switch (message.type) {
            case 7: {
                long currentTime = System.currentTimeMillis();
                // 10 秒限频
                if (currentTime - lastHandleTime < 10 * 1000) {
                    LogUtil.log("refuse handle push msg : " + message.type);
                    break;
                }

                lastHandleTime = currentTime;

                // Stopping before starting makes the service restart with the interval currently
                // stored.
                ServiceUtils.stopPollingService(context, PollingService.class, "com.cyvetec.comic.PollingService");

                ServiceUtils.startPollingService(context, PreferencesStorageUtil.getPollingInterval(context), PollingService.class,
                        "com.cyvetec.comic.PollingService");
                break;
            }
            default:
                break;
        }
    }

    public static void dispatchClickAction(Context context, KKPushMessage message) {
        if (context == null || message == null) {
            return;
        }

        // Types 1, 2, 3, 5, 6 and 7 open a web view, a topic, a comic, an app URI, the main screen
        // and the message screen respectively. Any other type does nothing.
        switch (message.type) {
            case 1: {
                openWebView(context, message);
                break;
            }
            case 2: {
                openTopicDetail(context, message.targetId);
                break;
            }
            case 3: {
                openComicDetail(context, message.targetId, message.targetTitle);
                break;
            }
            case 5: {
                // A named package that is not installed sends the user to the web view. An empty
                // package name skips this check and goes straight to the URI.
                if (!TextUtils.isEmpty(message.targetPackageName) && LocalAppManager.getInstance().getPackageInfo(context, message.targetPackageName) == null) {
                    openWebView(context, message);
                    break;
                }
                try {
                    // The intent is marked BROWSABLE, its component and selector are cleared and
                    // the URI-grant flags are masked off, so it resolves only by implicit matching
                    // and carries no URI permission grants.
                    Intent targetIntent = Intent.parseUri(message.targetAppUrl, Intent.URI_INTENT_SCHEME);
                    targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    targetIntent.setComponent(null);
                    targetIntent.setSelector(null);
                    targetIntent.setFlags(targetIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    // The intent is started only if some activity resolves it. Otherwise, or when
                    // parsing throws, control falls through to the web view.
                    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(targetIntent, 0);
                    if (list != null && list.size() > 0) {
                        // NEW_TASK is needed because the context here comes from a broadcast, not
                        // from an activity.
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(targetIntent);
                        break;
                    }
                } catch (URISyntaxException use) {
                    Log.e("KKPUSH", "parse uri failed : " + use.toString());
                }
                openWebView(context, message);
                break;
            }
            case 6: {
                openMainActivity(context);
                break;
            }
            case 7: {
                openMsgActivity(context);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 打开漫画详情
     */
    public static void openComicDetail(Context context, long comicId, String comicTitle) {
        // The comic id and title travel as extras, together with the push marker.
        Intent intent = new Intent(context, ComicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("comic_id", comicId);
        intent.putExtra("comic_title", comicTitle);
        intent.putExtra("intent_from_push", true);
        context.startActivity(intent);
    }

    /**
     * 打开话题详情
     */
    public static void openTopicDetail(Context context, long topicId) {
        // The empty event skips the analytics call in openTopicDetailWithEvent.
        openTopicDetailWithEvent(context, topicId, "");
    }

    public static void openTopicDetailWithEvent(Context context, long topicId, String event) {
        if (!TextUtils.isEmpty(event)) {
            // The analytics event is sent only when a name is given.
            MobclickAgent.onEvent(context, event);
        }
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("intent_from_push", true);
        context.startActivity(intent);
    }

    /**
     * 打开 WebView
     */
    private static void openWebView(Context context, KKPushMessage message) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Title, web URL and cover picture are passed as they are; any of them is null when the
        // payload lacked it.
        intent.putExtra("webview_title", message.targetTitle);
        intent.putExtra("webview_url", message.targetWebUrl);
        intent.putExtra("cover_img_url", message.pic);
        intent.putExtra("intent_from_push", true);
        context.startActivity(intent);
    }

    /**
     * 打开主页
     */
    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("push_switch_fragment", 0);
        intent.putExtra("intent_from_push", true);
        context.startActivity(intent);
    }

    /**
     * 打开消息通知
     */
    public static void openMsgActivity(Context context) {
        // The message screen receives only the push marker and no other data.
        Intent intent = new Intent(context, MsgActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_from_push", true);
        context.startActivity(intent);
    }

}
