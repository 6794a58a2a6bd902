/*
 * Binds twelve view fields of an AuthorFragment to views found in an inflated layout, and clears
 * them again. inject looks up each id through the ButterKnife Finder and casts the view to the
 * field's type, while reset sets the same twelve fields to null. inject can only succeed once the
 * layout holding these ids exists, and reset should run only when the views are no longer needed.
 */
package com.cyvetec.comic.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.view.FixedAspectRatioFrameLayout;

/**
 * The type parameter lets one injector serve AuthorFragment and its subclasses, because every
 * field is written through target.
 */
public class AuthorFragment$$ViewInjector<T extends AuthorFragment> implements ButterKnife.Injector<T> {

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		// findRequiredView fails with the quoted field description when the id is missing from
		// source, so each id here must be present in the layout. castView then reports a view of
		// the wrong class using the same description.
		target.mAuthorViewPager = (ViewPager) finder.castView((View)finder.findRequiredView(source, R.id.author_viewpager, "field 'mAuthorViewPager'"), R.id.author_viewpager, "field 'mAuthorViewPager'");
		target.mAuthorTab = (RadioGroup) finder.castView((View)finder.findRequiredView(source, R.id.author_tab, "field 'mAuthorTab'"), R.id.author_tab, "field 'mAuthorTab'");
		target.mPageWrapper = (LinearLayout) finder.castView((View)finder.findRequiredView(source, R.id.pager_wrapper, "field 'mPageWrapper'"), R.id.pager_wrapper, "field 'mPageWrapper'");
		// The field is declared as a plain View, so the found view is assigned without a castView
		// step; mAuthorGradeView below is handled the same way.
		target.mOverlayView = (View)finder.findRequiredView(source, R.id.overlay, "field 'mOverlayView'");
		target.mInterceptionLayout = (FrameLayout) finder.castView((View)finder.findRequiredView(source, R.id.container, "field 'mInterceptionLayout'"), R.id.container, "field 'mInterceptionLayout'");
		target.mFixedAspectRatioFrameLayout = (FixedAspectRatioFrameLayout) finder.castView((View)finder.findRequiredView(source, R.id.cover_layout, "field 'mFixedAspectRatioFrameLayout'"), R.id.cover_layout, "field 'mFixedAspectRatioFrameLayout'");
		target.mAuthorAvatarLayout = (FrameLayout) finder.castView((View)finder.findRequiredView(source, R.id.author_avatar_layout, "field 'mAuthorAvatarLayout'"), R.id.author_avatar_layout, "field 'mAuthorAvatarLayout'");
		target.mAuthorAvatar = (ImageView) finder.castView((View)finder.findRequiredView(source, R.id.author_avatar, "field 'mAuthorAvatar'"), R.id.author_avatar, "field 'mAuthorAvatar'");
		target.mAuthorGradeView = (View)finder.findRequiredView(source, R.id.user_v_layout, "field 'mAuthorGradeView'");
		target.mAuthorNicknameView = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.author_nick_name, "field 'mAuthorNicknameView'"), R.id.author_nick_name, "field 'mAuthorNicknameView'");
		target.mUintro = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.author_u_intro, "field 'mUintro'"), R.id.author_u_intro, "field 'mUintro'");
		target.mFollowers = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.author_followers, "field 'mFollowers'"), R.id.author_followers, "field 'mFollowers'");
	}
	/**
	 * Nulls exactly the fields inject set, in the same order, so the target keeps no references to
	 * the views afterwards.
	 */
	@Override
	public void reset(T target) {
		target.mAuthorViewPager = null;
		target.mAuthorTab = null;
		target.mPageWrapper = null;
		target.mOverlayView = null;
		target.mInterceptionLayout = null;
		target.mFixedAspectRatioFrameLayout = null;
		target.mAuthorAvatarLayout = null;
		target.mAuthorAvatar = null;
		target.mAuthorGradeView = null;
		target.mAuthorNicknameView = null;
		target.mUintro = null;
		target.mFollowers = null;
	}
}
