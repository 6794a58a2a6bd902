/*
 * Checks two flows against the stub server: sharing a comic from the reader through OnekeyShare,
 * whose recorded ShareParams must carry the title and the comic's web link and raise the server's
 * share count, and app download tasks handed to the JavaScript bridge of WebViewActivity. The
 * download test reads its task JSON from the page itself, first runs a task that must fail without
 * an installer, then the page's own task, and follows results to the page's callback through the
 * WebView's last loaded URL.
 */
package com.cyvetec.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cyvetec.comic.AppTestBase;
import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.WebEvent;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** Sharing a comic from the reader; an app download task from a web page. */
public class ShareTest extends AppTestBase {

    @Test
    public void shareComicFromReader() {
        useWifi();
        signInAs(2001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class).putExtra("comic_id", 10001L);
        ComicDetailActivity reader = Robolectric.buildActivity(ComicDetailActivity.class, intent).setup().get();
        runUntil(() -> reader.comicDetail.getId() == 10001L);
        // Taking the size first means the new entry sits at index before, whatever earlier tests
        // recorded.
        int before = OnekeyShare.shared.size();
        reader.findViewById(R.id.comment_share).performClick();
        assertTrue(OnekeyShare.pick("SinaWeibo"));
        Platform.ShareParams params = OnekeyShare.shared.get(before);
        assertEquals(server.store().comic(10001).title, params.title);
        // The text doubles as the failure message.
        assertTrue(params.text, params.text.contains(server.url("/web/comic/10001")));
        // The share is expected to be the comic's first one on the server.
        runUntil(() -> server.store().comic(10001).sharedCount == 1);
    }

    /** Binding FileDownloader's declared service gives its real binder, as the system would. */
    static void bindDownloadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Creates the service and calls onBind directly to obtain its binder.
        android.os.IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        // Later bindService calls for this component then receive that binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
    }

    @Test
    public void downloadTaskFromPage() throws Exception {
        useWifi();
        bindDownloadService();
        // Robolectric's disks report no free space unless told; this device has room
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        String page = server.url("/web/apps.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webview_url", page);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // Fetches the object registered under the name "kkmh" on the shadow WebView.
        WebEvent bridge = (WebEvent) Shadows.shadowOf(view).getJavascriptInterface("kkmh");
        // what the page's download button does: register the callback, hand over its tasks
        String html;
        try (InputStream in = new URL(page).openStream()) {
            // The "\\A" delimiter makes the whole stream one token, so next returns the full page.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Takes the text between the first '>' after id="tasks" and the following </script>: for
        // <script id="tasks">{"tasks":[…]}</script> it yields {"tasks":[…]}.
        String tasks = html.substring(html.indexOf('>', html.indexOf("id=\"tasks\"")) + 1, html.indexOf("</script>", html.indexOf("id=\"tasks\"")));
        // Only the first task is used for its url and package name.
        JsonObject task = new com.google.gson.JsonParser().parse(tasks).getAsJsonObject().getAsJsonArray("tasks").get(0).getAsJsonObject();
        // Registers onTask as the page callback that results are reported to.
        bridge.registerTaskListener("{\"callBack\":\"onTask\"}");
        String url = task.get("url").getAsString();

        // a task whose md5 does not match the file: status 7, no installer
        bridge.executeTasks("{\"tasks\":[{\"type\":0,\"appId\":2,\"pName\":\"com.example.other\",\"appHash\":\"00000000000000000000000000000000\","
                + "\"notiTitle\":\"其他\",\"url\":\"" + url + "\"}]}");
        // Results reach the page as a loaded URL with escaped quotes, so backslashes are stripped
        // before matching; String.valueOf turns a null URL into "null".
        runUntil(() -> String.valueOf(Shadows.shadowOf(view).getLastLoadedUrl()).replace("\\", "").contains("\"status\":7"));
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the page's task: downloaded, md5 checked, installer started
        bridge.executeTasks(tasks);
        // The file name is the url after its last '/', so ".../files/app.apk" gives "app.apk".
        String file = url.substring(url.lastIndexOf('/') + 1);
        // Both tasks use the same url, so a count above 1 shows that this task fetched the file
        // too.
        runUntil(() -> server.store().downloadCount(file) > 1);
        // peek leaves the intent in place so the next line can take it.
        runUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is the package installer's archive type.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The package name comes from the page's task, matching what the bridge waits for.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + task.get("pName").getAsString())));
        // the page's callback hears status 5, installed
        runUntil(() -> String.valueOf(Shadows.shadowOf(view).getLastLoadedUrl()).replace("\\", "").contains("\"status\":5"));
    }
}
