/*
 * Drives the profile tab. It shows the user's avatar, nickname and verified badge, an
 * unread-message badge, the mall entries and the state of today's offline cache task, and sends
 * taps to other screens or to the cache manager. onCreateView binds the views, registers
 * cacheListener and clears viewDestroyed. onResume and onHiddenChanged then refresh the profile,
 * messages, store entries and cache state, and onDestroyView sets the flag again and unregisters
 * the listener. Cache display always goes through refreshCacheTask, which reads today's
 * CacheTaskModel and does nothing while viewDestroyed is true. Unread counts are kept in
 * PollingService, and the cache-guide flag is static across instances.
 */
package com.cyvetec.comic.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.EditProfileActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.mall.MallManager;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.PicassoProvider;
import com.cyvetec.comic.rest.model.API.TimelinePollingResponse;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.service.PollingService;
import com.cyvetec.comic.ui.FavActivity;
import com.cyvetec.comic.ui.MoreActivity;
import com.cyvetec.comic.ui.MsgActivity;
import com.cyvetec.comic.ui.TopicHistoryActivity;
import com.cyvetec.comic.ui.view.CacheNetWorkDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.entity.ReadMyHomePageModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.CircularProgressBar;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class MainTabProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the Timber tag in onActivityCreated.
     */
    public static final String TAG = MainTabProfileFragment.class.getSimpleName();

    @InjectView(R.id.user_v_layout)
    ImageView mVLayout;
    @InjectView(R.id.profile_login_avatar)
    ImageView mLoginAvatar;
    @InjectView(R.id.profile_login_name)
    TextView mProfileLoginName;
    @InjectView(R.id.profile_news)
    RelativeLayout mNewsLayout;
    @InjectView(R.id.attention_layout)
    View mAttentionLayout;
    @InjectView(R.id.fav_layout)
    View mFavLayout;
    @InjectView(R.id.setup_layout)
    View mSetUpLayout;
    @InjectView(R.id.news_count)
    TextView mNewsCount;
    @InjectView(R.id.news_content)
    TextView mNewsContent;
    @InjectView(R.id.cache_layout)
    RelativeLayout mCacheLayout;
    @InjectView(R.id.cache_task_status)
    ImageView mCacheStatusView;
    @InjectView(R.id.cache_task_desc)
    TextView mCacheTaskDesc;
    @InjectView(R.id.cache_progress)
    CircularProgressBar mCacheProgress;
    @InjectView(R.id.cache_guide_layout_above)
    ImageView mCacheGuideAboveView;
    @InjectView(R.id.cache_guide_layout_bottom)
    ImageView mCacheGuideBottomView;
    @InjectView(R.id.nick_name_error_layout)
    RelativeLayout mNickNameErrorLayout;
    @InjectView(R.id.nick_name_error_info)
    TextView mNickNameErrorInfo;
    @InjectView(R.id.nick_name_error_close)
    ImageView mNickNameErrorClose;
    @InjectView(R.id.topic_history)
    View mViewHistory;
    @InjectView(R.id.history_bottom_line)
    View mHistoryBottomLine;
    @InjectView(R.id.store_home_layout)
    View mStoreHome;
    @InjectView(R.id.store_order_layout)
    View mStoreOrder;
    @InjectView(R.id.store_home_layout_top_line)
    View mStoreHomeTopLine;
    @InjectView(R.id.store_home_layout_bottom_line)
    View mStoreHomeBottomLine;
    @InjectView(R.id.store_order_layout_bottom_line)
    View mStoreOrderBottomLine;
    Handler mainHandler;
    /**
     * Built in onCreateView. Its callback turns viewDestroyed back to false, which ends the pause
     * that beforeUpdateCacheStatus starts.
     */
    Handler refreshHandler;

    /**
     * Receives 0 when there are unread messages and 1 when there are none or they have just been
     * opened.
     */
    private FragmentMessageListener messageListener;
    /**
     * Built in onCreate, so onCreate must run before onCreateView or profileUpdate loads an
     * avatar.
     */
    private Transformation avatarTransformation;
    /**
     * Computed when the fragment is constructed, in pixels. It serves as both the width and the
     * height of the resized avatar, and its half sets the corner radius.
     */
    private final int avatarWidth = UIUtil.getDimensionPixelSize(R.dimen.main_tab_profile_avatar_width);
    /**
     * Static, so it is shared by every instance and outlives view recreation. enableCacheGuide
     * sets it, and a tap on a cache or guide view clears it.
     */
    private static boolean cacheGuideEnabled;
    /**
     * Time of the last accepted cache tap, used to drop taps that come less than 500 ms later.
     */
    private long lastCacheClickTime;

    /**
     * Also raised for up to a second by cacheListener.beforeUpdateCacheStatus, which holds back
     * cache redraws while the flag is up.
     */
    boolean viewDestroyed = true; // 由于该fragment需要支持更新UI. 如果View还未初始化. 则不执行UI更新代码. 在onCreateView中将标识设为false. 在onDestroyView中将标识设为true. 每次UI更新时判断条件是否满足.


    public void setMessageListener(FragmentMessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * Creates the fragment with no arguments bundle, so every value it shows is read at runtime.
     */
    public static MainTabProfileFragment newInstance() {
        return new MainTabProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The radius is half the avatar width in integer pixels, for example 81 / 2 = 40. That
        // makes the square image nearly round without oval mode and adds a 1 dp border.
        avatarTransformation = new RoundedTransformationBuilder()
                .borderWidthDp(1f)
                .borderColor(UIUtil.getColor(R.color.color_10000000))
                .cornerRadius((float) (avatarWidth / 2))
                .oval(false).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_profile, container, false);
        // Must come before any field use, because every view field is null until it is bound here.
        ButterKnife.inject(this, view);

        // userInfo may be null. The avatar and nickname are set only when an avatar URL exists.
        // Otherwise the nickname keeps its layout default until onResume calls profileUpdate.
        SignUserInfo userInfo = KKAccountManager.getInstance().getUserInfo(getActivity());
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar_url())) {
            String avatarUrl = userInfo.getAvatar_url();
            String imageUrl = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.PROFILE_AVATAR, avatarUrl);
            Picasso.with(getActivity()).load(imageUrl)
                    .resize(avatarWidth, avatarWidth)
                    .transform(avatarTransformation).into(mLoginAvatar);
            mProfileLoginName.setText(userInfo.getNickname());
        }
        // Every tap target shares this fragment as listener, and onClick tells them apart by view
        // id.
        mLoginAvatar.setOnClickListener(this);
        mNewsLayout.setOnClickListener(this);
        mAttentionLayout.setOnClickListener(this);
        mFavLayout.setOnClickListener(this);
        mSetUpLayout.setOnClickListener(this);
        mCacheLayout.setOnClickListener(this);
        mCacheStatusView.setOnClickListener(this);
        mCacheProgress.setOnClickListener(this);
        mCacheGuideAboveView.setOnClickListener(this);
        mCacheGuideBottomView.setOnClickListener(this);
        mNickNameErrorClose.setOnClickListener(this);
        mStoreHome.setOnClickListener(this);
        mStoreOrder.setOnClickListener(this);
        mViewHistory.setOnClickListener(this);
        // Accepts a null userInfo and then hides the nickname hint.
        showNickNameError(userInfo);
        // Resets the debounce so that the first cache tap on a new view is always accepted.
        lastCacheClickTime = 0;
        // Guide views change only when the static flag is set; otherwise they keep the layout's
        // default visibility.
        if (cacheGuideEnabled) {
            mCacheGuideAboveView.setVisibility(View.VISIBLE);
            mCacheGuideBottomView.setVisibility(View.VISIBLE);
        }

        // Has to come before refreshCacheTask just below, which draws nothing while the flag is
        // still true.
        viewDestroyed = false;
        mainHandler = new Handler();

        refreshCacheTask();
        // Registered once per created view and removed in onDestroyView, so a listener never
        // outlives its view.
        KKCacheManager.getInstance().addUIListener(cacheListener);

        // 隐藏观看历史入口
        mViewHistory.setVisibility(View.GONE);
        // The divider is hidden together with the entry so that no stray line stays behind.
        mHistoryBottomLine.setVisibility(View.GONE);

        // Any message clears the flag, and returning true marks it handled. The handler is created
        // on the thread running onCreateView, so the callback runs there too.
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                viewDestroyed = false;
                return true;
            }
        });


        return view;
    }

    /**
     * Every callback ends in refreshCacheTask or a change to viewDestroyed, so cache progress is
     * always redrawn from the database row and never from the callback arguments.
     */
    private KKCacheManager.UIListener cacheListener = new KKCacheManager.UIListener() {
        @Override
        public void onProgress(int state, int maxProgress, int progress) {
            // Every progress step refreshes the cache entry.
            updateCacheElementStatus();
        }

        // Pauses redraws. Removing the pending message and posting a new one a second later means
        // repeated calls keep pushing the end of the pause back, until completeUpdateCacheStatus,
        // updateCacheElementStatus or the delayed message clears the flag.
        public void beforeUpdateCacheStatus() {
            viewDestroyed = true;
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessageDelayed(0, 1000);

        }

        // The id is ignored. The refresh re-reads today's task and is skipped while a pause is in
        // force.
        public void updateCacheStatus(long id) {
            refreshCacheTask();
        }

        public void completeUpdateCacheStatus() {
            viewDestroyed = false;
        }

        // Ends any pause before refreshing, so progress steps are always drawn.
        public void updateCacheElementStatus() {
            viewDestroyed = false;
            refreshCacheTask();
        }
    };

    @Override
    public Priority createPriority() {
        return Priority.HIGH;
    }

    public void showNewMessage(int newMsgCount, String newMsgContent) {
        // Both fields are null before the view is bound, so a call at that time changes nothing
        // and does not reach the listener.
        if (mNewsCount == null || mNewsContent == null) {
            return;
        }

        if (newMsgCount > 0) {
            // The count is shown as plain digits, for example 3 becomes "3".
            mNewsCount.setText(newMsgCount + "");
            mNewsCount.setVisibility(View.VISIBLE);
            // With a positive count but empty content, only the number badge shows.
            if (!TextUtils.isEmpty(newMsgContent)) {
                mNewsContent.setText(newMsgContent);
                mNewsContent.setVisibility(View.VISIBLE);
            } else {
                mNewsContent.setVisibility(View.GONE);
            }

            if (messageListener != null) {
                messageListener.onMessage(0);
            }
        } else {
            mNewsCount.setVisibility(View.GONE);
            mNewsContent.setVisibility(View.GONE);

            if (messageListener != null) {
                messageListener.onMessage(1);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets a tag for Timber's next log call.
        Timber.tag(TAG);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the tab becomes visible again; hiding it does nothing.
        if (!hidden) {
            // The cache size is measured on a background thread, so this returns at once.
            trackCacheSize();
            refreshCacheTask();

            // 切换主页Tab, 刷新[漫画商城]入口
            refreshStoreEntries();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_login_avatar:
                // 如果处于登录状态且已认证的用户, 则跳转到作者主页. 否则跳转至编辑资料页.
                if (UserUtil.isLoggedIn(getActivity()) && UserUtil.isVerifiedUser(KKAccountManager.getInstance().getUserInfo(getActivity()))) {
                    ReadAuthorHomePageModel readAuthorHomePageModel = (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadAuthorHomePage);
                    readAuthorHomePageModel.TriggerPage = "MyHomePage";
                    SignUserInfo userInfo = KKAccountManager.getInstance().getUserInfo(getActivity());
                    // The tracking model gets the author fields only when user info exists; the
                    // trigger page is always set.
                    if (userInfo != null) {
                        readAuthorHomePageModel.AuthorID = Long.parseLong(userInfo.getId());
                        readAuthorHomePageModel.NickName = userInfo.getNickname();
                    }
                    CommonUtil.openAuthor(getActivity(), UserUtil.getUserId(), "1");
                } else if (!UserUtil.isLoginRequired(getActivity())) {
                    // The nickname hint is hidden before the editor opens.
                    mNickNameErrorLayout.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.profile_news:
                if (!UserUtil.isLoginRequired(getActivity())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MsgActivity.class);
                    getActivity().startActivity(intent);
                    // Clears the shared unread state as well as the views, so the showNewMessage
                    // call in onResume does not bring the badge back on return.
                    PollingService.setNewMsgCount(0);
                    PollingService.setNewMsgContent("");
                    mNewsCount.setVisibility(View.GONE);
                    mNewsContent.setVisibility(View.GONE);

                    if (messageListener != null) {
                        messageListener.onMessage(1);
                    }
                }
                break;
            case R.id.attention_layout:
                if (!UserUtil.isLoginRequired(getActivity())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FavActivity.class);
                    // The attention and favourite entries open the same activity and differ only
                    // in the "fav_tab" extra.
                    intent.putExtra("fav_tab", 1002);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.fav_layout:
                if (!UserUtil.isLoginRequired(getActivity())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FavActivity.class);
                    intent.putExtra("fav_tab", 1001);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.store_home_layout:
                // Mall entries open without a login check, unlike the message and favourite
                // entries.
                MallManager.openStore(getActivity());
                break;
            case R.id.store_order_layout:
                MallManager.openMyOrders(getActivity());
                break;
            case R.id.topic_history:
                TopicHistoryActivity.start(getActivity());
                break;
            case R.id.cache_task_status:
            case R.id.cache_progress:
            case R.id.cache_layout:
                long currentTime = System.currentTimeMillis();
                // Debounce example: a tap at 10,000 ms is accepted, one at 10,300 ms is dropped
                // (300 < 500), and one at 10,600 ms is accepted. Dropped taps leave
                // lastCacheClickTime alone, so the gap is measured from the last accepted tap.
                if (currentTime - lastCacheClickTime < 500) {
                    break;
                } else {
                    lastCacheClickTime = currentTime;
                }
                if (!PreferencesStorageUtil.isCacheGuideShown(getActivity())) {
                    // The preference records that the guide was seen, and clearing the static flag
                    // stops later views from showing it again.
                    PreferencesStorageUtil.setCacheGuideShown(getActivity(), true);
                }
                cacheGuideEnabled = false;
                if (mCacheGuideBottomView.getVisibility() == View.VISIBLE || mCacheGuideAboveView.getVisibility() == View.VISIBLE) {
                    mCacheGuideAboveView.setVisibility(View.GONE);
                    mCacheGuideBottomView.setVisibility(View.GONE);
                }
                CacheTaskModel cacheModel = CacheTaskModel.queryByDay(System.currentTimeMillis());
                // State 4 is drawn as success by updateCacheStatus, so a finished task only gets a
                // toast and is not restarted.
                if (cacheModel != null && cacheModel.getState() == 4) {
                    UIUtil.showToast(getActivity(), R.string.toast_cache_sucessed);
                } else if (NetWorkUtil.isMobileNetwork(getActivity()) && !KKCacheManager.getInstance().isCaching(0)) {
                    CacheNetWorkDialog netWorkDialog = new CacheNetWorkDialog(getActivity());
                    netWorkDialog.show();
                } else {
                    KKCacheManager.getInstance().startCache(0);
                }
                break;
            case R.id.setup_layout:
                // Settings opens without a login check.
                Intent intent = new Intent();
                intent.setClass(getActivity(), MoreActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.cache_guide_layout_above:
            case R.id.cache_guide_layout_bottom:
                // Closing a guide view hides both guide views in one step.
                if (!PreferencesStorageUtil.isCacheGuideShown(getActivity())) {
                    PreferencesStorageUtil.setCacheGuideShown(getActivity(), true);
                }
                cacheGuideEnabled = false;
                mCacheGuideAboveView.setVisibility(View.GONE);
                mCacheGuideBottomView.setVisibility(View.GONE);
                break;
            case R.id.nick_name_error_close:
                // The dismissal is stored in preferences, so it lasts beyond this view.
                PreferencesStorageUtil.setNickNameErrorClosed(getActivity());
                mNickNameErrorLayout.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 切换主页Tab, 刷新[漫画商城]入口
        refreshStoreEntries();

        profileUpdate();
        showNewMessage(PollingService.getNewMsgCount(), PollingService.getNewMsgContent());
        // The poll is requested only for logged-in users; otherwise the badge reflects whatever
        // PollingService already holds.
        if (UserUtil.isLoggedIn(getActivity())) {
            fetchPollingStatus();
        }

        // 如果处于登录状态且已认证的用户, 则展示V标.
        if(UserUtil.isLoggedIn(getActivity()) && UserUtil.isVerifiedUser(KKAccountManager.getInstance().getUserInfo(getActivity()))) {
            mVLayout.setVisibility(View.VISIBLE);
        } else {
            mVLayout.setVisibility(View.GONE);
        }

        // Paired with onPageEnd in onPause, which uses the same page name.
        MobclickAgent.onPageStart("我的收藏"); //统计页面
        // Redraws the cache entry each time the fragment resumes; this does nothing while
        // viewDestroyed is true.
        refreshCacheTask();
    }

    private void fetchPollingStatus() {
        KKMHApp.getRestClient().requestTimelinePolling(new Callback() {
            @Override
            public void success(Object o, Response response) {
                handlePollingResponse((TimelinePollingResponse) o, response);
            }

            @Override
            public void failure(RetrofitError error) {
            }

            // The result is stored in PollingService before it is shown, so the next onResume
            // shows the same counts without polling again.
            public void handlePollingResponse(TimelinePollingResponse o, Response response) {
                if (o != null) {
                    int newMsgCount = o.getReply().getUnread();
                    String newMsgContent = o.getReply().getMessage();

                    PollingService.setNewMsgCount(newMsgCount);
                    PollingService.setNewMsgContent(newMsgContent);

                    // If the view has been destroyed in the meantime, showNewMessage finds null
                    // fields and skips the update.
                    showNewMessage(newMsgCount, newMsgContent);
                }
            }
        });
    }

    private void showNickNameError(SignUserInfo userInfo) {
        // Without user info the hint is always hidden.
        if (userInfo == null){
            mNickNameErrorLayout.setVisibility(View.GONE);
            return;
        }
        /**
         * 当且仅当昵称有更改权利的时候, 才显示提示信息
         */
        if (KKAccountManager.getInstance().isNicknameAlterable(getActivity()) && PreferencesStorageUtil.isNickNameErrorEnabled(getActivity())) {
            String alterNickName = userInfo.getMsgNickName();
            if (!TextUtils.isEmpty(alterNickName)) {
                mNickNameErrorLayout.setVisibility(View.VISIBLE);
                mNickNameErrorInfo.setText(alterNickName);
            } else {
                mNickNameErrorLayout.setVisibility(View.GONE);
            }
        } else {
            mNickNameErrorLayout.setVisibility(View.GONE);
        }
    }

    final void updateCacheStatus(boolean unidentify, int status, int max, int progress) {
        // State 4 shows the success icon and text in place of the progress ring.
        if (status == 4) {
            mCacheProgress.setVisibility(View.GONE);
            mCacheStatusView.setVisibility(View.VISIBLE);
            mCacheStatusView.setImageDrawable(UIUtil.getDrawable(R.drawable.ic_cache_status_sucessed));
            mCacheTaskDesc.setText(UIUtil.getString(R.string.cache_sucessed));
        } else if (status == 1) {
            // With unidentify set, a state 1 row is treated as running only if the cache manager
            // reports an active cache. Otherwise it is drawn as paused, with progress 0.
            if (unidentify) {
                if (KKCacheManager.getInstance().isCaching(0)) {
                    mCacheProgress.setVisibility(View.VISIBLE);
                    mCacheStatusView.setVisibility(View.GONE);
                    mCacheProgress.setBackgroundDrawable(UIUtil.getDrawable(R.drawable.ic_cache_progressbar_downloading));
                    mCacheProgress.setMax(max);
                    mCacheProgress.setProgress(progress);
                    mCacheTaskDesc.setText(UIUtil.getString(R.string.cache_task_running));
                    // A toast appears whenever a running task is drawn with progress 0, so each
                    // redraw at zero shows it again.
                    if (progress == 0) {
                        UIUtil.showToast(KKMHApp.getInstance(), UIUtil.getString(R.string.toast_cache_task_start_run));
                    }
                } else {
                    mCacheProgress.setVisibility(View.VISIBLE);
                    mCacheStatusView.setVisibility(View.GONE);
                    mCacheProgress.setBackgroundDrawable(UIUtil.getDrawable(R.drawable.ic_cache_progressbar_pausing));
                    mCacheProgress.setProgress(0);
                    mCacheTaskDesc.setText(UIUtil.getString(R.string.cache_pause_cancel));
                }
            } else {
                mCacheProgress.setVisibility(View.VISIBLE);
                mCacheStatusView.setVisibility(View.GONE);
                mCacheProgress.setBackgroundDrawable(UIUtil.getDrawable(R.drawable.ic_cache_progressbar_downloading));
                mCacheProgress.setMax(max);
                mCacheProgress.setProgress(progress);
                mCacheTaskDesc.setText(UIUtil.getString(R.string.cache_task_running));
                if (progress == 0) {
                    UIUtil.showToast(KKMHApp.getInstance(), UIUtil.getString(R.string.toast_cache_task_start_run));
                }
            }
        } else if (status == 2 ||
                status == 3) {
            mCacheProgress.setVisibility(View.VISIBLE);
            mCacheStatusView.setVisibility(View.GONE);
            mCacheProgress.setBackgroundDrawable(UIUtil.getDrawable(R.drawable.ic_cache_progressbar_pausing));
            mCacheProgress.setProgress(0);
            mCacheTaskDesc.setText(UIUtil.getString(R.string.cache_pause_cancel));
        }
    }

    private void refreshCacheTask() {
        // The whole refresh is skipped while the view is missing or a cache pause is in force.
        if (!viewDestroyed) {
            // Ring colour and width are set again on every refresh, before any state branch.
            mCacheProgress.setPrimaryColor(UIUtil.getColor(R.color.color_7dc50c));
            mCacheProgress.setCircleWidth(UIUtil.getDimensionPixelSize(R.dimen.cache_progress_width));
            CacheTaskModel cacheTaskModel = CacheTaskModel.queryByDay(System.currentTimeMillis());
            // With no task for today, the entry shows as paused at 0.
            if (cacheTaskModel == null) {
                mCacheProgress.setVisibility(View.VISIBLE);
                mCacheStatusView.setVisibility(View.GONE);
                mCacheProgress.setBackgroundDrawable(UIUtil.getDrawable(R.drawable.ic_cache_progressbar_pausing));
                mCacheProgress.setProgress(0);
                mCacheTaskDesc.setText(UIUtil.getString(R.string.cache_pause_cancel));
            } else if (cacheTaskModel.getState() == 5) {
                mCacheProgress.setVisibility(View.GONE);
                mCacheStatusView.setVisibility(View.VISIBLE);
                mCacheStatusView.setImageDrawable(UIUtil.getDrawable(R.drawable.ic_listitem_next));
                mCacheTaskDesc.setText(UIUtil.getString(R.string.cache_new_data));
            } else {
                // Here unidentify is passed as true, so a state 1 row shows progress only while
                // the manager is caching.
                updateCacheStatus(true, cacheTaskModel.getState(), cacheTaskModel.getMaxProgress(), cacheTaskModel.getProgress());
            }
        }
    }

    /**
     * Changes only the static flag; guide views that are already visible or hidden stay as they
     * are until the next onCreateView.
     */
    public static void enableCacheGuide() {
        cacheGuideEnabled = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("我的收藏");
    }


    /**
     * 刷新登录信息
     */
    public void profileUpdate() {
        if (viewDestroyed) return; // MainActivity calls this on account changes, also before the tab has a view
        // 刷新登录信息
        SignUserInfo userInfo = KKAccountManager.getInstance().getUserInfo(getActivity());
        if (UserUtil.isLoggedIn(getActivity())) {
            // When logged in, userInfo is used without a null check, so a logged-in user must have
            // stored user info.
            String avatarUrl = userInfo.getAvatar_url();
            // Without an avatar URL, the previous avatar stays and only the nickname is updated.
            if (!TextUtils.isEmpty(avatarUrl)) {
                String imageUrl = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.PROFILE_AVATAR, avatarUrl);
                Picasso.with(getActivity()).load(imageUrl)
                        .resize(avatarWidth, avatarWidth)
                        .transform(avatarTransformation).into(mLoginAvatar);
            }
            mProfileLoginName.setText(userInfo.getNickname());
        } else {
            // ColorDrawable(0) is fully transparent, which clears the avatar after logout.
            mLoginAvatar.setImageDrawable(new ColorDrawable(0));
            mProfileLoginName.setText(getString(R.string.login_title));
        }
    }

    private void refreshStoreEntries() {
        if (!viewDestroyed) {
            // All five views take one value, so each separator line appears and disappears with
            // its entry.
            int visibility = MallManager.isMallEnabled() ? View.VISIBLE : View.GONE;
            mStoreHomeTopLine.setVisibility(visibility);
            mStoreHome.setVisibility(visibility);
            mStoreHomeBottomLine.setVisibility(visibility);
            mStoreOrder.setVisibility(visibility);
            mStoreOrderBottomLine.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroyView() {
        // Set first so that cache callbacks arriving during teardown draw nothing.
        viewDestroyed = true;

        KKCacheManager.getInstance().removeUIListener(cacheListener);
        // Drops a pending delayed message, whose callback would otherwise set viewDestroyed back
        // to false after the view is gone.
        refreshHandler.removeMessages(0);

        super.onDestroyView();
    }

    private void trackCacheSize() {
        // The size is measured only when Picasso's cache directory exists; otherwise nothing is
        // reported.
        if (FileUtil.exists(PicassoProvider.getCacheDir())) {
            // 在子线程中统计本地缓存大小并上报
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Measuring the folder walks the directory, so it runs on a new thread, and
                    // the tracking call below runs on that thread too.
                    trackMyHomePage(FileUtil.getFolderSize(PicassoProvider.getCacheDir()));
                }
            }).start();
        }
    }

    private void trackMyHomePage(long size) {
        // 页面元素埋点
        StableStatusModel stableStatusModel = (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        // Fills the my-home-page event from the current stable-status model, adds the measured
        // cache size in bytes as returned by FileUtil, and then sends it with the application
        // context.
        ReadMyHomePageModel readMyHomePageModel = (ReadMyHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadMyHomePage);
        readMyHomePageModel.TriggerPage = "MyHomePage";
        readMyHomePageModel.HomepageTabName = stableStatusModel.tabFirstPage;
        readMyHomePageModel.HomepageUpdateDate = stableStatusModel.dayFirstPage;
        readMyHomePageModel.FindTabName = stableStatusModel.tabFind;
        readMyHomePageModel.VCommunityTabName = stableStatusModel.tabVCommunity;
        readMyHomePageModel.LocalCachedSize = size;
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.ReadMyHomePage);
    }
}
