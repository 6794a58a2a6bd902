/*
 * Binds the three views of FindTopicFragment by resource id after the parent injector has bound
 * its own, and clears them again in reset. Each lookup goes through findRequiredView, so a layout
 * without swipe_refresh_layout, recyclerView or line fails at injection with the field name in the
 * message. reset calls super first, then nulls the fields.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.R;

public class FindTopicFragment$$ViewInjector<T extends FindTopicFragment> extends AbstractHeaderScrollFragment$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);
        target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'"), R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
        target.mRecyclerView = (ObservableRecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'"), R.id.recyclerView, "field 'mRecyclerView'");
        target.mLine = (View) finder.findRequiredView(source, R.id.line, "field 'mLine'");
    }

    @Override
    public void reset(T target) {
        super.reset(target);
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mLine = null;
    }
}
