/*
 * Looks up each of the comic card's twelve views by id under the source, casts each one to the
 * widget type of its holder field, and stores it on the holder. reset nulls the same twelve
 * fields. The quoted "field '...'" strings are only descriptions that appear in the error when a
 * lookup or cast fails.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class RecommendComicByDayAdapter$ComicViewHolder$$ViewInjector<T extends RecommendComicByDayAdapter.ComicViewHolder>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with the description when no view under the source has the id,
        // and castView fails when the found view is not of the expected class. A layout that drops
        // or retypes one of these views therefore breaks here, when the holder is created, not
        // later during a bind.
        target.comicLabelLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(
                source, R.id.comic_label_layout, "field 'comicLabelLayout'"),
                R.id.comic_label_layout, "field 'comicLabelLayout'");
        target.comicLabel = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.comic_label, "field 'comicLabel'"), R.id.comic_label, "field 'comicLabel'");
        target.coverIV = (ImageView) finder.castView((View) finder.findRequiredView(source,
                R.id.cover_image, "field 'coverIV'"), R.id.cover_image, "field 'coverIV'");
        target.topicTitleTV = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.topic_title, "field 'topicTitleTV'"), R.id.topic_title, "field 'topicTitleTV'");
        target.comicTitleTV = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.comic_title, "field 'comicTitleTV'"), R.id.comic_title, "field 'comicTitleTV'");
        // commentLayout and likeLayout are bound to the action container ids, which are the same
        // ids the holder's click switch tests for comment and like.
        target.commentLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(
                source, R.id.comic_detail_action_comment, "field 'commentLayout'"),
                R.id.comic_detail_action_comment, "field 'commentLayout'");
        target.comicCommentTV = (TextView) finder.castView((View) finder.findRequiredView(
                source, R.id.comic_comment_count, "field 'comicCommentTV'"),
                R.id.comic_comment_count, "field 'comicCommentTV'");
        target.likeLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source,
                R.id.comic_detail_action_like, "field 'likeLayout'"),
                R.id.comic_detail_action_like, "field 'likeLayout'");
        // comicLikesCB is cast to TextView, and that cast has to match the holder's declared field
        // type, so the two must change together.
        target.comicLikesCB = (TextView) finder.castView((View) finder.findRequiredView(
                source, R.id.comic_likes_count, "field 'comicLikesCB'"),
                R.id.comic_likes_count, "field 'comicLikesCB'");
        target.comicLikeIcon = (ImageView) finder.castView((View) finder.findRequiredView(
                source, R.id.comic_like_ic, "field 'comicLikeIcon'"),
                R.id.comic_like_ic, "field 'comicLikeIcon'");
        target.avatarImg = (ImageView) finder.castView((View) finder.findRequiredView(source,
                R.id.author_comic_avatar, "field 'avatarImg'"),
                R.id.author_comic_avatar, "field 'avatarImg'");
        target.authorName = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.comic_author_name, "field 'authorName'"),
                R.id.comic_author_name, "field 'authorName'");
    }

    @Override
    public void reset(T target) {
        // reset has to null every field that inject assigns. A field added to inject also needs a
        // line here, or the holder keeps a reference to the old views.
        target.comicLabelLayout = null;
        target.comicLabel = null;
        target.coverIV = null;
        target.topicTitleTV = null;
        target.comicTitleTV = null;
        target.commentLayout = null;
        target.comicCommentTV = null;
        target.likeLayout = null;
        target.comicLikesCB = null;
        target.comicLikeIcon = null;
        target.avatarImg = null;
        target.authorName = null;
    }
}
