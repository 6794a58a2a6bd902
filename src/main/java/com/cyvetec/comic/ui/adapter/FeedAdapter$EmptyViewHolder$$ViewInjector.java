/*
 * Finds the empty-state row's message and button views by id and stores both on EmptyViewHolder as
 * TextViews, including the one whose field is named image. reset clears both fields.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class FeedAdapter$EmptyViewHolder$$ViewInjector<T extends com.cyvetec.comic.ui.adapter.FeedAdapter.EmptyViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id fails here, with the field name in the message.
        view = finder.findRequiredView(source, R.id.empty_img, "field 'image'");
        target.image = finder.castView(view, R.id.empty_img, "field 'image'");
        view = finder.findRequiredView(source, R.id.empty_text, "field 'text'");
        target.text = finder.castView(view, R.id.empty_text, "field 'text'");
    }

    @Override public void reset(T target) {
        target.image = null;
        target.text = null;
    }
}
