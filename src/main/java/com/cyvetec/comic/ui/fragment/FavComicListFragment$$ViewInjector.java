/*
 * Binds the four view fields of a FavComicListFragment to views found in the given source, and
 * clears them again. inject looks each id up with ButterKnife's findRequiredView, which throws
 * when the id is absent, and passes the result through castView to the field's type. The quoted
 * field name in each call is used in those error messages. reset nulls the same four fields, so
 * the fragment holds no view references after it runs.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.MultiSwipeRefreshLayout;

public class FavComicListFragment$$ViewInjector<T extends FavComicListFragment>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    target.mSwipeRefreshLayout = ((MultiSwipeRefreshLayout)finder.castView((View)finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'"), R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'"));
    target.mRecyclerView = ((RecyclerView)finder.castView((View)finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'"), R.id.recyclerView, "field 'mRecyclerView'"));
    target.mEmptyLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'"), R.id.empty_layout, "field 'mEmptyLayout'"));
    target.mEmptyText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'"), R.id.empty_text, "field 'mEmptyText'"));
  }

  @Override
  public void reset(T target)
  {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
    target.mEmptyText = null;
  }
}
