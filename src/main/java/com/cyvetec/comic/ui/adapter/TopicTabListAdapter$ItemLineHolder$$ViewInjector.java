/*
 * Binds the required item_line view to itemLine and nulls it on reset. Subclass injectors reuse
 * this by calling super.inject and super.reset before touching their own fields.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$ItemLineHolder$$ViewInjector<T extends TopicTabListAdapter.ItemLineHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.itemLine = finder.findRequiredView(source, R.id.item_line, "field 'itemLine'");
    }

    @Override public void reset(T target) {
        target.itemLine = null;
    }
}
