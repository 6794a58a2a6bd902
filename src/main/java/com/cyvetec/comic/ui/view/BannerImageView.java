/*
 * Turns a tap on a banner image into navigation plus analytics. The caller sets an action and the
 * tracking context: source page, item type and list position. handleClick logs an optional Umeng
 * event. dispatchAction then fills the shared tracker models, opens the screen chosen by the
 * action type, and finally reports the ReadAds event. Targets are a web page, a topic or comic
 * detail, an external app reached through its URI, or a part of MainActivity.
 */
package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.cyvetec.comic.distribution.LocalAppManager;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.ui.listener.IActionType;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAdsModel;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.List;

public class BannerImageView extends ImageView {

    private final static String TAG = "KKMH" + BannerImageView.class.getSimpleName();
    /**
     * Target of the tap. While it is null, handleClick does nothing at all, not even the Umeng
     * event.
     */
    private IActionType action;
    /**
     * Written to each tracker model's TriggerPage and passed to the web page as its trigger page.
     * Defaults to HomePage.
     */
    private String from = "HomePage";
    /**
     * -1 means unset: TriggerItem and TriggerItemType are then not written and keep whatever the
     * shared model already holds.
     */
    private int typeInFind = -1;
    /**
     * Position of this banner in its list, written as TriggerOrderNumber on every model this view
     * fills.
     */
    private int itemPos = 0;

    public BannerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context) {
        super(context);
    }

    public void setAction(IActionType action) {
        this.action = action;
    }

    public IActionType getAction() {
        return action;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setItemPos(int itemPos) {
        this.itemPos = itemPos;
    }

    public void setTypeInFind(int typeInFind) {
        this.typeInFind = typeInFind;
    }

    /**
     * @param eventName Umeng event name, can be null or empty
     */
    public void handleClick(String eventName) {
        if (action != null) {
            if (!TextUtils.isEmpty(eventName)) {
                MobclickAgent.onEvent(getContext(), eventName);
            }
            dispatchAction();
        }
    }

    /**
     * dispatch the action according to action type
     */
    private void dispatchAction() {
        if (action != null) {
            // The models come from a tracker singleton and are changed in place. The fields set in
            // this method stay on the model until the ReadAds track call at the end.
            ReadAdsModel readAdsModel = (ReadAdsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAds);
            readAdsModel.TriggerPage = from;

            if(typeInFind != -1) {
                readAdsModel.TriggerItem = typeInFind;
            }
            readAdsModel.TriggerOrderNumber = itemPos;
            // Type codes not listed here, such as 4 or 10, open nothing but still reach the
            // ReadAds track call below.
            switch (action.getActionType()) {

                case 1:
                    openWebView();
                    break;
                case 2:
                    // The topic and comic models are only filled here; this method itself reports
                    // just the ReadAds event.
                    ReadTopicModel readTopicModel = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                    readTopicModel.TriggerPage = from;

                    if(typeInFind != -1) {
                        readTopicModel.TriggerItemType = typeInFind;
                    }

                    readTopicModel.TriggerOrderNumber = itemPos;

                    // Topic id and title are copied onto the ad model so the ReadAds event names
                    // what was opened.
                    readAdsModel.TopicID = action.getTargetId();
                    readAdsModel.TopicName = action.getTargetTitle();

                    CommonUtil.openTopicDetail(getContext(), action.getTargetId());
                    break;
                case 3:
                    readAdsModel.ComicID = action.getTargetId();
                    readAdsModel.ComicName = action.getTargetTitle();

                    ReadComicModel readComicModel = (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
                    readComicModel.TriggerPage = from;
                    readComicModel.TriggerItem = 0;
                    readComicModel.TriggerOrderNumber = itemPos;

                    CommonUtil.openComicDetail(getContext(), action.getTargetId(), action.getTargetTitle());
                    break;
                case 5:
                    // Fall back to the web page when the target app is not installed
                    if (!TextUtils.isEmpty(action.getTargetPackageName()) &&
                            (LocalAppManager.getInstance().getPackageInfo(getContext(), action.getTargetPackageName()) == null)) {
                        openWebView();
                    } else {
                        // Here the package is installed or none was given. The app URL is parsed
                        // as an intent: URI. Component and selector are cleared so the intent
                        // resolves only by its action, data and categories. The URI grant flags
                        // are masked off so it passes no read or write URI permissions.
                        try {
                            Intent intent = Intent.parseUri(action.getTargetAppUrl(), Intent.URI_INTENT_SCHEME);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            final PackageManager packageManager = getContext().getPackageManager();
                            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                                    0);
                            // Launch only when at least one activity resolves the intent. The
                            // break then leaves the switch, which skips the web fallback but still
                            // runs the track call. A parse error or no match falls through to
                            // openWebView.
                            if (list != null && list.size() > 0) {
                                getContext().startActivity(intent);
                                break;
                            }
                        } catch (URISyntaxException e) {
                            Log.e(TAG, "parse uri failed : " + e.toString());
                        }
                        openWebView();
                    }
                    break;
                case 8:
                    openMainHome();
                    break;
                case 9:
                    openCategory();
                    break;
                case 11:
                case 12:
                    openWebView();
                    break;
            }
            // Runs after every branch, including the external-app launch and unlisted types, once
            // navigation has been started.
            KKTrackAgent.getInstance().track(getContext(), EventType.ReadAds);
        }
    }

    /**
     * Open webview
     */
    private void openWebView() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // With titles hidden, an empty string is passed rather than leaving the extra out.
        if (action.isShowTitle()) {
            intent.putExtra("webview_title", action.getTargetTitle());
        } else {
            intent.putExtra("webview_title","");
        }
        intent.putExtra("webview_url", action.getTargetWebUrl());
        intent.putExtra("cover_img_url", action.getPic());
        intent.putExtra("need_share", action.isNeedShare());
        intent.putExtra("sa_track_trigger_page", from);
        getContext().startActivity(intent);
    }

    private void openMainHome() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK lets the start succeed even when getContext() is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // openMainHome and openCategory differ only in this value (2 versus 1) and in the category
        // tag extra.
        intent.putExtra("key_banner_switch_fragment",
                2);
        getContext().startActivity(intent);
    }

    private void openCategory() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_banner_switch_fragment",
                1);
        // The action's target id is reused as the category tag id, cast to int.
        intent.putExtra("key_banner_switch_category_tag_id", (int)action.getTargetId());
        getContext().startActivity(intent);
    }
}
