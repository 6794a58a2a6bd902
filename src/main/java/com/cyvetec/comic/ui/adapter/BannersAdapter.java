/*
 * Pages through a fixed list of prebuilt BannerImageView views, adding each one to the ViewPager
 * container when its page is created and removing it when the page is destroyed. The page object
 * is the view itself, which is why isViewFromObject compares identity. When a page is created and
 * its action is an inner-web Banner, an exposure event is sent through the analytics helper. This
 * happens only when a tracker exists and says that position should still be uploaded, and the
 * position is then marked uploaded.
 */
package com.cyvetec.comic.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.data.DataUploadTracker;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.ui.listener.IActionType;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.util.UmengAnalyticsHelper;

import java.util.List;

public class BannersAdapter extends PagerAdapter {
    private List<BannerImageView> banners;
    private DataUploadTracker<Integer> tracker;

    public BannersAdapter(List<BannerImageView> banners, DataUploadTracker<Integer> tracker) {
        this.banners = banners;
        this.tracker = tracker;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerImageView imageView = banners.get(position);
        container.addView(imageView);

        IActionType action = imageView.getAction();
        Banner banner = action instanceof Banner ? (Banner)action : null;
        if (banner != null && banner.isInnerWeb() && tracker != null && tracker.shouldUpload(position)) {
            UmengAnalyticsHelper.trackBannerExposure("distribution_exposure_banner", banner);
            tracker.markUploaded(position);
        }

        return banners.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added for this position.
        container.removeView(banners.get(position));
    }
}
