/*
 * Shows a pop-up advertisement dialog according to a server response and per-ad state kept in
 * preferences. show binds a new dialog to the activity and requests the pop window config. The
 * callback runs shouldShow, then loadAd loads the banner image. After the image loads, the dialog
 * is queued with PriorityDialogManager, which calls onShow when its turn comes. The preference
 * keys hold the current ad id, its pop count (-2 once closed) and its last pop time.
 */
package com.cyvetec.comic.manager;

import android.app.Activity;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.API.PopWindownResponse;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.ui.view.PopADSDialog;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.RoundedTransformation;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UmengAnalyticsHelper;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PopADSManager {

	private static PopADSManager instance = null;
	PopADSDialog dialog = null;
	/**
	 * Screen width minus the margin on both sides. The banner image is resized to this width with
	 * height 0, so Picasso keeps the aspect ratio.
	 */
	private int dialogWidth=KKMHApp.getInstance().getResources().getDisplayMetrics().widthPixels
			-KKMHApp.getInstance().getResources().getDimensionPixelSize(R.dimen.pop_ads_margin_right)*2;
	private RoundedTransformation roundedTransform=new RoundedTransformation(UIUtil.dpToPx(KKMHApp.getInstance(), 10.0F), RoundedTransformation.Corners.ALL);

	private PopADSManager() {}

	public static synchronized PopADSManager getInstance() {
		if (instance == null)
			instance = new PopADSManager();
		return instance;
	}

	/**
	 * Returns early while a dialog is showing; otherwise it replaces any earlier unshown dialog
	 * with a fresh one before the request.
	 */
	public void show(Activity activity) {
		if (isDialogShowing()) {
			return;
		}
		dialog = new PopADSDialog(activity);
		dialog.setOwnerActivity(activity);
		KKMHApp.getRestClient().getPopWindow(responseCallback);
	}

	/**
	 * Clearing dialog lets the next show call proceed, and notifies PriorityDialogManager so that
	 * it can move on to the next queued dialog.
	 */
	public void onDialogDismissed() {
		dialog = null;
		PriorityDialogManager.getInstance().onDialogDismissed(PriorityDialogManager.TYPE.POP_ADS);
	}

	public boolean shouldShow(PopWindownResponse popWindownResponse){
		// A finished owner activity or a banner of type 0 means nothing is shown.
		if (dialog == null || dialog.getOwnerActivity() == null || dialog.getOwnerActivity().isFinishing() ) {
			return false;
		}else if(popWindownResponse.getBanner_info().getType()==0){
			return false;
		}

		long configAdsId = popWindownResponse.getBanner_info().getId();
		long alreadyClosedAdsId = PreferencesStorageUtil.getLong("key_ads_id", -1L);
		// A new ad id resets the stored count and time, so the new ad starts with a full
		// allowance.
		if(configAdsId != alreadyClosedAdsId){
			PreferencesStorageUtil.putLong("key_ads_id", popWindownResponse.getBanner_info().getId());
			PreferencesStorageUtil.putInt("key_ads_pop_count",0);
			PreferencesStorageUtil.putLong("key_ads_last_pop_time",0L);
		}

		int pop_times = popWindownResponse.getPop_times();
		int popCount = PreferencesStorageUtil.getInt("key_ads_pop_count");
		long lastPopTime = PreferencesStorageUtil.getLong("key_ads_last_pop_time");

		// Example: with pop_times 3, a stored count of 1 and a last pop yesterday, the result is
		// true. The separate closed check is needed because the sentinel -2 is also less than
		// pop_times.
		return !isAdClosed(configAdsId) && popCount < pop_times && !isSameDay(System.currentTimeMillis(), lastPopTime) && !isPopDisabled();
	}

	private void loadAd(final PopWindownResponse response){
		// The count is captured before the image loads, and onShow writes this value plus 1.
		final int popCount = PreferencesStorageUtil.getInt("key_ads_pop_count");
		final Banner banner_info = response.getBanner_info();
		if(banner_info!=null&&banner_info.getType()>0){
			Picasso.with(KKMHApp.getInstance())
					.load(banner_info.getPic())
					.resize(dialogWidth,0)
					.transform(roundedTransform)
					.priority(Picasso.Priority.HIGH)
					.into(dialog.getBannerImage(), new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							PriorityDialogManager.getInstance().addDialog(PriorityDialogManager.TYPE.POP_ADS, new PriorityDialogManager.OnDialogChangeListener() {
								@Override
								public void onShow() {
									// The activity may have finished while the dialog waited in
									// the queue, so this is checked again before counting the pop.
									if(dialog==null||dialog.getOwnerActivity() == null||dialog.getOwnerActivity().isFinishing()){
										return;
									}
									PreferencesStorageUtil.putLong("key_ads_id", response.getBanner_info().getId());
									PreferencesStorageUtil.putInt("key_ads_pop_count", popCount + 1);
									PreferencesStorageUtil.putLong("key_ads_last_pop_time", System.currentTimeMillis());

									dialog.setAdsId(response.getBanner_info().getId());
									dialog.setBanner(banner_info);
									dialog.show();
								}
							});

						}

						@Override
						public void onError() {

						}
					});
			// Exposure is tracked when the image request starts, independent of whether the image
			// loads.
			if(banner_info.isInnerWeb()){
				UmengAnalyticsHelper.trackBannerExposure("distribution_exposure_popads",banner_info);
			}

		}
	}

	private boolean isSameDay(long currentTimeMillis,long lastTiem) {
		// A stored time of 0 means never shown, so the daily limit does not apply yet.
		if(lastTiem ==0){
			return false;
		}
		return DateUtil.isSameDay(currentTimeMillis, lastTiem);
	}


	private boolean isPopDisabled() {
		/*
		 *   1.  当前设备是否已关闭Pop弹窗
         */
		return PreferencesStorageUtil.isPopDisabled(KKMHApp.getInstance());
	}

	public void onAdClosed(long adsId) {
		/*
		 *  记录已关闭广告ID以便下次不再显示
         */
		long alreadyClosedAdsId = PreferencesStorageUtil.getLong("key_ads_id", -1L);
		// The sentinel -2 is written only when the closed id matches the stored one, so closing an
		// older ad has no effect.
		if(adsId == alreadyClosedAdsId){
			PreferencesStorageUtil.putInt("key_ads_pop_count",-2);
		}

	}

	private boolean isAdClosed(long advId) {
		long alreadyClosedAdsId = PreferencesStorageUtil.getLong("key_ads_id", -1L);
		int popCount = PreferencesStorageUtil.getInt("key_ads_pop_count");
		return advId == alreadyClosedAdsId && popCount == -2;
	}

    private boolean isDialogShowing()
    {
        return null != dialog && dialog.isShowing();
    }

    private Callback<PopWindownResponse> responseCallback = new Callback<PopWindownResponse>() {

		@Override
		public void success(PopWindownResponse response, Response arg1) {
			handleResponse(response,arg1);
		}

		private void handleResponse(PopWindownResponse response, Response arg1) {
			// A missing banner, or a model error reported by RetrofitErrorUtil, ends handling with
			// no dialog.
			if(response==null||response.getBanner_info()==null||(RetrofitErrorUtil.showModelError(KKMHApp.getInstance(), response))){
                return;
            }
			if(shouldShow(response)){
				loadAd(response);
			}
		}

		@Override
		public void failure(RetrofitError error) {
			RetrofitErrorUtil.showRetrofitError(KKMHApp.getInstance(), error);
		}
	};


}
