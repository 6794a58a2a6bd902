/*
 * Binds the fragment's swipe-refresh container and its observable list to their layout ids,
 * casting each found view to its field's type; reset clears both fields again.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.cyvetec.comic.R;

public class FindCategoryFragment$$ViewInjector<T extends FindCategoryFragment> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView throws, naming the quoted field, when the id is missing from the
		// inflated view, so the layout must contain both views.
		view = (View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
		target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
		view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecommendView'");
		target.mRecommendView = (ObservableRecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecommendView'");
	}

	@Override public void reset(T target) {
		target.mSwipeRefreshLayout = null;
		target.mRecommendView = null;
	}
}
