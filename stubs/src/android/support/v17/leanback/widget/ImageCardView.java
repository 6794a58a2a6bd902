// Stand-in for leanback's android.support.v17.leanback.widget.ImageCardView (not served by any registry).
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.comic.tv.R;

/**
 * A card with a main image above an info area holding a title (id title_text), a content line
 * (id content_text) and an optional badge.
 */
public class ImageCardView extends LinearLayout {
    private final ImageView mImageView;
    private final LinearLayout mInfoArea;
    private final TextView mTitleView;
    private final TextView mContentView;
    private final ImageView mBadgeImage;

    public ImageCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());

        mImageView = new ImageView(context);
        mImageView.setAdjustViewBounds(true);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mInfoArea = new LinearLayout(context);
        mInfoArea.setOrientation(VERTICAL);
        mInfoArea.setPadding(padding, padding, padding, padding);
        mInfoArea.setBackgroundColor(0xFF3B3B3B);
        addView(mInfoArea, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTitleView = new TextView(context);
        mTitleView.setId(R.id.title_text);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mInfoArea.addView(mTitleView);

        mContentView = new TextView(context);
        mContentView.setId(R.id.content_text);
        mContentView.setTextColor(Color.WHITE);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mInfoArea.addView(mContentView);

        mBadgeImage = new ImageView(context);
        mBadgeImage.setVisibility(GONE);
        mInfoArea.addView(mBadgeImage);
    }

    public final ImageView getMainImageView() {
        return mImageView;
    }

    public void setMainImage(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mImageView.setLayoutParams(lp);
        // The info area is as wide as the image.
        ViewGroup.LayoutParams infoLp = mInfoArea.getLayoutParams();
        infoLp.width = width;
        mInfoArea.setLayoutParams(infoLp);
    }

    public void setMainImageScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    public void setTitleText(CharSequence text) {
        mTitleView.setText(text);
    }

    public void setContentText(CharSequence text) {
        mContentView.setText(text);
    }

    public void setBadgeImage(Drawable drawable) {
        mBadgeImage.setImageDrawable(drawable);
        mBadgeImage.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    public void setInfoAreaBackgroundColor(int color) {
        mInfoArea.setBackgroundColor(color);
    }
}
