/*
 * Shows a pop-up ad. Its image and click action are first placed on an off-screen BannerImageView,
 * then copied onto the laid-out image view in onCreate. Callers therefore load the image through
 * getBannerImage and call setBanner and setAdsId before the first show. Touching the image shows a
 * slightly larger highlight behind it. Tapping it runs the banner action and reports the ad as
 * closed, while the close button and the back key only dismiss. Each of these paths logs an
 * analytics event and reports the pop-ad dismissal to PriorityDialogManager.
 */
package com.cyvetec.comic.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.PopADSManager;
import com.cyvetec.comic.manager.PriorityDialogManager;
import com.cyvetec.comic.rest.model.Banner;
import com.umeng.analytics.MobclickAgent;

public class PopADSDialog extends Dialog implements View.OnClickListener {
    @InjectView(R.id.bg_ads_image)
    View mBgADS;
    @InjectView(R.id.dismiss_ads_btn)
    RelativeLayout mDismissADSBtn;
    @InjectView(R.id.ads_image)
    BannerImageView mADSImage;
    /**
     * Holds the drawable and action until the layout exists, and is not itself added to the
     * dialog's layout.
     */
    private BannerImageView bannerImage;
    /**
     * -1 is what onAdClosed receives if setAdsId was never called.
     */
    private long adsId = -1;

    public PopADSDialog(Context context) {
        super(context, R.style.ADSDialogStyle);
        bannerImage = new BannerImageView(context);
    }

    @Override
    public void onBackPressed() {
        dismissWithEvent(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pop_ads);
        ButterKnife.inject(this);
        mBgADS.setVisibility(View.INVISIBLE);
        // Made non-clickable so the background does not take taps meant for the image.
        mBgADS.setClickable(false);
        mDismissADSBtn.setOnClickListener(this);
        mADSImage.setOnTouchListener(touchListener);
        mADSImage.setOnClickListener(this);
        // Copies the state present when onCreate runs, which happens on the first show. Later
        // changes to bannerImage are not copied by this class.
        mADSImage.setImageDrawable(bannerImage.getDrawable());
        mADSImage.setAction(bannerImage.getAction());
    }

    private void dismissWithEvent(boolean clicked) {
        String eventLabel = clicked ? "window_click" : "window_close";
        MobclickAgent.onEvent(getContext(), eventLabel);
        super.dismiss();
        PriorityDialogManager.getInstance().onDialogDismissed(PriorityDialogManager.TYPE.POP_ADS);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Converts 14.7 dp to pixels, adding 0.5 so the int cast rounds; for example,
                    // density 3.0 gives 44.1 + 0.5 = 44.6, which becomes 44 px.
                    int padding = (int) (14.7f * getContext().getResources().getDisplayMetrics().density + 0.5f);
                    // Sizes the highlight to the touched view plus the padding and centres it.
                    // These FrameLayout params need mBgADS's parent to be a FrameLayout.
                    mBgADS.setLayoutParams(new FrameLayout.LayoutParams(v.getWidth() + padding, v.getHeight() + padding, Gravity.CENTER));
                    mBgADS.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mBgADS.setVisibility(View.INVISIBLE);
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dismiss_ads_btn:
                dismissWithEvent(false);
                break;
            case R.id.ads_image:
                mADSImage.setItemPos(0);
                mADSImage.handleClick("");
                // Called before dismissal, with the id from setAdsId, or -1 if it was never set.
                PopADSManager.getInstance().onAdClosed(adsId);
                dismissWithEvent(true);
                break;
        }
    }

    public ImageView getBannerImage() {
        return this.bannerImage;
    }

    public void setBanner(Banner banner) {
        if (banner != null) {
            bannerImage.setAction(banner);
        }
    }

    /**
     * 设置广告id
     */
    public void setAdsId(long adsId) {
        this.adsId = adsId;
    }
}
