/*
 * Presents items as leanback ImageCardView cards with single-line title and content text.
 * onCreateViewHolder builds a focusable card and wraps it through createViewHolder.
 * onBindViewHolder hands the item to the holder's bind, and onUnbindViewHolder has unbind cancel
 * the image load and reset the card.
 */
package com.cyvetec.comic.tv.widget;

import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.tv.R;
import com.squareup.picasso.Picasso;

public class CommonCardPresenter extends Presenter {

    public static class CommonCardViewHolder extends ViewHolder {
        protected ImageCardView cardView;
        protected TextView titleText;
        protected TextView contentText;

        public CommonCardViewHolder(ImageCardView cardView) {
            super(cardView);
            this.cardView = cardView;
            this.titleText = (TextView) cardView.findViewById(R.id.title_text);

            // Both text lines are held to one line and cut with an ellipsis at the end, so long
            // text never wraps.
            titleText.setSingleLine();
            titleText.setEllipsize(TextUtils.TruncateAt.END);

            this.contentText = (TextView) cardView.findViewById(R.id.content_text);

            contentText.setSingleLine(true);
            contentText.setEllipsize(TextUtils.TruncateAt.END);
        }

        /**
         * Selected cards use color_K behind black text and all others use color_J behind white
         * text.
         */
        public void updateColors(boolean selected) {
            if (selected) {
                cardView.setInfoAreaBackgroundColor(KKMHApp.getInstance().getResources().getColor(R.color.color_K));

                titleText.setTextColor(KKMHApp.getInstance().getResources().getColor(R.color.black));
                contentText.setTextColor(KKMHApp.getInstance().getResources().getColor(R.color.black));
            } else {
                cardView.setInfoAreaBackgroundColor(KKMHApp.getInstance().getResources().getColor(R.color.color_J));
                titleText.setTextColor(KKMHApp.getInstance().getResources().getColor(R.color.white));
                contentText.setTextColor(KKMHApp.getInstance().getResources().getColor(R.color.white));
            }
        }

        /**
         * Empty here, so a bound card shows nothing unless createViewHolder returns a holder that
         * overrides this.
         */
        public void bind(Object obj) {

        }

        public void unbind() {
            // Cancels any pending load into the main image so a late result cannot land on a card
            // reused for another item.
            Picasso.with(KKMHApp.getInstance())
                    .cancelRequest(cardView.getMainImageView());

            updateColors(false);

            cardView.setBadgeImage(null);
            cardView.setMainImage(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Pixel size for the main image, which is cropped to fill it.
        cardView.setMainImageDimensions(320, 428);
        cardView.setMainImageScaleType(ImageView.ScaleType.CENTER_CROP);
        return createViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        CommonCardViewHolder cvh = (CommonCardViewHolder) viewHolder;

        cvh.bind(item);

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((CommonCardViewHolder) viewHolder).unbind();
    }

    /**
     * Overriding this supplies a holder with its own bind, and the return type keeps the casts in
     * onBind and onUnbind valid.
     */
    public CommonCardViewHolder createViewHolder(ImageCardView cardView) {
        return new CommonCardViewHolder(cardView);
    }

}
