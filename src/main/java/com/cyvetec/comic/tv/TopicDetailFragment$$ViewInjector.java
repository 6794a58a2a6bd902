/*
 * Binds the views of an inflated topic-detail layout to the fragment's fields and clears them
 * again. inject looks up each of the eight ids in source through the finder and casts the view to
 * the field's declared type. reset sets the same eight fields back to null so the fragment keeps
 * no views once it is released.
 */
package com.cyvetec.comic.tv;

import android.view.View;

import butterknife.ButterKnife;

public class TopicDetailFragment$$ViewInjector<T extends com.cyvetec.comic.tv.TopicDetailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws an exception naming the field when the id is absent, so every one of
    // these ids must exist in the layout the fragment inflates.
    target.mTopicCover = finder.castView((View) finder.findRequiredView(source, R.id.topic_cover, "field 'mTopicCover'"), R.id.topic_cover, "field 'mTopicCover'");
    target.mTopicTitle = finder.castView((View) finder.findRequiredView(source, R.id.topic_title, "field 'mTopicTitle'"), R.id.topic_title, "field 'mTopicTitle'");
    target.mTopicAuthor = finder.castView((View) finder.findRequiredView(source, R.id.topic_author, "field 'mTopicAuthor'"), R.id.topic_author, "field 'mTopicAuthor'");
    target.mTopicDesc = finder.castView((View) finder.findRequiredView(source, R.id.topic_desc, "field 'mTopicDesc'"), R.id.topic_desc, "field 'mTopicDesc'");
    target.mActionButton = finder.castView((View) finder.findRequiredView(source, R.id.action_button, "field 'mActionButton'"), R.id.action_button, "field 'mActionButton'");
    target.mActionExtra = finder.castView((View) finder.findRequiredView(source, R.id.action_extra, "field 'mActionExtra'"), R.id.action_extra, "field 'mActionExtra'");
    target.mComicList = finder.castView((View) finder.findRequiredView(source, R.id.comic_list, "field 'mComicList'"), R.id.comic_list, "field 'mComicList'");
    target.mProgress = finder.castView((View) finder.findRequiredView(source, R.id.progress_bar, "field 'mProgress'"), R.id.progress_bar, "field 'mProgress'");
  }

  @Override public void reset(T target) {
    // Must cover the same fields as inject, or a field left out would keep holding its view.
    target.mTopicCover = null;
    target.mTopicTitle = null;
    target.mTopicAuthor = null;
    target.mTopicDesc = null;
    target.mActionButton = null;
    target.mActionExtra = null;
    target.mComicList = null;
    target.mProgress = null;
  }
}
