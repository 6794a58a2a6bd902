package com.cyvetec.comic.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.rest.model.User;

/**
 * The signed-in user, as stored by KKAccountManager. A signed-out user has an empty id.
 */
public class UserUtil {

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(KKAccountManager.getInstance().getUserInfo(context).getId());
    }

    /**
     * True when signed in; otherwise opens the login screen and returns false.
     */
    public static boolean checkLoggedIn(Context context) {
        if (isLoggedIn(context)) {
            return true;
        }
        LoginActivity.start(context);
        return false;
    }

    /**
     * True (and the login screen opens) when the user must sign in first.
     */
    public static boolean isLoginRequired(Context context) {
        return !checkLoggedIn(context);
    }

    /**
     * The user id as text, "" when signed out.
     */
    public static String getUserId(Context context) {
        return KKAccountManager.getInstance().getUserInfo(context).getId();
    }

    /**
     * The user id, -1 when signed out.
     */
    public static long getUserId() {
        String id = getUserId(KKMHApp.getInstance());
        return TextUtils.isEmpty(id) ? -1 : Long.parseLong(id);
    }

    public static String getToken(Context context) {
        return KKAccountManager.getInstance().getUserInfo(context).getToken();
    }

    public static boolean isCurrentUser(long userId) {
        return userId > 0 && userId == getUserId();
    }

    /**
     * A grade of "1" marks a verified (V) user.
     */
    public static boolean isVerifiedUser(SignUserInfo userInfo) {
        return userInfo != null && "1".equals(userInfo.getGrade());
    }

    /**
     * Verified users are the authors, who have a home page.
     */
    public static boolean isAuthor(User user) {
        return user != null && user.isV();
    }

    /**
     * Authors and users who publish feeds have a home page.
     */
    public static boolean hasHomePage(User user) {
        return user != null && (user.isV() || user.canPubFeed());
    }

    /**
     * Only signed-in verified users publish feeds.
     */
    public static boolean canCreateFeed() {
        Context context = KKMHApp.getInstance();
        return isLoggedIn(context) && isVerifiedUser(KKAccountManager.getInstance().getUserInfo(context));
    }

    /**
     * Signs the user out (e.g. when the server no longer accepts the session).
     */
    public static void clearUserInfo(Context context) {
        KKAccountManager.getInstance().logout(context);
    }
}
