/*
 * Shows a startup advertisement full screen for a few seconds and then opens MainActivity.
 * onCreate reads an AdvertisementResponse from the launching intent, loads the first
 * advertisement's picture with Picasso, and starts a WorkHandler that runs tickCountDown once a
 * second to update the skip label. Every exit goes through goToMain, which first cancels pending
 * ticks so the countdown cannot start MainActivity a second time. The imageLoaded flag, set only
 * by the Picasso success callback, decides whether a tap follows the ad or just skips. Display and
 * click are reported both to AdvertisementManager and to the KKTrackAgent tracker.
 */
package com.cyvetec.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.ads.AdvertisementManager;
import com.cyvetec.comic.rest.model.API.AdvertisementResponse;
import com.cyvetec.comic.rest.model.Advertisement;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.ClickAdsOnStartModel;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAdsOnStartModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener{
    private TextView skipButton;
    private BannerImageView advertisementImage;
    private WorkHandler handler;
    /**
     * Non-null whenever the layout is shown, because onCreate leaves for MainActivity without
     * setting a layout when the extra is missing.
     */
    private AdvertisementResponse response;
    /**
     * Ticks left before the automatic jump. Starting from 3, the label shows 3, 2 and 1, and the
     * fourth tick, about three seconds in, opens MainActivity.
     */
    private int countDown = 3;
    boolean imageLoaded;

    private void goToMain(boolean finish) {
        // Drops queued what=0 ticks, so a pending tickCountDown cannot start MainActivity again
        // after a skip or an ad tap. The handler is null when onCreate left before creating it.
        if (handler != null)
            handler.removeMessages(0);
        Intent mainIntent = new Intent(AdvertisementActivity.this, MainActivity.class);
        startActivity(mainIntent);

        // Passing false keeps this activity alive, so its views can still be used and it can be
        // finished later, as the ad click does.
        if (finish) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i == null) {
            goToMain(true);
        } else {
            // A missing extra, or one of another type, leaves response null and takes the same
            // early exit as a missing intent.
            Object obj = i.getSerializableExtra("_EXTR_ADVERTISEMENT_RESPONSE_DATA_");
            if (obj instanceof AdvertisementResponse) {
                response = (AdvertisementResponse) obj;
            }

            if (response == null) {
                goToMain(true);
            } else {
                setContentView(R.layout.activity_advertisement);
                Utility.setFullScreen(this);
                skipButton = (TextView) findViewById(R.id.skip_button);
                skipButton.setOnClickListener(this);

                advertisementImage = (BannerImageView) findViewById(R.id.advertisement_image);
                advertisementImage.setOnClickListener(this);

                showAdvertisement();

                handler = new WorkHandler();
                // The first tick is sent without delay so the label shows its starting count at
                // once.
                handler.sendMessage(handler.obtainMessage(0));
            }
        }
    }

    private void showAdvertisement() {
        List<Advertisement> advertisements = response.getAdvers();
        if (!Utility.isEmpty(advertisements)) {
            int screenWidth = Utility.getScreenWidth(this);
            for (int i = 0, size = advertisements.size(); i < size; i++) {
                final Advertisement advertisement = advertisements.get(i);
                // Only the first advertisement is displayed.
                if (i == 0) {
                    String url = advertisement.getPic();
                    // A target height of 0 makes Picasso scale the picture to the screen width
                    // while keeping its aspect ratio. HIGH priority puts it ahead of other queued
                    // loads.
                    Picasso.with(this).load(url).priority(Picasso.Priority.HIGH).resize(screenWidth, 0).into(advertisementImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Both this call and the flag run only on success, so after a failed
                            // load every tap acts as a skip.
                            onImageLoaded();
                            imageLoaded = true;
                            trackReadAds(advertisement);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        }
    }

    /*
    * 上传 Ads投放监控 - 展现
    */
    final void onImageLoaded() {
        // When no first advertisement is found, the show record is skipped but the upload still
        // runs.
        Advertisement advertisement0 = (Advertisement) Utility.getListItem(response.getAdvers(), 0);
        if (advertisement0 != null) {
            AdvertisementManager.recordShowAdvs(advertisement0.getId(), response.getReqId(), true);
        }
        AdvertisementManager.uploadAdvsInfo();
    }

    @Override
    public void onClick(View v) {
        // Disabling the tapped view stops a second tap from repeating the navigation and the
        // reporting.
        v.setEnabled(false);
        // Before the picture has loaded, both views just leave for MainActivity.
        if (!imageLoaded) {
            goToMain(true);
            return;
        }
        switch (v.getId()) {
            case R.id.skip_button:
                goToMain(true);
                break;
            case R.id.advertisement_image:
                Advertisement advertisement0 = (Advertisement) Utility.getListItem(response.getAdvers(), 0);
                if (advertisement0 != null) {

                    // 记录Ads点击
                    AdvertisementManager.recordClickAdvs(advertisement0.getId(), response.getReqId(), true);
                    // 上传 Ads投放监控 - 点击
                    AdvertisementManager.uploadAdvsInfo();

                    // For action types 8 and 9, MainActivity is not started here, so only the ad's
                    // target opens. For every other type, MainActivity starts underneath the
                    // target.
                    if (advertisement0.getActionType() != 8 &&
                            advertisement0.getActionType() != 9) {
                        goToMain(false);
                    }

                    trackClickAds(advertisement0);

                    // The banner view performs the ad's action itself. This activity finishes
                    // right after, leaving MainActivity, the target, or both.
                    advertisementImage.setAction(advertisement0);
                    advertisementImage.setFrom("StartupPage");
                    advertisementImage.handleClick(null);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so the ad can be left only by skip, a tap, a swipe or the countdown.
        return;
    }

    @Override
    protected void finishOnFling() {
        // A swipe leaves like skip does, to the main screen.
        goToMain(true);
    }

    private class WorkHandler extends Handler {

        public WorkHandler() {
        }
        @Override
        public void handleMessage(Message message) {
            // Only what 0 is handled; other messages are dropped.
            switch (message.what) {
                case 0:
                    tickCountDown();
                    break;
            }
        }
    }

    private void tickCountDown() {
        // Ends the tick chain once the activity is finishing or the handler was never set up, so a
        // late tick does not relaunch MainActivity.
        if (Utility.isActivityFinished(this) || handler == null) return;
        if (countDown > 0) {
            String des = UIUtil.getFormattedString(R.string.skip_count_down, countDown);
            SpannableString ss = new SpannableString(des);
            // Bolds only the first character of the formatted text.
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            skipButton.setText(ss);
        }
        countDown--;
        // When countDown is 0, the label is left as it is, countDown becomes -1 and MainActivity
        // opens. Otherwise the next tick is queued one second later.
        if (countDown < 0) goToMain(true);
        else
            handler.sendMessageDelayed(handler.obtainMessage(0), 1000L);
    }

    private void trackReadAds(Advertisement advertisement) {
        // The tracker hands back its model for this event type. The fields are filled on that
        // model and then track sends the event. AdsName keeps its previous value when
        // advertisement is null.
        ReadAdsOnStartModel readAdsOnStartModel = (ReadAdsOnStartModel) KKTrackAgent.getInstance().getModel(EventType.ReadAdsOnStart);
        readAdsOnStartModel.TriggerPage = "StartupPage";
        if (advertisement != null) {
            readAdsOnStartModel.AdsName = advertisement.getTargetTitle();
        }

        KKTrackAgent.getInstance().track(this, EventType.ReadAdsOnStart);
    }

    private void trackClickAds(Advertisement advertisement) {
        // Works like trackReadAds, but fills and sends the model for the click event.
        ClickAdsOnStartModel clickAdsOnStartModel = (ClickAdsOnStartModel) KKTrackAgent.getInstance().getModel(EventType.ClickAdsOnStart);
        clickAdsOnStartModel.TriggerPage = "StartupPage";
        if (advertisement != null) {
            clickAdsOnStartModel.AdsName = advertisement.getTargetTitle();
        }

        KKTrackAgent.getInstance().track(this, EventType.ClickAdsOnStart);
    }
}
