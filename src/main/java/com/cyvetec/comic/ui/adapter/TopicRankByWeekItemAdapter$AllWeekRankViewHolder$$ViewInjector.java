/*
 * Binds the all-week-rank holder's layout field to the required view with id layout in the source,
 * and clears that field on reset.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicRankByWeekItemAdapter$AllWeekRankViewHolder$$ViewInjector<T extends TopicRankByWeekItemAdapter.AllWeekRankViewHolder>
    implements ButterKnife.Injector<T>
{
    
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source)
    {
        target.layout = ((RelativeLayout)finder.castView(
            (View)finder.findRequiredView(source, R.id.layout, "field 'layout'"), R.id.layout, "field 'layout'"));
    }
    
    @Override
    public void reset(T target)
    {
        // Undoing inject leaves the holder with no view reference.
        target.layout = null;
    }
    
}
