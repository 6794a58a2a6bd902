/*
 * Tests WebViewActivity: the agreement page opened from settings, and a banner's bridge page.
 * Robolectric loads no page, so the test fetches the page's HTML from the server over HTTP and
 * extracts link hrefs by their element id. It passes each href to the web view client's
 * shouldOverrideUrlLoading. It then checks either the activity that was started or the javascript:
 * URL loaded back as the app's answer.
 */
package com.cyvetec.comic;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.MoreActivity;
import com.cyvetec.comic.ui.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Web pages and the JS bridge. Robolectric runs no JavaScript and loads no page, so the
 * links of the stand-in server's page are handed to the web view's client as the WebView would.
 */
public class WebTest extends AppTestBase {

    @After
    public void closeMain() {
        FindTest.endMain();
    }

    @Test
    public void settingsOpenTheProtocolPage() {
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.more_agreement).performClick();
        Activity web = follow(more);
        assertTrue(web instanceof WebViewActivity);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.toolbar_center_title)).getText().toString());
        // The URL comes from ShadowWebView, which records the last loadUrl call made by the
        // activity.
        assertEquals("http://www.comicsite.example/anim/protocol.html", Shadows.shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void bannerPageOpensAComicAndGetsTheAppVersion() throws Exception {
        useWifi();
        signInAs(1001);
        Activity main = FindTest.findTab();
        // shown returns the visible banner pager. Banner index 2 is selected without animation,
        // and then the pager's first child view is clicked.
        ViewPager banners = (ViewPager) shown(main.getWindow().getDecorView(), R.id.cyvetec_viewpager);
        banners.setCurrentItem(2, false);
        run(300);
        banners.getChildAt(0).performClick();
        Activity web = follow(main);
        assertTrue(web instanceof WebViewActivity);
        WebView webView = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        String page = shadow.getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/web/bridge.html", page);

        String html;
        // The page is fetched from the same URL the web view was given, at the server's base URL.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A true result means the client handled the link itself. It must have started
        // ComicDetailActivity with a positive comic_id.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link(html, "comic")));
        Intent read = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), read.getComponent().getClassName());
        assertTrue(read.getLongExtra("comic_id", -1) > 0);

        // The page on the app's own host gets the signed-in session.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link(html, "login-info")));
        // The answer comes back as a loaded javascript:onLoginInfo( URL that includes a session=
        // value.
        run(300);
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("javascript:onLoginInfo(") && shadow.getLastLoadedUrl().contains("session="));

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link(html, "version")));
        run(300);
        String callback = shadow.getLastLoadedUrl();
        assertTrue(callback, callback.startsWith("javascript:onAppVersion("));
        // The callback must name versionName and carry the app's value from Client.versionName.
        assertTrue(callback, callback.contains("versionName") && callback.contains(Client.versionName));
    }

    /** The href of the page's link with the id, as the page has it. */
    private static String link(String html, String id) {
        // The id attribute must be followed directly by a double-quoted href, or the assertion
        // fails with the id as its message. The &amp; is unescaped because the href is read raw
        // from the HTML, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(id, m.find());
        return m.group(1).replace("&amp;", "&");
    }
}
