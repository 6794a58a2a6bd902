/*
 * Renders Topic items as image cards: createViewHolder hands each card view to
 * TopicCardViewHolder, whose bind fills it either as a regular topic or as the trailing view-all
 * card that MainFragment appends to each row. Because card views are reused, each Topic branch
 * sets the main image explicitly.
 */
package com.cyvetec.comic.tv;

import android.support.v17.leanback.widget.ImageCardView;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.tv.widget.CommonCardPresenter;
import com.squareup.picasso.Picasso;

public class TopicCardPresenter extends CommonCardPresenter {
    @Override
    public CommonCardViewHolder createViewHolder(ImageCardView cardView) {
        return new TopicCardViewHolder(cardView);
    }

    public class TopicCardViewHolder extends CommonCardPresenter.CommonCardViewHolder {

        public TopicCardViewHolder(ImageCardView view) {
            super(view);
        }

        @Override
        public void bind(Object item) {
            super.bind(item);
            if (item instanceof Topic) {
                Topic topic = (Topic) item;
                // The view-all card uses a fixed drawable; cancelling any Picasso request still
                // pending for this reused image view stops an earlier topic's cover from replacing
                // it.
                if (topic.mIsLastItem) {
                    cardView.setTitleText("点击查看全部");
                    cardView.setContentText("");
                    cardView.setMainImage(KKMHApp.getInstance().getResources().getDrawable(R.drawable.tv_main_show_more_bg));

                    Picasso picasso = Picasso.with(KKMHApp.getInstance());
                    picasso.cancelRequest(cardView.getMainImageView());
                } else {
                    cardView.setTitleText(topic.getTitle());
                    cardView.setContentText(topic.getUser().getNickname());

                    // Topics without a cover URL keep the placeholder; otherwise the placeholder
                    // shows until the cover loads.
                    Picasso picasso = Picasso.with(KKMHApp.getInstance());
                    if (TextUtils.isEmpty(topic.getVerticalImageUrl())) {
                        picasso.cancelRequest(cardView.getMainImageView());
                        cardView.setMainImage(KKMHApp.getInstance().getResources().getDrawable(R.drawable.tv_comic_vertical_cover_ph));
                    } else {
                        // fit and centerCrop scale the cover to the image view's measured size and
                        // crop the overflow; the placeholder also covers the wait for that
                        // measurement.
                        picasso.load(topic.getVerticalImageUrl())
                                .fit().centerCrop().placeholder(R.drawable.tv_comic_vertical_cover_ph)
                                .into(cardView.getMainImageView());
                    }
                }
            }
        }
    }
}
