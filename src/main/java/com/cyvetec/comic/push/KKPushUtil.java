/*
 * Registers the device for push and keeps the server's record of it in sync. startPush leads to
 * registerPushAlias, which registers an alias and login status with the push manager and then
 * calls syncPushState. For a logged-in user, syncPushState first polls the timeline and uploads
 * only on success; for a logged-out user it uploads directly. The static registerId is shared by
 * the receiver path through setRegisterId and by uploadPushInfo. All switch, vibrate, sound,
 * pending and bound flags live in PreferencesStorageUtil.
 */
package com.cyvetec.comic.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.rest.model.API.EditProfileResponse;
import com.cyvetec.comic.rest.model.API.PushInfoResponse;
import com.cyvetec.comic.rest.model.API.TimelinePollingResponse;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.push.manager.KKPushManager;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.UpdatePushModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 推送消息辅助类
 *
 */
public class KKPushUtil {
    /**
     * Cached id, set either by setRegisterId from the receiver or lazily from the push manager in
     * getRegisterId.
     */
    private static String registerId;

    /**
     * 启动推送
     */
    public static void startPush(Context appContext) {
        // 只在主进程启动推送
        if (!Client.isMainProcess(appContext)) {
            // Other processes skip both the permission setup and the registration.
            return;
        }

        // The permission is set before register so that it is in place when registration runs.
        KKPushManager.getInstance().setPermission(appContext,
                "com.cyvetec.comic.permission.PUSH_MESSAGE");

        // 系统推送处理
        registerPushAlias(appContext);
    }

    /**
     * 注册推送别名
     */
    private static void registerPushAlias(Context appContext) {

        // 受限网络下不进行后续操作
        if (NetWorkUtil.isRestrictedNetwork) {
            // On a restricted network nothing is registered or synced. syncPushState repeats this
            // check because setRegisterId reaches it without passing through here.
            return;
        }

        // A logged-out user registers with alias "0" and status "not_login"; a logged-in user
        // registers with the user id and "login".
        KKPushManager.getInstance().register(appContext, getPushAlias(appContext),
                getLoginStatus(appContext));

        syncPushState(appContext);
    }


    /**
     * 根据用户登录与否，返回对应的 userId，未登录时为 "0"
     */
    private static String getUserId(Context context) {
        String userId = KKAccountManager.getInstance().getUserInfo(context).getId();
        if (TextUtils.isEmpty(userId)) {
            // "0" is the logged-out value that getPushAlias and getLoginStatus test for.
            return "0";
        }

        return userId;
    }

    public static void setRegisterId(String id) {
        if (!TextUtils.isEmpty(id)) {
            // An empty id never overwrites a cached one. Each new id triggers a sync using the
            // application instance, because the receiver's context is not passed in.
            registerId = id;
            syncPushState(KKMHApp.getInstance());
        }
    }

    /**
     * 获取推送注册 Id
     */
    private static String getRegisterId(Context context) {

        if (TextUtils.isEmpty(registerId)) {
            // Fallback when no broadcast has supplied an id yet. The result can still be empty,
            // and uploadPushInfo checks for that.
            registerId = KKPushManager.getInstance().getRegisterId(context);
        }

        return registerId;
    }

    /**
     * 获取推送别名，登录用户使用 userId，未登录时为 "0"
     */
    private static String getPushAlias(Context context) {
        String pushAlias = getUserId(context);
        // The result is the user id, or "0" when no user is logged in.
        return "0".equals(pushAlias) ? "0" : pushAlias;
    }

    /**
     * 是否处于登录状态
     */
    private static String getLoginStatus(Context context) {
        String status = "login";

        if ("0".equals(getUserId(context))) {
            // For example, an empty user id gives "0", which gives "not_login".
            status = "not_login";
        }

        return status;
    }

    /**
     * 同步移动端推送设置的状态
     */
    private static void syncPushState(final Context context) {
        // 受限网络下不同步推送开关
        if (NetWorkUtil.isRestrictedNetwork) {
            return;
        }

        // Logged-in path: the upload happens only inside the polling success callback, so a failed
        // poll skips the upload for this round.
        if (UserUtil.isLoggedIn(context)) {
            // 用户在登录状态下，先请求一次轮询数据，再上传推送信息
            KKMHApp.getRestClient()
                    .getTimelinePolling(new Callback<TimelinePollingResponse>() {
                        @Override
                        public void success(TimelinePollingResponse data, Response response) {
                            // Null data also skips the upload.
                            if (context == null || data == null) {
                                return;
                            }
                            // The unread counts from the poll update PollingService's static state
                            // before the upload runs.
                            PollingService.setUnreadCount(data.getFavourite_unread());
                            if (data.getReply() != null) {
                                PollingService.setNewMsgCount(data.getReply().getUnread());
                                PollingService.setNewMsgContent(data.getReply().getMessage());
                            }

                            uploadPushInfo(context);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (context != null) {
                                // Failures go only to the unauthorized handler; there is no retry.
                                RetrofitErrorUtil.handleUnauthorized(context, error);
                            }
                        }
                    });
        } else {
            // Logged-out users skip polling and upload directly.
            uploadPushInfo(context);
        }
    }

    /**
     * 上传设备特征数据
     */
    static void uploadPushInfo(final Context context) {
        final String registerId = getRegisterId(context);
        final String userId = getUserId(context);
        final String loginStatus = getLoginStatus(context);
        final String deviceToken = KKPushManager.getInstance().getDeviceToken(context);
        // The identity is generated only when it is missing, and the field is read again
        // afterwards.
        if (TextUtils.isEmpty(Client.hashedDeviceId)) {
            Client.ensureIdentity();
        }
        final String hashedDeviceId = Client.hashedDeviceId;
        // An empty register id, device token or hashed id, or the blocked flag, stops the upload.
        // For example, before the register-id broadcast arrives the id is empty, and the later
        // setRegisterId call triggers the sync again.
        if (TextUtils.isEmpty(registerId)
                || TextUtils.isEmpty(deviceToken)
                || TextUtils.isEmpty(hashedDeviceId)
                || KKPushUtil.isPushBlocked(context)) {

            return;
        }

        // userId and loginStatus come from the same getUserId check, so they always agree, such as
        // "0" with "not_login".
        KKMHApp.getRestClient().updatePushInfo(userId, deviceToken, "1", registerId, loginStatus, hashedDeviceId,
                new Callback<PushInfoResponse>() {

                    @Override
                    public void success(PushInfoResponse result, Response response) {
                        // When the result is not a special error, the alias is marked bound.
                        // Otherwise a positive aliasId from the server is saved as the user id and
                        // the alias is marked unbound; a non-positive aliasId leaves the flag
                        // unchanged.
                        if (context != null && !RetrofitErrorUtil.isSpecialError(context, result)) {
                            setPushAliasBound(context, true);
                        } else {
                            // 服务端返回了 aliasId 时，将其保存为用户 id
                            long tempUserId = result.getAliasId();
                            if (tempUserId > 0) {
                                KKAccountManager.getInstance().saveUserId(context,
                                        tempUserId);
                                setPushAliasBound(context, false);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (context != null) {
                            RetrofitErrorUtil.handleUnauthorized(context, error);
                        }
                    }
                });
    }

    /**
     * 更新推送开关可见性
     */
    public static void loadPushSwitchConfig(Context context) {
        // The remote value is stored as it is, and isPushSwitchOn interprets it later.
        String visible = OnlineConfigAgent.getInstance().getConfigParams(
                context, "isPushSwitchVisible");
        savePushSwitchVisible(context, visible);
    }

    /**
     * 保存推送开关可见性
     */
    private static void savePushSwitchVisible(Context context, String visible) {
        PreferencesStorageUtil.savePushSwitchVisible(context, visible);
    }

    /**
     * 是否显示推送开关
     */
    public static boolean isPushSwitchOn(Context context) {
        // For example, "1" gives true, while "0", null or any other value gives false.
        return "1".equals(PreferencesStorageUtil.getPushSwitchVisible(context));
    }

    /**
     * 设置推送开关状态
     */
    public static void setPushEnabled(Context context, boolean enabled) {
        PreferencesStorageUtil.setPushEnabled(context, enabled);
    }

    /**
     * 获取推送开关状态
     */
    public static boolean isPushNotifyEnabled(Context context) {
        return PreferencesStorageUtil.isPushEnabled(context);
    }

    /**
     * 推送是否对用户开放
     */
    public static boolean isPushAllowed(Context context) {
        // Requires both the stored switch and a logged-in user.
        return PreferencesStorageUtil.isPushEnabled(context) && UserUtil.isLoggedIn(context);
    }

    /**
     * 标记是否需要上传推送设置
     */
    static void setPushUploadPending(Context context, boolean uploadPending) {
        // reportPushSettings clears this flag on success and sets it on failure.
        PreferencesStorageUtil.setPushUploadPending(context, uploadPending);
    }

    /**
     * 设置是否绑定了 pushAlias
     */
    public static void setPushAliasBound(Context context, boolean alias) {
        PreferencesStorageUtil.setPushAliasBound(context, alias);
    }

    /**
     * 推送接口是否堵塞
     */
    private static boolean isPushBlocked(Context context) {
        return PreferencesStorageUtil.isPushBlocked(context);
    }

    /**
     * 上报手动推送设置数据
     */
    public static void reportPushSettings(final Context context) {
        // The model is filled, turned into originContext and then removed, so each report starts
        // from a fresh model.
        UpdatePushModel model = (UpdatePushModel) KKTrackAgent.getInstance().getModel(EventType.UpdatePush);
        model.TriggerPage = "MoreSettingsPage";
        // Operation is one of two fixed labels, chosen by the stored switch state.
        model.Operation = KKPushUtil.isPushNotifyEnabled(context) ? "\u6253\u5f00" : "\u5173\u95ed";
        String userId = KKAccountManager.getInstance().getUserInfo(context).getId();
        // A logged-out user is tracked under Client.identity instead of a user id.
        String trackUserId = TextUtils.isEmpty(userId) ? Client.identity : userId;
        String originContext = KKTrackAgent.getInstance().createServerTrackData(model, trackUserId, Client.identity);
        KKTrackAgent.getInstance().removeModel(EventType.UpdatePush);
        // Stored booleans are sent as "1" or "0".
        String pushSwitch = KKPushUtil.isPushNotifyEnabled(context) ? "1" : "0";
        String pushSound = KKPushUtil.isPushSoundEnabled(context) ? "1" : "0";
        // Only the push switch, the sound flag and the tracking payload are supplied; the other
        // profile arguments are null.
        KKMHApp.getRestClient().editProfile(null, null, pushSwitch, null, pushSound, originContext, new Callback<EditProfileResponse>() {
            @Override
            public void success(EditProfileResponse editProfileResponse, Response response) {
                if (context != null) {
                    KKPushUtil.setPushUploadPending(context, false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (context != null) {
                    KKPushUtil.setPushUploadPending(context, true);
                }
            }
        });
    }

    /**
     * 设置推送震动开关状态
     */
    public static void setPushVibrateEnabled(Context context, boolean enabled) {
        PreferencesStorageUtil.setPushVibrateEnabled(context, enabled);
    }

    /**
     * 获取推送声音开关状态
     */
    public static boolean isPushSoundEnabled(Context context) {
        return PreferencesStorageUtil.isPushSoundEnabled(context);
    }

    /**
     * 检测是否由推送触发
     */
    public static void openFromPush(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // MessageHandler's open methods set this extra, so a screen reached from a push can send
        // the user on to the main screen.
        if (intent.getBooleanExtra("intent_from_push", false)) {
            CommonUtil.openMainActivity(context);
        }
    }

    /**
     * 启用推送功能
     */
    public static void enablePush(final Context context, boolean pushEnabled, boolean vibrateEnabled) {
        if (context == null) {
            return;
        }

        // The bound flag is cleared before re-registering; a later successful upload sets it
        // again.
        setPushAliasBound(context, false);
        setPushEnabled(context, pushEnabled);
        setPushVibrateEnabled(context, vibrateEnabled);
        // enablePush only ever sets the vibrate flag to true; disablePush is what clears it.
        if (vibrateEnabled) {
            PreferencesStorageUtil.setPushVibrateFlag(context, true);
        }

        // 系统推送处理
        registerPushAlias(context);
    }

    /**
     * 恢复推送功能
     */
    public static void restorePushState(final Context context, boolean pushEnabled, boolean vibrateEnabled) {
        if (context == null) {
            return;
        }

        // Only the preferences are written; there is no alias reset, registration or server sync.
        setPushEnabled(context, pushEnabled);
        setPushVibrateEnabled(context, vibrateEnabled);
    }

    /**
     * 禁用推送功能
     */
    public static void disablePush(final Context context) {
        if (context == null) {
            return;
        }

        // Disabling still re-registers and syncs, so the server learns of the change through the
        // same upload path.
        setPushAliasBound(context, false);
        setPushEnabled(context, false);
        setPushVibrateEnabled(context, false);
        PreferencesStorageUtil.setPushVibrateFlag(context, false);

        // 系统推送处理
        registerPushAlias(context);
    }

}
