/*
 * Hosts an author's profile screen: a header with cover, avatar, nickname, intro and follower
 * count sits above a two-page ViewPager. Page 0 is AuthorInfoFragment and page 1 is
 * AuthorFeedFragment, and a RadioGroup is kept in step with the pager. Both pages report scrolling
 * through one shared callback, and applyScrollProgress turns that scroll into header translation
 * and fades. Header sizes are measured once on the first layout, and a delayed LocalHandler
 * message then pushes the initial top offset into both pages. loadAuthorData sends a tracking
 * payload with the author request and binds the returned User into the header and the info page,
 * so setAuthorId has to be called before that load.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.AuthorActivity;
import com.cyvetec.comic.ui.adapter.FragmentPagerAdapter;
import com.cyvetec.comic.ui.view.FixedAspectRatioFrameLayout;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.makeramen.RoundedTransformationBuilder;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthorFragment extends Fragment {
	static final String TAG = AuthorFragment.class.getSimpleName();
	
	/**
	 * These fields are filled by the generated injector in onCreateView and stay null until then,
	 * which is why isInfoTabSelected and resetAuthor check them for null.
	 */
	@InjectView(R.id.author_viewpager) ViewPager mAuthorViewPager;
	@InjectView(R.id.author_tab) RadioGroup mAuthorTab;
	@InjectView(R.id.pager_wrapper) LinearLayout mPageWrapper;
	@InjectView(R.id.overlay) View mOverlayView;
	@InjectView(R.id.container) FrameLayout mInterceptionLayout;
	@InjectView(R.id.cover_layout) FixedAspectRatioFrameLayout mFixedAspectRatioFrameLayout;
	@InjectView(R.id.author_avatar_layout) FrameLayout mAuthorAvatarLayout;
	@InjectView(R.id.author_avatar) ImageView mAuthorAvatar;
	@InjectView(R.id.user_v_layout) View mAuthorGradeView;
	@InjectView(R.id.author_nick_name) TextView mAuthorNicknameView;
	@InjectView(R.id.author_u_intro) TextView mUintro;
	@InjectView(R.id.author_followers) TextView mFollowers;
	
	private FragmentPagerAdapter pagerAdapter;
	private List<Fragment> pages;
	AuthorInfoFragment infoFragment;
	AuthorFeedFragment feedFragment;
	User user;
	
	int headerHeight;  //全部滚完的偏移量
	int tabHeight;
	int scrollRange;  //最后停留的位置，就是向上偏移的值
	int nicknameScrollOffset; //昵称滚动的距离
	long authorId;
	
	/**
	 * Starts at 1 to match the feed tab, which onCreateView checks first.
	 */
	int currentPage = 1;
	boolean pageChanged;
	LocalHandler handler;
	private Transformation avatarTransform;
	
	public static AuthorFragment newInstance() {
        return new AuthorFragment();
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The corner radius is half of that dimension: 96 px gives 48 px corners, so a square
		// image of that size comes out round without oval mode.
		avatarTransform = new RoundedTransformationBuilder().borderWidthDp(0).cornerRadius((float) (UIUtil.getDimensionPixelSize(R.dimen.dialog_show_comic_author_avatar) / 2)).oval(false).build();
		
		// The order of these adds fixes the pager indices used everywhere else: info is 0 and feed
		// is 1. Both pages share scrollCallbacks, so either one can drive the header.
		pages = new ArrayList<Fragment>(2);
		infoFragment = AuthorInfoFragment.newInstance();
		infoFragment.setScrollCallbacks(scrollCallbacks);
		feedFragment = AuthorFeedFragment.newInstance();
		feedFragment.setScrollCallbacks(scrollCallbacks);
		pages.add(infoFragment);
		// Passes on an id that setAuthorId stored before onCreate, when there was no feed page yet
		// to forward it to.
		feedFragment.setAuthorId(authorId);
		pages.add(feedFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.author_fragment, container, false);
		ButterKnife.inject(this, view);
		// Must exist before the layout listener below runs, because that listener posts to it.
		handler = new LocalHandler(this);
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), pages);
		mAuthorViewPager.setAdapter(pagerAdapter);
		mAuthorViewPager.addOnPageChangeListener(pageChangeListener);
		mAuthorTab.setOnCheckedChangeListener(tabCheckListener);
		// Checking the feed tab fires tabCheckListener, which moves the pager to page 1, so the
		// screen opens on the feed.
		mAuthorTab.check(R.id.author_tab_feed);
		tabHeight = UIUtil.getDimensionPixelSize(R.dimen.profile_tab_tab_height);
		
		mInterceptionLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
            @Override
			public void onGlobalLayout() {
            	// Runs on the first layout pass, when view sizes and positions are real. The
            	// listener removes itself below, so these values are taken only once.
            	nicknameScrollOffset = getNicknameScrollSpace();
            	headerHeight = mFixedAspectRatioFrameLayout.getHeight();
            	// Top padding equal to the header height places the pager content below the cover
            	// before any scroll.
            	mPageWrapper.setPadding(0, headerHeight, 0, 0);

            	// Message what 0 carries 0 as arg1 (the scroll) and the header plus tab height as
            	// arg2. After 300 ms, LocalHandler hands both values to applyScrollOffset.
            	handler.sendMessageDelayed(handler.obtainMessage(0, 0, headerHeight + mAuthorTab.getHeight()), 300);
                mInterceptionLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // For example, a 600 px header, a 120 px tab and 12dp at 36 px give 444.
                // applyScrollProgress divides by this value to scale the nickname's movement.
                scrollRange = headerHeight - tabHeight - UIUtil.getDimensionPixelSize(R.dimen.dimens_12dp);
			}
                });
		// Requests a layout pass so that the listener above gets called.
		mInterceptionLayout.requestLayout();
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only once the activity exists, because loadAuthorData and its callbacks read
		// getActivity.
		loadAuthorData();
	}
	
	/**
	 * Here headerHeight is the parameter, the header plus tab height taken from the handler
	 * message, not the field. With scrollY 0 the overlay ends fully transparent, and each page
	 * gets that height as its top space. Nothing happens if either page is missing.
	 */
	private void applyScrollOffset(float scrollY, float headerHeight) {
		if (infoFragment == null || feedFragment == null) {
			return;
		}
		updateOverlayAlpha(scrollY, headerHeight);
		infoFragment.setHeaderPadding(headerHeight);
		feedFragment.applyTopOffset(headerHeight);
	}
	
	private void updateOverlayAlpha(float scrollY, float headerHeight) {
		// Clamps -scrollY / headerHeight to 0..1: a 150 px scroll on a 600 px header gives alpha
		// 0.25, and a scrollY of 0 gives 0.
		float alpha = ScrollUtils.getFloat(-scrollY / headerHeight, 0, 1);
		ViewHelper.setAlpha(mOverlayView, alpha);
	}
	
	/**
	 * Takes the vertical distance from the back layout's center to the nickname's center and
	 * halves it, so centers at y 500 and 100 give 200. It stays 0 when the host is not an
	 * AuthorActivity, which sends applyScrollProgress into its fixed-ratio branch.
	 */
	final int getNicknameScrollSpace() {
		FragmentActivity t = getActivity();
		int space = 0;
		if (t instanceof AuthorActivity){
			View back = ((AuthorActivity) t).getBackLayout();
			int[] cp1 = UIUtil.getViewCenter(mAuthorNicknameView);
			int[] cp0 = UIUtil.getViewCenter(back);
			space = cp1[1] - cp0[1];
			if (LogUtil.DEBUG) {
				Log.d(TAG, "getNicknameScrollSpace, space:" + space + ", cp1[1]: " + cp1[1] + ", cp0[1]: " + cp0[1]);
			}
			space /= 2;
		}
		return space;
	}
	
	/**
	 * translationY is minus the visible page's scrollY. The page wrapper and the cover move by the
	 * full amount, while the nickname and the fades are scaled from it.
	 */
	private void applyScrollProgress(float translationY) {
		ViewHelper.setTranslationY(mPageWrapper, translationY);
		ViewHelper.setTranslationY(mFixedAspectRatioFrameLayout, translationY);
		// The nickname moves in proportion to how much of scrollRange has been scrolled, and each
		// intro line after the first adds half a line height. For example, an offset of 200 with
		// three 40 px intro lines gives 240, and a scrollY of 222 against a scrollRange of 444
		// then translates the nickname by 240 * 0.5 = 120 px.
		if (nicknameScrollOffset > 0) 
		{
			int offsetY = nicknameScrollOffset;
			int lineCount = mUintro.getLineCount();
			if (lineCount > 1)
			{
				offsetY += (lineCount-1) * mUintro.getLineHeight() / 2;
			}
			ViewHelper.setTranslationY(mAuthorNicknameView, offsetY * (-translationY / scrollRange));
			if (LogUtil.DEBUG) {
				Log.d(TAG, "1#translationY: " + translationY + ", Y=" + mAuthorNicknameView.getTranslationY());
			}
		}
		else 
		{
			// Without a measured offset, the nickname gets 4.9/12 of the scroll distance as its
			// translation; a 294 px scroll gives about 120 px.
			ViewHelper.setTranslationY(mAuthorNicknameView, -translationY * 4.9f/12);
			if (LogUtil.DEBUG) {
				Log.d(TAG, "2#translationY: " + translationY + ", Y=" + mAuthorNicknameView.getTranslationY());
			}
		}
		
		// This is the scroll as a fraction of the header height. The overlay fades in with it,
		// while the avatar, followers and intro fade out twice as fast. At 150 of 600 px the
		// overlay is at 0.25 and the others at 0.5, and past half the header the others are fully
		// transparent.
		float ratio = - translationY / (float)headerHeight;
		
		ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(ratio, 0, 1));
		ViewHelper.setAlpha(mAuthorAvatarLayout, ScrollUtils.getFloat(1 - ratio * 2, 0, 1));
		ViewHelper.setAlpha(mFollowers, ScrollUtils.getFloat(1 - ratio * 2, 0, 1));
		ViewHelper.setAlpha(mUintro, ScrollUtils.getFloat(1 - ratio * 2, 0, 1));
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Records whether the selection moved to a different page before currentPage is
			// overwritten.
			pageChanged = position != currentPage;
			currentPage = position;
			// Each page switch restores the header and scrolls both pages to the top, so the new
			// page starts against an unscrolled header.
			resetHeaderViews();
			// Keeps the tab in step when the page changes by swipe.
			mAuthorTab.check(position == 0 ? R.id.author_tab_info : R.id.author_tab_feed);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Returns the header views moved or faded by applyScrollProgress to their rest state and
	 * scrolls both pages back to position 0.
	 */
	final void resetHeaderViews() {
		ViewHelper.setTranslationY(mPageWrapper, 0);
		ViewHelper.setTranslationY(mFixedAspectRatioFrameLayout, 0);
		ViewHelper.setTranslationY(mAuthorNicknameView, 0);
		ViewHelper.setAlpha(mAuthorAvatarLayout, 1);
		ViewHelper.setAlpha(mFollowers, 1);
		ViewHelper.setAlpha(mUintro, 1);
		if (feedFragment != null) {
			feedFragment.scrollToTop();
		}
		if (infoFragment != null) {
			infoFragment.scrollToTop();
		}
	}
	
	private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps each tab id to its pager index, info to 0 and feed to 1; any other id is
			// ignored.
			switch (checkedId) {
			case R.id.author_tab_info:
				mAuthorViewPager.setCurrentItem(0, true);
				break;
			case R.id.author_tab_feed:
				mAuthorViewPager.setCurrentItem(1, true);
				break;
			}
		}
	};
	
	private ObservableScrollViewCallbacks scrollCallbacks = new ObservableScrollViewCallbacks() {
		
		@Override
		public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
			// Whichever page scrolled, its scroll is negated into a translation for the header.
			applyScrollProgress(-scrollY);
		}
		
		@Override
		public void onDownMotionEvent() {
		}
		
		@Override
		public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		}
	};
	
	/**
	 * Applies a follow toggle locally: the follower count changes by one in the matching
	 * direction. The text is redrawn only under the same V and canPubFeed condition that makes
	 * bindUser show it, and nothing happens before a user has loaded.
	 */
	public void setFollowing(boolean followed) {
		if (null != user) {
			user.setFollowing(followed);
			user.setFollowers(followed ? user.getFollowers()+1 : user.getFollowers()-1);
            if (user.isV() && user.canPubFeed()) {
            	updateFollowersText();
            }
		}
	}
	
	private void updateFollowersText() {
		if (user != null) {
			int fansCount = user.getFollowers();
            // A count of exactly 0 uses the no-followers text. Above 100000 the count is shown in
            // truncated units of ten thousand (123456 gives 1234560 / 100000 = 12), and 1 to
            // 100000 shows the plain number.
            if (fansCount == 0) {
            	mFollowers.setText(R.string.no_followers);
            } else if (fansCount > 100000) {
            	mFollowers.setText(UIUtil.getFormattedString(R.string.followers_ten_thousand, fansCount * 10 / 100000));
            } else {
            	mFollowers.setText(UIUtil.getFormattedString(R.string.followers_count, fansCount));
            }
		}
	}
	
	private void bindUser(User user) {
		if (user != null) {
			// The grade view tracks isV on every bind, so it is hidden again for a user without
			// it.
			if (user.isV()) {
				mAuthorGradeView.setVisibility(View.VISIBLE);
			} else {
				mAuthorGradeView.setVisibility(View.GONE);
			}
			// When the avatar URL is empty, mAuthorAvatar keeps whatever it showed before.
			if (!TextUtils.isEmpty(user.getAvatar_url())) {
				String url = user.getAvatar_url();
				// Picks the high-quality or regular URL variant according to ImageQualityManager's
				// current setting.
				url = ImageQualityManager.getInstance().isHighQuality() ? ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.AUTHOR_AVATAR, url)
						: ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.AUTHOR_AVATAR, url);
				Picasso.with(getActivity()).load(url).transform(avatarTransform).priority(Picasso.Priority.HIGH).fit().centerCrop().into(mAuthorAvatar);
			}
			mAuthorNicknameView.setText(user.getNickname());
			String intro = user.getUintro();
			// The intro view is always shown, and a missing intro is bound as empty text.
			mUintro.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(intro)) {
				mUintro.setText("");
			} else {
				mUintro.setText(intro);
			}
			// Followers appear only for V users who can publish feeds; otherwise mFollowers keeps
			// its layout visibility.
			if (user.isV() && user.canPubFeed()) {
            	mFollowers.setVisibility(View.VISIBLE);
            	updateFollowersText();
			}
		}
	}
	
	/**
	 * Stores the id and forwards it to the feed page if that page already exists; before that,
	 * onCreate does the forwarding.
	 */
	public void setAuthorId(long authorId) {
		this.authorId = authorId;
		if (feedFragment != null) {
			feedFragment.setAuthorId(this.authorId);
		}
	}
	
	/**
	 * Treats the info tab as selected while the pager has not been injected yet.
	 */
	public boolean isInfoTabSelected() {
		return mAuthorViewPager == null || (mAuthorViewPager.getCurrentItem() == 0);
	}
	
	/**
	 * bindUser does nothing for a null user, but the info page still gets the null user with the
	 * error flag and shows its failure state.
	 */
	private void onUserLoaded(User user, boolean error) {
		bindUser(user);
		if (null != infoFragment) {
			infoFragment.bindUser(user, error);
		}
	}
	
	/**
	 * Fills the author-home tracking model from the stable-status model and the author id,
	 * serializes it into the request data, and removes it from the agent once it is serialized.
	 */
	public void loadAuthorData() {
		StableStatusModel statusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
		ReadAuthorHomePageModel readAuthorHomePageModel = (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadAuthorHomePage);
		readAuthorHomePageModel.HomepageTabName = statusModel.tabFirstPage;
		readAuthorHomePageModel.HomepageUpdateDate = statusModel.dayFirstPage;
		readAuthorHomePageModel.VCommunityTabName = statusModel.tabVCommunity;
		
		readAuthorHomePageModel.AuthorID = authorId;
		String userId = KKAccountManager.getInstance().getUserInfo(getActivity()).getId();
		// Falls back to Client.identity when the account has no id.
		userId = TextUtils.isEmpty(userId) ? Client.identity : userId;
		String data = KKTrackAgent.getInstance().createServerTrackData(readAuthorHomePageModel, userId, Client.identity);
		KKTrackAgent.getInstance().removeModel(EventType.ReadAuthorHomePage);
		KKMHApp.getRestClient().getAuthorInfo(authorId, data, new Callback<User>() {
			@Override
			public void success(User u, Response resp) {
				// Drops the result when the host activity has finished, so no views are bound
				// after it is gone.
				if (Utility.isActivityFinished(getActivity())) {
					return;
				}
				// When showModelError returns true, the result is treated as a load failure: it is
				// not bound or stored in user, and the subscribe state is left alone.
				if(RetrofitErrorUtil.showModelError(getActivity(), u)){
					onUserLoaded(null, true);
					return;
				}
				user = u;
				// The subscribe state goes to the host only on another author's page, and only
				// when the host is an AuthorActivity.
				if (!UserUtil.isCurrentUser(authorId)) {
					FragmentActivity t = getActivity();
					if (t instanceof AuthorActivity) {
						((AuthorActivity) t).setSubscribeState(user.isFollowing());
					}
				}
				onUserLoaded(u, false);
			}
			
			@Override
			public void failure(RetrofitError err) {
				if (Utility.isActivityFinished(getActivity())) {
					return;
				}
				// The info page shows its failure text, and the error is then passed to
				// showRetrofitError.
				onUserLoaded(null, true);
				RetrofitErrorUtil.showRetrofitError(getActivity(), err);
			}
		});	
    }
	
	public void refreshFeed() {
		if (feedFragment != null) {
			feedFragment.loadFeeds(false);
		}
	}
	
	/**
	 * Holds the user from the last successful, error-free load, or null before one has loaded or
	 * after resetAuthor.
	 */
	public User getUser() {
		return user;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the shared scrollCallbacks from both pages when this fragment is destroyed.
		if (infoFragment != null) {
			infoFragment.clearScrollCallbacks();
		}
		if (feedFragment != null) {
			feedFragment.clearScrollCallbacks();
		}
	}
	
	/**
	 * Clears the author id and user, moves the tab back to feed and empties both pages. Header
	 * views keep their last bound text and image.
	 */
	public void resetAuthor() {
		this.authorId = 0;
		user = null;
		if (mAuthorTab != null) {
			mAuthorTab.check(R.id.author_tab_feed);
		}
		if (infoFragment != null) {
			infoFragment.refreshAdapter();
		}
		if (feedFragment != null) {
			feedFragment.reset();
		}
	}
	
	/**
	 * Holds the fragment only weakly, so a pending delayed message does not keep it reachable; a
	 * message that arrives after the fragment is collected is dropped.
	 */
	static class LocalHandler extends Handler {
		WeakReference<AuthorFragment> fragmentRef;
		
		LocalHandler(AuthorFragment fragment) {
			fragmentRef = new WeakReference<AuthorFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AuthorFragment fragment = fragmentRef.get();
			// Only what 0 is handled, with arg1 as the scroll and arg2 as the height passed to
			// applyScrollOffset.
			switch(msg.what) {
			
			case 0:
				//第一次加载的滚动调整
				if (fragment != null) {
					fragment.applyScrollOffset(msg.arg1, msg.arg2);
				}
				break;
			}
		}
	};
}
