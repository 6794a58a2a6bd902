/*
 * Binds each of the profile fragment's 25 view fields to its widget in an inflated layout, and
 * clears them again. inject finds every id under the source view through the finder. For fields
 * declared narrower than View, it then casts the result to that field's type. reset sets the same
 * fields back to null. The field description passed with each lookup is used only to name the
 * field when a lookup or cast fails.
 */
package com.cyvetec.comic.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.library.ui.view.CircularProgressBar;

/**
 * T may be MainTabProfileFragment or a subclass. Every assignment writes fields declared in
 * MainTabProfileFragment, so those fields must stay non-private.
 */
public class MainTabProfileFragment$$ViewInjector<T extends MainTabProfileFragment> implements ButterKnife.Injector<T> {

    /**
     * Every lookup runs against source, the root of the inflated layout. If an id is missing,
     * findRequiredView fails with an error naming the field from its description string, so the
     * layout must contain all 25 ids before the fragment can bind at all.
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {

        // castView turns the found View into the field's declared type, here ImageView. If the
        // widget has another type, it fails with the same field description.
        target.mVLayout = finder.castView((View) finder.findRequiredView(source, R.id.user_v_layout, "field 'mVLayout'"), R.id.user_v_layout, "field 'mVLayout'");
        target.mLoginAvatar = finder.castView((View) finder.findRequiredView(source, R.id.profile_login_avatar, "field 'mLoginAvatar'"), R.id.profile_login_avatar, "field 'mLoginAvatar'");
        target.mProfileLoginName = finder.castView((View) finder.findRequiredView(source, R.id.profile_login_name, "field 'mProfileLoginName'"), R.id.profile_login_name, "field 'mProfileLoginName'");
        target.mNewsLayout = finder.castView((View) finder.findRequiredView(source, R.id.profile_news, "field 'mNewsLayout'"), R.id.profile_news, "field 'mNewsLayout'");
        // Fields declared as plain View take the lookup result directly with no cast, so any
        // widget type is accepted for these ids.
        target.mAttentionLayout = finder.findRequiredView(source, R.id.attention_layout, "field 'mAttentionLayout'");
        target.mFavLayout = finder.findRequiredView(source, R.id.fav_layout, "field 'mFavLayout'");
        target.mSetUpLayout = finder.findRequiredView(source, R.id.setup_layout, "field 'mSetUpLayout'");
        target.mNewsCount = finder.castView((View) finder.findRequiredView(source, R.id.news_count, "field 'mNewsCount'"), R.id.news_count, "field 'mNewsCount'");
        target.mNewsContent = finder.castView((View) finder.findRequiredView(source, R.id.news_content, "field 'mNewsContent'"), R.id.news_content, "field 'mNewsContent'");
        target.mCacheLayout = finder.castView((View) finder.findRequiredView(source, R.id.cache_layout, "field 'mCacheLayout'"), R.id.cache_layout, "field 'mCacheLayout'");
        target.mCacheStatusView = finder.castView((View) finder.findRequiredView(source, R.id.cache_task_status, "field 'mCacheStatusView'"), R.id.cache_task_status, "field 'mCacheStatusView'");
        target.mCacheTaskDesc = finder.castView((View) finder.findRequiredView(source, R.id.cache_task_desc, "field 'mCacheTaskDesc'"), R.id.cache_task_desc, "field 'mCacheTaskDesc'");
        target.mCacheProgress = finder.castView((View) finder.findRequiredView(source, R.id.cache_progress, "field 'mCacheProgress'"), R.id.cache_progress, "field 'mCacheProgress'");
        target.mCacheGuideAboveView = finder.castView((View) finder.findRequiredView(source, R.id.cache_guide_layout_above, "field 'mCacheGuideAboveView'"), R.id.cache_guide_layout_above, "field 'mCacheGuideAboveView'");
        target.mCacheGuideBottomView = finder.castView((View) finder.findRequiredView(source, R.id.cache_guide_layout_bottom, "field 'mCacheGuideBottomView'"), R.id.cache_guide_layout_bottom, "field 'mCacheGuideBottomView'");
        target.mNickNameErrorLayout = finder.castView((View) finder.findRequiredView(source, R.id.nick_name_error_layout, "field 'mNickNameErrorLayout'"), R.id.nick_name_error_layout, "field 'mNickNameErrorLayout'");
        target.mNickNameErrorInfo = finder.castView((View) finder.findRequiredView(source, R.id.nick_name_error_info, "field 'mNickNameErrorInfo'"), R.id.nick_name_error_info, "field 'mNickNameErrorInfo'");
        target.mNickNameErrorClose = finder.castView((View) finder.findRequiredView(source, R.id.nick_name_error_close, "field 'mNickNameErrorClose'"), R.id.nick_name_error_close, "field 'mNickNameErrorClose'");
        // The history entry and its divider are still required here, even though the fragment
        // hides both right after binding.
        target.mViewHistory = finder.findRequiredView(source, R.id.topic_history, "field 'mViewHistory'");
        target.mHistoryBottomLine = finder.findRequiredView(source, R.id.history_bottom_line, "field 'mHistoryBottomLine'");
        target.mStoreHome = finder.findRequiredView(source, R.id.store_home_layout, "field 'mStoreHome'");
        target.mStoreOrder = finder.findRequiredView(source, R.id.store_order_layout, "field 'mStoreOrder'");
        target.mStoreHomeTopLine = finder.findRequiredView(source, R.id.store_home_layout_top_line, "field 'mStoreHomeTopLine'");
        target.mStoreHomeBottomLine = finder.findRequiredView(source, R.id.store_home_layout_bottom_line, "field 'mStoreHomeBottomLine'");
        target.mStoreOrderBottomLine = finder.findRequiredView(source, R.id.store_order_layout_bottom_line, "field 'mStoreOrderBottomLine'");
    }

    /**
     * Undoes inject field by field. Afterwards the fragment's view fields are null, so code that
     * reads them, such as showNewMessage, must treat null as having no view.
     */
    @Override
    public void reset(T target) {
        // Fields are cleared in the same order they were bound, one line per bound field.
        target.mVLayout = null;
        target.mLoginAvatar = null;
        target.mProfileLoginName = null;
        target.mNewsLayout = null;
        target.mAttentionLayout = null;
        target.mFavLayout = null;
        target.mSetUpLayout = null;
        target.mNewsCount = null;
        target.mNewsContent = null;
        target.mCacheLayout = null;
        target.mCacheStatusView = null;
        target.mCacheTaskDesc = null;
        target.mCacheProgress = null;
        target.mCacheGuideAboveView = null;
        target.mCacheGuideBottomView = null;
        target.mNickNameErrorLayout = null;
        target.mNickNameErrorInfo = null;
        target.mNickNameErrorClose = null;
        target.mViewHistory = null;
        target.mHistoryBottomLine = null;
        target.mStoreHome = null;
        target.mStoreOrder = null;
        target.mStoreHomeTopLine = null;
        target.mStoreHomeBottomLine = null;
        target.mStoreOrderBottomLine = null;
    }
}
