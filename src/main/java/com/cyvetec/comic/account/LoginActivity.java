/*
 * Signs the user in through a third-party platform chosen by button, passing platform id 0, 1 or 2
 * to ThirdPlatOauthManager.authorize. The outcome arrives in oauthListener. On completion the
 * platform token is stored as the cookie, the REST client is rebuilt with it, and
 * fetchSignUserInfo asks the server for the account. A successful fetch may replace the cookie
 * from the response, signs the account in, sets RESULT_OK and finishes.
 */
package com.cyvetec.comic.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.account.manager.ThirdPlatOauthManager;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.ui.BaseActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Sign in with Weibo (0), QQ (1) or WeChat (2) through ThirdPlatOauthManager. Once the platform
 * reports the account and its session, the server's user info and cookie are fetched and stored, and
 * KKAccountManager.signIn tells the listeners (ADD).
 */
public class LoginActivity extends BaseActivity {

    /**
     * Held as a field so the same instance is set on the manager in onCreate and cleared in
     * onDestroy.
     */
    private final ThirdPlatOauthManager.UIUpdateListener oauthListener = new ThirdPlatOauthManager.UIUpdateListener() {
        @Override
        public void onStart(int platFormId) {
        }

        @Override
        public void onError(int platFormId, int errorCode) {
            // 1001: WeChat is not installed.
            Toast.makeText(LoginActivity.this, errorCode == 1001 ? R.string.login_wechat_not_installed
                    : R.string.login_failure, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Platform platform) {
            // The sign-in service opened a session for the account; the account is fetched with it.
            KKAccountManager.getInstance().storeCookie(LoginActivity.this, platform.getDb().getToken());
            // The REST client is rebuilt from the stored cookie so the account request that
            // follows carries it.
            KKMHApp.initRestClient(KKAccountManager.getInstance().getCookie(LoginActivity.this));
            fetchSignUserInfo();
        }

        @Override
        public void onCancel(int platFormId) {
            Toast.makeText(LoginActivity.this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ids 0, 1 and 2 select the platform passed to authorize; the agreement link and the
            // back icon share this listener.
            switch (view.getId()) {
                case R.id.login_weibo:
                    ThirdPlatOauthManager.getInstance().authorize(LoginActivity.this, 0);
                    break;
                case R.id.login_qq:
                    ThirdPlatOauthManager.getInstance().authorize(LoginActivity.this, 1);
                    break;
                case R.id.login_wechat:
                    ThirdPlatOauthManager.getInstance().authorize(LoginActivity.this, 2);
                    break;
                case R.id.login_agreement:
                    CommonUtil.openUserAgreement(LoginActivity.this);
                    break;
                case R.id.nav_icon:
                    finish();
                    break;
            }
        }
    };

    /**
     * Callers may pass any context (RetrofitErrorUtil on a 401), so a non-activity gets NEW_TASK.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_weibo).setOnClickListener(clickListener);
        findViewById(R.id.login_qq).setOnClickListener(clickListener);
        findViewById(R.id.login_wechat).setOnClickListener(clickListener);
        findViewById(R.id.login_agreement).setOnClickListener(clickListener);
        findViewById(R.id.nav_icon).setOnClickListener(clickListener);
        // Both run in onCreate, before any button can be pressed, so the SDK is set up and a
        // listener is in place before authorize is called.
        ThirdPlatOauthManager.getInstance().initShareSdk(getApplicationContext());
        ThirdPlatOauthManager.getInstance().setUIUpdateListener(oauthListener);
    }

    @Override
    protected void onDestroy() {
        // Clears the manager's listener so later results no longer reach this activity.
        ThirdPlatOauthManager.getInstance().removeUIUpdateListener();
        super.onDestroy();
    }

    /**
     * As KKAccountManager.refreshAccount does: the first Set-Cookie header becomes the session
     * and the REST client is rebuilt with it before the listeners hear of the new account.
     */
    final void fetchSignUserInfo() {
        KKMHApp.getRestClient().getSignUserInfo(new Callback<SignUserInfo>() {
            @Override
            public void success(SignUserInfo signUserInfo, Response response) {
                // A finishing activity, or an error shown by showModelError, ends the callback
                // here without storing anything.
                if (isFinishing() || RetrofitErrorUtil.showModelError(LoginActivity.this, signUserInfo)) {
                    return;
                }
                // The header name is matched ignoring case. Only the first Set-Cookie header's
                // full value is stored and any later ones are skipped; with none, the platform
                // token stored earlier stays as the cookie.
                for (Header header : response.getHeaders()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                        KKAccountManager.getInstance().storeCookie(LoginActivity.this, header.getValue());
                        KKMHApp.initRestClient(KKAccountManager.getInstance().getCookie(LoginActivity.this));
                        break;
                    }
                }
                // signIn runs after any cookie update, so by then the REST client already carries
                // the new session.
                KKAccountManager.getInstance().signIn(LoginActivity.this, signUserInfo);
                Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                // Callers that started this activity for a result get RESULT_OK only here; leaving
                // any other way keeps the default cancelled result.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure changes no stored state, so the user can pick a platform and try again.
                if (isFinishing()) return;
                RetrofitErrorUtil.showRetrofitError(LoginActivity.this, error);
            }
        });
    }
}
