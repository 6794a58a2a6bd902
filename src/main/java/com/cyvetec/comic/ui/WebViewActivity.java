/*
 * Hosts a JavaScript-enabled WebView on the URL from the extras, with a WebEvent object as the
 * page's bridge. onCreate reads the extras, builds the WebEvent, sets up the WebView and its two
 * clients, registers for account changes, and then loads the URL. URL changes are routed to
 * WebEvent, page titles can fill the toolbar, and the share button sends the page that is
 * currently shown. Lifecycle calls are forwarded to WebEvent, and onDestroy removes the account
 * listener before it tears down the bridge and the WebView.
 */
package com.cyvetec.comic.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.WebEvent;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.share.ShareManager;
import com.cyvetec.comic.util.UmengAnalyticsHelper;

/**
 * A web page with the app's JS bridge (WebEvent, exposed to JS as "kkmh"). kkaction:// links go
 * to WebEvent; the share button shows when need_share is set, by the extra or by the page.
 * Extras: webview_title, webview_url, cover_img_url, need_share, is_track, _action_data_,
 * sa_track_trigger_page.
 */
public class WebViewActivity extends BaseActivity {
    private WebView mWebView;
    private TextView mTitleView;
    private View mShareButton;
    private WebEvent mWebEvent;
    private String mTitle;
    private String mUrl;
    private String mCoverUrl;
    /**
     * Defaults to true when the extra is missing; when false, finished pages are not reported to
     * analytics.
     */
    private boolean mTrack;

    /**
     * After a sign-in started from the page, the page hears the new login state.
     */
    private final KKAccountManager.KKAccountChangeListener accountChangeListener = new KKAccountManager.KKAccountChangeListener() {
        @Override
        public void onAccountChanged(KKAccountManager.KKAccountAction action) {
            // Only an added account is passed on; any other account action is ignored.
            if (mWebEvent != null && action == KKAccountManager.KKAccountAction.ADD) {
                mWebEvent.sendLoginResultCallBack();
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mWebView = (WebView) findViewById(R.id.webview);
        mTitleView = (TextView) findViewById(R.id.toolbar_center_title);
        mShareButton = findViewById(R.id.share_button);

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("webview_title");
        mUrl = intent.getStringExtra("webview_url");
        mCoverUrl = intent.getStringExtra("cover_img_url");
        mTrack = intent.getBooleanExtra("is_track", true);
        // This needs mShareButton, so the view lookups above must run first.
        setNeedShare(intent.getBooleanExtra("need_share", false));
        mTitleView.setText(mTitle);

        // Built before the action data, the trigger page and the JavaScript registration below,
        // since each of those uses it.
        mWebEvent = new WebEvent(this, mWebView);
        ContentValues actionData = intent.getParcelableExtra("_action_data_");
        if (actionData != null) {
            mWebEvent.setActionData(actionData);
        }
        mWebEvent.setTriggerPage(intent.getStringExtra("sa_track_trigger_page"));

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Registered before loadUrl, so the first page load already sees the "kkmh" object.
        mWebView.addJavascriptInterface(mWebEvent, "kkmh");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result means the WebView does not load the URL itself; WebEvent decides
                // which URLs it consumes.
                return mWebEvent.handleWebEvent(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mTrack) {
                    UmengAnalyticsHelper.trackWebViewLoaded(url);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page title fills the bar only when the caller gave none.
                if (TextUtils.isEmpty(mTitle)) {
                    mTitleView.setText(title);
                }
            }
        });

        findViewById(R.id.nav_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the caller's title, or otherwise whatever the toolbar shows, which may be
                // the page's own title.
                String title = TextUtils.isEmpty(mTitle) ? mTitleView.getText().toString() : mTitle;
                // Shares the page the user has navigated to; the original URL is used only while
                // the WebView reports none.
                ShareManager.getInstance().share(new ShareManager.ShareInfo(title, mWebView.getUrl() == null ? mUrl : mWebView.getUrl(), mCoverUrl, 0, title));
            }
        });
        KKAccountManager.getInstance().addAccountChangeListener(accountChangeListener);

        // With no URL, nothing loads and the WebView stays blank.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Called by the page through WebEvent.setNeedShare, on the UI thread.
     */
    public void setNeedShare(boolean needShare) {
        mShareButton.setVisibility(needShare ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebEvent resumes after the activity and pauses before it, mirroring each other.
        mWebEvent.onResume();
    }

    @Override
    protected void onPause() {
        mWebEvent.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removed first, so a late account change cannot reach a WebEvent that is being destroyed.
        KKAccountManager.getInstance().removeAccountChangeListener(accountChangeListener);
        mWebEvent.onDestroy();
        mWebView.destroy();
        // Passes the launching intent to the push helper as the page closes.
        KKPushUtil.openFromPush(this, getIntent());
        super.onDestroy();
    }
}
