/*
 * Card presenter for reading-history entries in the grid. createViewHolder returns a
 * HistoryCardViewHolder whose bind runs the base bind first and then fills the card from a
 * TopicHistory: its title, a "watched up to" line built from description, and the cover image
 * loaded with Picasso.
 */
package com.cyvetec.comic.tv;

import android.support.v17.leanback.widget.ImageCardView;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.tv.widget.CommonCardPresenter;
import com.squareup.picasso.Picasso;

public class HistoryCardPresenter extends CommonCardPresenter {
    @Override
    public CommonCardViewHolder createViewHolder(ImageCardView imageCardView) {
        return new HistoryCardViewHolder(imageCardView);
    }

    public class HistoryCardViewHolder extends CommonCardViewHolder {

        public HistoryCardViewHolder(ImageCardView view) {
            super(view);
        }

        @Override
        public void bind(Object item) {
            super.bind(item);

            // Any other item type keeps only what the base bind set.
            if (item instanceof TopicHistory) {
                TopicHistory history = (TopicHistory) item;

                cardView.setTitleText(history.title);
                cardView.setContentText("看到："+history.description);

                // No image request is made when the cover URL is empty.
                if (!TextUtils.isEmpty(history.coverImageUrl)) {
                    // fit() with centerCrop scales the cover to the card's image view and crops
                    // any overflow; the placeholder shows while it loads.
                    Picasso.with(KKMHApp.getInstance())
                            .load(history.coverImageUrl)
                            .fit().centerCrop()
                            .placeholder(R.drawable.tv_comic_vertical_cover_ph)
                            .into(cardView.getMainImageView());
                }
            }
        }
    }
}
