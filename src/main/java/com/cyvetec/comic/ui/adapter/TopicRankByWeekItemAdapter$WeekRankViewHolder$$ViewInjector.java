/*
 * Finds four required views by id in the source and casts each one into the week-rank holder's
 * image, rank, title and author fields; reset nulls the same four fields. ButterKnife.inject calls
 * inject from the holder's constructor, so a row layout missing any of these ids fails when the
 * holder is built.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicRankByWeekItemAdapter$WeekRankViewHolder$$ViewInjector<T extends TopicRankByWeekItemAdapter.WeekRankViewHolder>
    implements ButterKnife.Injector<T>
{
    
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source)
    {
        // The quoted field name only labels the error raised when the id is missing or the view
        // has the wrong type.
        target.topicImage = ((ImageView)finder.castView(
            (View)finder.findRequiredView(source, R.id.topic_image, "field 'topicImage'"),
            R.id.topic_image,
            "field 'topicImage'"));
        target.topicRank = ((TextView)finder.castView(
            (View)finder.findRequiredView(source, R.id.topic_rank, "field 'topicRank'"),
            R.id.topic_rank,
            "field 'topicRank'"));
        // The title field is bound to the topic_name id.
        target.topicTitle = ((TextView)finder.castView(
            (View)finder.findRequiredView(source, R.id.topic_name, "field 'topicTitle'"),
            R.id.topic_name,
            "field 'topicTitle'"));
        target.topicAuthor = ((TextView)finder.castView(
            (View)finder.findRequiredView(source, R.id.topic_author, "field 'topicAuthor'"),
            R.id.topic_author,
            "field 'topicAuthor'"));
    }
    
    @Override
    public void reset(T target)
    {
        target.topicImage = null;
        target.topicRank = null;
        target.topicTitle = null;
        target.topicAuthor = null;
    }
    
}
