/*
 * Keeps the signed-in user's account in preferences storage and tells registered listeners when it
 * changes. signIn saves the user info, records a sign-up event and broadcasts ADD;
 * saveAccountField broadcasts UPDATE; logout clears stored account data, resets the REST client
 * and broadcasts REMOVE. refreshAccount fetches fresh user info from the server. When the response
 * carries a Set-Cookie header, it stores the session part and rebuilds the REST client with it,
 * then saves the info and restores push settings. Apart from the listener list, which is guarded
 * by its own lock, the state lives in preferences storage.
 */
package com.cyvetec.comic.account.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.youzan.sdk.YouzanSDK;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class KKAccountManager {

    private static KKAccountManager instance = null;
    /**
     * Listeners in registration order; addAccountChangeListener skips nulls and duplicates.
     */
    private final List<KKAccountChangeListener> listeners;

    public enum KKAccountAction {
        ADD, UPDATE, REMOVE, NA
    }

    public interface KKAccountChangeListener {
        void onAccountChanged(KKAccountAction action);
    }

    private KKAccountManager() {
        listeners = new ArrayList<>();
    }

    /**
     * The whole method is synchronized, so concurrent first calls still create one instance.
     */
    public synchronized static KKAccountManager getInstance() {
        if (instance == null) {
            synchronized (KKAccountManager.class) {
                instance = new KKAccountManager();
            }
        }
        return instance;
    }

    public void signIn(Context context, SignUserInfo userInfo) {
        PreferencesStorageUtil.saveSignUserInfo(context, userInfo);
        KKTrackAgent.getInstance().trackSignUp(context, userInfo.getId());
        notifyListeners(KKAccountAction.ADD);
    }

    public void saveUserId(Context context, long userId) {
        PreferencesStorageUtil.saveUserId(context, userId);
    }

    public void updateUserInfo(Context context, SignUserInfo userInfo) {
        if (null != userInfo) {
            PreferencesStorageUtil.saveSignUserInfo(context, userInfo);
        }
    }

    public void saveAccountField(Context context, final String fluid, final String value) {
        PreferencesStorageUtil.saveAccountField(context, fluid, value);
        notifyListeners(KKAccountAction.UPDATE);
    }

    /**
     * Keeps only the text before the first semicolon, e.g. "SID=abc; Path=/; HttpOnly" is stored
     * as "SID=abc". If the first part is empty, as in ";x", the whole cookie is kept. Null or
     * empty input is stored as given. Every call also logs the user out of the Youzan SDK.
     */
    public void storeCookie(Context context, final String cookie) {
        String sessionId = cookie;
        if (!TextUtils.isEmpty(cookie)) {
            String[] cookieParts = cookie.split(";");
            String newCookie = cookieParts[0];
            sessionId = TextUtils.isEmpty(newCookie) ? cookie : newCookie;
        }
        PreferencesStorageUtil.saveCookie(context, sessionId);
        YouzanSDK.userLogout(context);
    }

    public SignUserInfo getUserInfo(Context context) {
        return PreferencesStorageUtil.loadSignUserInfo(context);
    }

    public String getCookie(Context context) {
        return PreferencesStorageUtil.loadCookie(context);
    }

    private void clearAccountData(Context context) {
        PreferencesStorageUtil.clearSignUserInfo(context);
        PreferencesStorageUtil.clearAccountCache(context);
        YouzanSDK.userLogout(context);
    }

    public void logout(Context context) {
        clearAccountData(context);
        // Rebuilds the REST client with a null cookie, the counterpart of refreshAccount passing
        // the stored cookie.
        KKMHApp.initRestClient(null);
        // Listeners are notified only after the data is cleared, so they already see the
        // logged-out state.
        notifyListeners(KKAccountAction.REMOVE);
    }

    public boolean isNicknameAlterable(Context context) {
        SignUserInfo userInfo = getUserInfo(context);
        // True only when the server flag is exactly 1.
        return userInfo.getAlterNickname() == 1;
    }

    public void clearPreferences(Context context) {
        PreferencesStorageUtil.clearPreferences(context);
    }

    public void addAccountChangeListener(final KKAccountChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeAccountChangeListener(final KKAccountChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Each listener is called on the calling thread, in registration order, while the list lock is
     * held.
     */
    public void notifyListeners(KKAccountAction action) {
        synchronized (listeners) {
            for (KKAccountChangeListener listener : listeners) {
                listener.onAccountChanged(action);
            }
        }
    }

    public void refreshAccount(final Context context) {
        // Refreshes only for a logged-in user and only in the main process.
        if (UserUtil.isLoggedIn(context) && Client.isMainProcess(context)) {
            KKMHApp.getRestClient().getSignUserInfo(new Callback<SignUserInfo>() {
                @Override
                public void success(SignUserInfo signUserInfo, Response response) {
                    // When the model reports an error, nothing is stored and push state is left
                    // alone.
                    if (RetrofitErrorUtil.showModelError(context, signUserInfo)) {
                        return;
                    }

                    // Only the first Set-Cookie header is used. The cookie must be stored before
                    // getCookie reads it back for the new client.
                    for (Header header : response.getHeaders()) {
                        if (header.getName() != null && header.getName().equalsIgnoreCase("Set-Cookie")) {
                            storeCookie(context, header.getValue());
                            KKMHApp.initRestClient(getCookie(context));
                            break;
                        }
                    }
                    updateUserInfo(context, signUserInfo);
                    // A flag of "1" enables the matching push reminder; any other value, including
                    // null, disables it.
                    KKPushUtil.restorePushState(context, "1".equals(signUserInfo.getUpdate_remind_flag()),
                            "1".equals(signUserInfo.getReplyRemindFlag()));

                }

                // Failures are ignored, leaving the stored account unchanged.
                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        }
    }
}
