/*
 * Publishes feeds from the feed tab against the stub server, with pictures picked on an album
 * screen that reads the Media provider. Media serves image paths from a static list, and picture
 * writes solid-colour PNG files for those paths. Each test first clears the FeedTaskManager
 * singleton, so feeds queued by an earlier test do not upload here. The first test checks that two
 * queued feeds both reach the server with their uploads and appear on the newest page. The second
 * checks that a blank feed is refused locally, and that a missing picture or an unknown session
 * each end in the failure toast.
 */
package com.cyvetec.comic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvetec.comic.manager.FeedTaskManager;
import com.cyvetec.comic.ui.fragment.FeedNewestFragment;
import com.cyvetec.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.cyvetec.comic.FeedTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Publish a feed from the feed tab with pictures from the album. */
@Config(qualifiers = "w360dp-h1800dp")
public class PublishFeedTest extends AppTestBase {

    /** The device's image store: the paths of the pictures on it. */
    public static class Media extends ContentProvider {
        /**
         * The list is shared between the provider and the test; each test clears it before adding
         * paths.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered; any query, whatever its uri or selection, returns
            // one row per path in insertion order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * Writes change nothing: insert gives null, and delete and update report zero rows.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static String picture(String name, int rgb) throws Exception {
        // Files go into a DCIM folder under the app's external files directory; mkdirs only
        // returns false when the folder already exists.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        // The image is 40 by 30 pixels, all filled with the one RGB colour and written as PNG; the
        // returned path is absolute.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /** A fresh process has no feeds queued from an earlier test. */
    @Before
    public void freshFeedQueue() throws Exception {
        // The manager keeps its singleton in a private static field named instance; nulling it
        // drops any queue an earlier test left behind.
        Field instance = FeedTaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void publishTextWithTwoPicturesFromTheAlbum() throws Exception {
        Media.paths.clear();
        Media.paths.add(picture("a.png", 0xff0000));
        Media.paths.add(picture("b.png", 0x00ff00));
        // Registered under the authority media, the one MediaStore image URIs use, so the album's
        // queries reach this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // The storage read permission is granted up front so the album can list the pictures.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn(1001);   // a verified author may publish
        int before = server.store().feedsOf(1001).size();
        Activity main = openFeedTab();
        main.findViewById(R.id.feed_create).performClick();
        Activity edit = open(main);
        RecyclerView photos = (RecyclerView) edit.findViewById(R.id.photo_recycler_view);
        photos.getChildAt(0).findViewById(R.id.image_item).performClick();   // the add cell

        Activity album = open(edit);
        run(2000);
        RecyclerView images = (RecyclerView) album.findViewById(R.id.images_recycler_view);
        images.getChildAt(0).performClick();
        images.getChildAt(1).performClick();
        assertTrue(texts(album).contains("已选 2/9"));
        album.findViewById(R.id.select_button).performClick();
        // Robolectric does not deliver activity results by itself, so the album's result code and
        // intent are handed to the editor against the request the editor started.
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(album).getResultCode(), Shadows.shadowOf(album).getResultIntent());
        run(500);
        assertEquals(3, photos.getChildCount());   // two pictures and the add cell

        ((EditText) edit.findViewById(R.id.feed_edit)).setText("新画的两张图");
        edit.findViewById(R.id.publish_button).performClick();
        // Publishing closes the editor right away, before the server has the feed.
        assertTrue(edit.isFinishing());
        // A second feed, published while the first one uploads, follows it once.
        main.findViewById(R.id.feed_create).performClick();
        Activity second = open(main);
        ((EditText) second.findViewById(R.id.feed_edit)).setText("再写一条");
        second.findViewById(R.id.publish_button).performClick();
        // Both feeds are awaited on the server; their order is not asserted, only that they are
        // the first two in the author's list.
        runUntil(() -> server.store().feedsOf(1001).size() == before + 2);
        run(1000);
        List<String> published = new ArrayList<>();
        for (Store.Feed f : server.store().feedsOf(1001).subList(0, 2)) published.add(f.content);
        assertTrue(published.toString(), published.contains("新画的两张图") && published.contains("再写一条"));
        Store.Feed feed = server.store().feedsOf(1001).get(published.indexOf("新画的两张图"));
        assertEquals(2, feed.images.size());
        // Two uploads in all: one for each picture of the first feed, none for the text-only
        // second feed.
        assertEquals(2, server.store().uploadKeys().size());

        // The feed tab tells the result and its newest page lists the feed without a pull.
        runUntil(() -> "动态发布成功".equals(ShadowToast.getTextOfLatestToast()));
        ((View) FeedTest.shown(main.getWindow().getDecorView(), "最新").getParent()).performClick();
        runUntil(() -> page(main, FeedNewestFragment.class).contains("新画的两张图"));
        View row = ProfileTest.row(main.getWindow().getDecorView(), "新画的两张图");
        // The nine-grid holds one view per picture.
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.feed_nine_grid)).getChildCount());
    }

    @Test
    public void emptyFeedIsRefusedAndOneTheServerRefusesIsToldFailed() throws Exception {
        signIn(1001);
        int before = server.store().feedsOf(1001).size();
        Activity main = openFeedTab();
        main.findViewById(R.id.feed_create).performClick();
        Activity edit = open(main);
        ((EditText) edit.findViewById(R.id.feed_edit)).setText("  ");
        // With only blanks and no pictures, the editor refuses locally with a toast and sends
        // nothing.
        edit.findViewById(R.id.publish_button).performClick();
        assertEquals("写点什么或选几张图片吧", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        run(500);
        assertEquals(before, server.store().feedsOf(1001).size());

        // A picture gone from the device before its upload fails the feed.
        File gone = new File(picture("c.png", 0x0000ff));
        edit.findViewById(R.id.image_item).performClick();   // the add cell
        // The picker is skipped by feeding the editor a result whose album extra holds the file
        // path directly.
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("_ALBUM_IMAGE_STRING_ARRAY_EXTRA_", new ArrayList<>(List.of(gone.getPath()))));
        // The file is deleted after it is chosen, so it is missing only when the upload reads it.
        gone.delete();
        ((EditText) edit.findViewById(R.id.feed_edit)).setText("图不见了");
        edit.findViewById(R.id.publish_button).performClick();
        runUntil(() -> "动态发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts stops the next wait from matching the toast of this attempt.
        ShadowToast.reset();

        // Replacing the client's session with one the server does not know makes the publish fail;
        // the count check below confirms nothing was stored.
        KKMHApp.initRestClient("session=ended");   // a session the server no longer knows
        ((EditText) edit.findViewById(R.id.feed_edit)).setText("发不出去的动态");
        edit.findViewById(R.id.publish_button).performClick();
        runUntil(() -> "动态发布失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server.store().feedsOf(1001).size());
    }
}
