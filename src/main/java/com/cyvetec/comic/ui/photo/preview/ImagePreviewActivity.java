/*
 * Shows the ImageInfo list from the starting Intent in a ViewPager, one full-screen ImageView per
 * page, with an "n/total" text indicator that a page-change listener keeps in step. onCreate reads
 * the list and the start index, then wires up the adapter and the listener. For a valid index
 * only, it waits for the first pre-draw pass, so the pager has its real size before
 * animateFromThumbnail scales it from the thumbnail's recorded bounds up to full screen. Each page
 * loads the large URL through Picasso, or the plain url if there is no large one. A tap on any
 * page finishes the activity with no window transition.
 */
package com.cyvetec.comic.ui.photo.preview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.ninegrid.ImageInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen, swipeable preview of a feed's images (extras IMAGE_INFO, CURRENT_ITEM). The first
 * image grows out of its thumbnail's on-screen bounds; a tap closes the preview.
 */
public class ImagePreviewActivity extends Activity {
    /**
     * Never null after onCreate: a missing extra becomes an empty list, so getCount and the
     * indicator still work on it.
     */
    private List<ImageInfo> mImages;
    private TextView mIndicator;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // Unchecked cast; the extra is expected to be a serialized List of ImageInfo.
        mImages = (List<ImageInfo>) getIntent().getSerializableExtra("IMAGE_INFO");
        if (mImages == null) {
            mImages = new ArrayList<ImageInfo>();
        }
        // Defaults to 0 and is not range-checked here; the indicator shows this raw value, so
        // index 2 of 5 reads "3/5".
        int current = getIntent().getIntExtra("CURRENT_ITEM", 0);
        mIndicator = (TextView) findViewById(R.id.preview_indicator);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.preview_pager);
        viewPager.setAdapter(new PreviewAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        viewPager.setCurrentItem(current);
        // Also set directly, so the indicator shows the start position even if no selection
        // callback arrives for it.
        updateIndicator(current);

        // The entry animation runs only for an index inside the list; otherwise the pager simply
        // appears at full size.
        if (current >= 0 && current < mImages.size()) {
            final ImageInfo info = mImages.get(current);
            viewPager.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed at once, so the animation starts on the first draw only and not on
                    // every frame; returning true lets that frame draw.
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    animateFromThumbnail(viewPager, info);
                    return true;
                }
            });
        }
    }

    /**
     * Displayed 1-based: position 0 of 3 shows "1/3".
     */
    private void updateIndicator(int position) {
        mIndicator.setText((position + 1) + "/" + mImages.size());
    }

    /**
     * Starts the pager at the thumbnail's size and place and lets it grow to full screen.
     */
    private void animateFromThumbnail(View view, ImageInfo info) {
        // A pager not yet laid out, or a thumbnail with no recorded size, would give a zero or
        // infinite scale, so no animation runs.
        if (view.getWidth() == 0 || view.getHeight() == 0 || info.width == 0 || info.height == 0) {
            return;
        }
        // Example: a 270 px wide thumbnail in a 1080 px wide pager gives scaleX 0.25. With the
        // pivot at the top-left corner, the translation puts the scaled pager's corner at
        // locationX, locationY, and it then animates back to scale 1 and translation 0 over 200
        // ms.
        float scaleX = (float) info.width / view.getWidth();
        float scaleY = (float) info.height / view.getHeight();
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setTranslationX(info.locationX);
        view.setTranslationY(info.locationY);
        view.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(200).start();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 drops the default exit animation, so the preview disappears at once.
        overridePendingTransition(0, 0);
    }

    /**
     * Pages are plain ImageViews, created and removed per position; the view itself is the page
     * key, which isViewFromObject compares by identity.
     */
    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageInfo info = mImages.get(position);
            // getBigImageUrl is preferred and a null one falls back to url; a null or empty result
            // leaves the page blank but still closes the preview on tap.
            String url = info.getBigImageUrl() != null ? info.getBigImageUrl() : info.url;
            if (url != null && url.length() > 0) {
                Picasso.with(ImagePreviewActivity.this).load(url).into(imageView);
            }
            // Added at full size; destroyItem removes this same view when the pager drops the
            // page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
