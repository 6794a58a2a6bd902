/*
 * Image picker screen. It reads a selection limit, a single or multi-select flag and any already
 * chosen paths from the launching intent. It then scans the images through an
 * ImageScannerPresenterImpl, but only once storage read permission is held, and the scanned
 * folders arrive through showAlbumData. Folders fill a list in a vertical drawer, and the first
 * folder's images fill a four-column grid. The AlbumView callbacks onFolderSelected and
 * onImageSelected switch the shown folder and edit selectedPaths. The select button returns
 * selectedPaths to the caller of startForResult.
 */
package com.cyvetec.comic.ui.photo.album;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.BaseActivity;
import com.cyvetec.comic.ui.adapter.AlbumFolderAdapter;
import com.cyvetec.comic.ui.adapter.AlbumImageAdapter;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.ui.view.VerticalDrawerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册Activity
 *
 */
public class AlbumActivity extends BaseActivity implements AlbumView {

    /**
     * Puts the limit, the mode and the current selection under the same keys that readIntentExtras
     * reads; the caller gets the result in onActivityResult with request code 10003, with the
     * paths under the same list key.
     */
    public static void startForResult(Activity activity, int maxSelectCount, boolean multiSelect,
            ArrayList<String> selectedImages) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("_INTENT_EXTRA_IMAGE_SELECT_MAX_", maxSelectCount);
        intent.putExtra("_INTENT_EXTRA_MULTI_SELECT_", multiSelect);
        intent.putStringArrayListExtra("_ALBUM_IMAGE_STRING_ARRAY_EXTRA_", selectedImages);
        activity.startActivityForResult(intent, 10003);
    }

    @InjectView(R.id.toolbar_switch_layout)
    View mSwitchLayout;

    @InjectView(R.id.toolbar_switch)
    ImageView mSwitcher;

    @InjectView(R.id.drawer_layout)
    VerticalDrawerLayout mDrawerLayout;

    @InjectView(R.id.images_recycler_view)
    RecyclerView mImageRecyclerView;

    @InjectView(R.id.folder_recycler_view)
    RecyclerView mFolderRecyclerView;

    @InjectView(R.id.select_text)
    TextView mSelectTextView;

    @InjectView(R.id.select_button)
    View mSelectButton;

    LinearLayoutManager folderLayoutManager;
    GridLayoutManager imageLayoutManager;
    private ImageScannerPresenter imageScanner;
    /**
     * These defaults apply when there is no intent; readIntentExtras also falls back to 9 and true
     * when an extra is missing.
     */
    private int maxSelectCount = 9;
    private boolean multiSelect = true;
    /**
     * Absolute paths of the chosen images. It stays null until the intent supplies a list or the
     * first image is picked, and it is handed to the scanner presenter when that presenter is
     * created.
     */
    ArrayList<String> selectedPaths;

    private AlbumFolderAdapter folderAdapter;
    private AlbumImageAdapter imageAdapter;
    /**
     * One listener serves both the drawer toggle and the select button, and it dispatches on the
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.toolbar_switch_layout:
                    toggleDrawer();
                    break;
                case R.id.select_button:
                    Intent intent = new Intent();
                    // selectedPaths may still be null here if nothing was passed in or picked, so
                    // the caller must handle a missing list.
                    intent.putStringArrayListExtra("_ALBUM_IMAGE_STRING_ARRAY_EXTRA_", selectedPaths);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Injection must follow setContentView so the views exist, and readIntentExtras must run
        // before the presenter and the counter text use selectedPaths and maxSelectCount.
        ButterKnife.inject(this);
        readIntentExtras();

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getToolbar().setNavigationIcon(R.drawable.ic_up_indicator);
        mFolderRecyclerView.setHasFixedSize(true);
        folderLayoutManager = new LinearLayoutManager(this);
        mFolderRecyclerView.setLayoutManager(folderLayoutManager);

        mImageRecyclerView.setHasFixedSize(true);
        imageLayoutManager = new GridLayoutManager(this, 4);
        imageLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mImageRecyclerView.setLayoutManager(imageLayoutManager);

        mSwitchLayout.setOnClickListener(clickListener);
        mSelectButton.setOnClickListener(clickListener);
        // Keeps the arrow icon in step with the drawer: down when it is closed and up when it is
        // open.
        mDrawerLayout.setDrawerListener(new VerticalDrawerLayout.SimpleDrawerListener() {
            @Override public void onDrawerClosed(View drawerView) {
                mSwitcher.setImageResource(R.drawable.ic_arrow_bottom_gray);
            }

            @Override public void onDrawerOpened(View drawerView) {
                mSwitcher.setImageResource(R.drawable.ic_arrow_top_gray);
            }
        });

        // The presenter is created before the permission check so that onRequestPermissionsResult
        // can start the scan on it later.
        imageScanner = new ImageScannerPresenterImpl(this, selectedPaths);
        // Without read permission, the scan starts only from onRequestPermissionsResult after the
        // user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.grant_advice_read_album, Toast.LENGTH_SHORT).show();
            }
            // Request code 1 is the code that onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            imageScanner.startScan(getApplicationContext(), getSupportLoaderManager());
        }
        // Fills the counter with the selected count and the limit, for example 2 and 9 when two
        // paths were passed in and the default limit holds.
        updateSelectText();

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            maxSelectCount = intent.getIntExtra("_INTENT_EXTRA_IMAGE_SELECT_MAX_", 9);
            multiSelect = intent.getBooleanExtra("_INTENT_EXTRA_MULTI_SELECT_", true);
            Bundle extras = intent.getExtras();
            // getExtras may be null when the intent carries no extras, which leaves selectedPaths
            // null.
            if (extras != null) {
                selectedPaths = extras.getStringArrayList("_ALBUM_IMAGE_STRING_ARRAY_EXTRA_");
            }
        }
    }

    final void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen()) {
            mDrawerLayout.closeDrawer();
        } else {
            mDrawerLayout.openDrawer();
        }
    }

    /**
     * Null-safe, because selectedPaths may not exist yet.
     */
    private int getSelectedCount() {
        if (selectedPaths == null) {
            return 0;
        } else {
            return selectedPaths.size();
        }
    }

    private void updateSelectText() {
        mSelectTextView.setText(UIUtil.getFormattedString(R.string.progress_number_text, getSelectedCount(), maxSelectCount));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first entry is checked because just one permission was requested; an empty
            // result array counts as denied.
            boolean allGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (allGranted) {
                Toast.makeText(AlbumActivity.this, R.string.grant_permission_success, Toast.LENGTH_SHORT).show();
                imageScanner.startScan(getApplicationContext(), getSupportLoaderManager());
            } else {
                // On denial, the user is offered a choice between quitting and opening the app's
                // settings.
                showPermissionDialog();
            }
        }
    }

    /**
     * Opens the system details page for this package, where the permission can be granted by hand.
     */
    final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AlbumActivity.this);
        alertDialog.setTitle(R.string.help);
        alertDialog.setMessage(R.string.help_content);
        alertDialog.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishes without calling setResult, so the caller receives a cancelled result.
                finish();
            }
        });
        alertDialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppSettings();
            }
        });
        alertDialog.show();
    }

    /**
     * Creates the folder adapter on the first delivery; later deliveries only swap the list and
     * refresh it. Each delivery then resets the grid to the first folder.
     */
    @Override public void showAlbumData(AlbumViewData viewData) {
        if (viewData != null) {
            List<AlbumFolderInfo> folders = viewData.getFolders();
            if (folderAdapter == null) {
                folderAdapter = new AlbumFolderAdapter(this, folders);
                mFolderRecyclerView.setAdapter(folderAdapter);
            } else {
                folderAdapter.setFolders(folders);
                folderAdapter.notifyDataSetChanged();
            }
            if (!Utility.isEmpty(folders)) {
                showFolderImages(folders.get(0));
            }
        }
    }

    /**
     * The limit, the mode and the selected count go to the image adapter only when it is first
     * created; later calls replace only the image list.
     */
    private void showFolderImages(AlbumFolderInfo folderInfo) {
        if (folderInfo != null) {
            List<ImageInfo> images = folderInfo.getImages();
            if (imageAdapter == null) {
                imageAdapter = new AlbumImageAdapter(this, images);
                imageAdapter.setMaxSelectCount(maxSelectCount);
                imageAdapter.setMultiSelect(multiSelect);
                imageAdapter.setSelectedCount(getSelectedCount());
                mImageRecyclerView.setAdapter(imageAdapter);
            } else {
                imageAdapter.setImages(images);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the chosen folder's images, then toggles the drawer, which closes it if it is open.
     */
    @Override public void onFolderSelected(AlbumFolderInfo folderInfo) {
        showFolderImages(folderInfo);
        toggleDrawer();
    }

    /**
     * Relies on imageInfo's selected flag already holding the new state. The counter text is
     * refreshed even when imageInfo is null.
     */
    @Override public void onImageSelected(ImageInfo imageInfo) {
        if (imageInfo != null) {
            if (selectedPaths == null) selectedPaths = new ArrayList<String>();
            String absolutePath = imageInfo.getFile().getAbsolutePath();
            if (multiSelect) {
                // When the limit is reached, a new selection is dropped: with a limit of 9 and 9
                // paths stored, a tenth path is not added, while deselecting still removes a path.
                if (imageInfo.isSelected() && selectedPaths.size() >= maxSelectCount) {
                    return;
                }
                // The contains check keeps the paths unique and makes repeated calls for the same
                // image harmless.
                boolean contains = selectedPaths.contains(absolutePath);
                if (imageInfo.isSelected()) {
                    if (!contains) selectedPaths.add(absolutePath);
                } else {
                    if (contains) selectedPaths.remove(absolutePath);
                }
            } else {
                // Single-select mode replaces the whole list with the one path just chosen.
                selectedPaths.clear();
                selectedPaths.add(absolutePath);
            }
        }
        updateSelectText();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first, and only leaves the screen when the drawer is closed;
        // the null check covers a key press that arrives before injection.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout != null && mDrawerLayout.isDrawerOpen()) {
            mDrawerLayout.closeDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drops the adapters and empties the selection list when the screen is destroyed.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (folderAdapter != null) {
            folderAdapter = null;
        }
        if (imageAdapter != null) {
            imageAdapter = null;
        }
        if (folderAdapter != null) {
            folderAdapter = null;
        }
        if (selectedPaths != null) {
            selectedPaths.clear();
            selectedPaths = null;
        }
    }
}
