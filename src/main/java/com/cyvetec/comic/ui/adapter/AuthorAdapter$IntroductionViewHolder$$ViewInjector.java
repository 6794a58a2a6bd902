/*
 * Connects the four views of the author introduction row to IntroductionViewHolder. intro and
 * summary are cast to their field types, line1 and line2 are kept as plain Views, and reset nulls
 * all four.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class AuthorAdapter$IntroductionViewHolder$$ViewInjector<T extends AuthorAdapter.IntroductionViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.author_intro, "field 'intro'");
    target.intro = finder.castView(view, R.id.author_intro, "field 'intro'");
    // summary is declared as an EmojiconTextView, so castView depends on the author_summary view
    // being of that type in the inflated layout.
    view = finder.findRequiredView(source, R.id.author_summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.author_summary, "field 'summary'");
    view = finder.findRequiredView(source, R.id.line1, "field 'line1'");
    target.line1 = view;
    view = finder.findRequiredView(source, R.id.line2, "field 'line2'");
    target.line2 = view;
  }

  @Override public void reset(T target) {
    target.intro = null;
    target.summary = null;
    target.line1 = null;
    target.line2 = null;
  }
}
