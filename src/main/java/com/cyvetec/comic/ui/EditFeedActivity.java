package com.cyvetec.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.db.model.FeedModel;
import com.cyvetec.comic.manager.FeedTaskManager;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.ui.adapter.ShowSelectPhotoAdapter;
import com.cyvetec.library.tracker.entity.EditFeedModel;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a feed: text plus up to 9 photos picked in the album (request code 10003). Publishing
 * queues it with FeedTaskManager, which uploads the photos to Qiniu and then adds the feed.
 */
public class EditFeedActivity extends BaseActivity {
    private EditText mContentEdit;
    private ShowSelectPhotoAdapter mPhotoAdapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EditFeedActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_feed);
        mContentEdit = (EditText) findViewById(R.id.feed_edit);
        RecyclerView photoView = (RecyclerView) findViewById(R.id.photo_recycler_view);
        photoView.setLayoutManager(new GridLayoutManager(this, 4));
        mPhotoAdapter = new ShowSelectPhotoAdapter(this);
        photoView.setAdapter(mPhotoAdapter);
        findViewById(R.id.publish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        findViewById(R.id.nav_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10003 && resultCode == RESULT_OK && data != null) {
            mPhotoAdapter.updatePhotos(data.getStringArrayListExtra("_ALBUM_IMAGE_STRING_ARRAY_EXTRA_"));
        }
    }

    final void publish() {
        String content = mContentEdit.getText().toString().trim();
        List<String> photos = mPhotoAdapter.getPhotos();
        int photoCount = photos == null ? 0 : photos.size();
        if (TextUtils.isEmpty(content) && photoCount == 0) {
            Toast.makeText(this, R.string.feed_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        SignUserInfo userInfo = KKAccountManager.getInstance().getUserInfo(this);
        EditFeedModel model = (EditFeedModel) KKTrackAgent.getInstance().getModel(EventType.EditFeed);
        model.TriggerPage = "VCommunityPage";
        model.PicNumber = photoCount;
        model.FeedLength = content.length();
        model.NickName = userInfo.getNickname();
        if (!TextUtils.isEmpty(userInfo.getId()) && TextUtils.isDigitsOnly(userInfo.getId())) {
            model.AuthorID = Long.parseLong(userInfo.getId());
        }
        KKTrackAgent.getInstance().track(this, EventType.EditFeed);

        // The key tells this feed apart in the upload queue and in the image table.
        String key = userInfo.getId() + "_" + System.currentTimeMillis();
        FeedTaskManager.getInstance().enqueue(new FeedModel(key, content, 0,
                photos == null ? null : new ArrayList<String>(photos)));
        Toast.makeText(this, R.string.feed_publishing, Toast.LENGTH_SHORT).show();
        finish();
    }
}
