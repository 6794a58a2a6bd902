/*
 * Turns failures from REST calls into messages for the user. A BaseModel's internal code or a
 * RetrofitError's HTTP status goes through getErrorMessage to a string resource, and
 * showErrorMessage writes that text into a TextView when one is given, or else into the shared
 * toast from UIUtil. A 401 also clears stored user info and starts the login screen. The boolean
 * results tell callers whether anything was found to show. hasErrorMessage and isSpecialError only
 * inspect a model and display nothing.
 */
package com.cyvetec.comic.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.rest.model.BaseModel;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit错误提示
 */
public class RetrofitErrorUtil {
	/**
	 * @return true 当作需要显示 false 当作不需要显示错误信息，由UI处理
	 */
	public static boolean showModelError(Context context, BaseModel baseModel) {
		// A null view makes showErrorMessage fall back to a toast.
		return showModelError(context, null, baseModel);
	}
	/**
	 * @return true 当作需要显示 false 当作不需要显示错误信息，由UI处理
	 */
	public static boolean showModelError(Context context, View view, BaseModel baseModel)
	{
		// With a null context or model nothing is shown, yet true is returned. So false comes only
		// from showErrorMessage, when the code maps to no message.
		if(context != null && baseModel != null) {
			return showErrorMessage(context, view, baseModel.getInternalCode());
		}
		return true;
	}

	public static void showRetrofitError(Context context, RetrofitError error)
	{
		showRetrofitError(context, null, error);
	}

	/**
	 * 显示ReftrofitError处理错误Toast提示
	 */
	public static void showRetrofitError(Context context, View view, RetrofitError error)
	{
		if(context != null && error != null) {

			// A null response means no HTTP status is available, so the generic network error text
			// is used instead of a status lookup.
			Response response = error.getResponse();

			if (response != null) {

				int status = response.getStatus();

				// The boolean result is dropped here; a status of 200 simply shows nothing.
				showErrorMessage(context, view, status);
			} else {
				if (view instanceof TextView) {
					((TextView)view).setText(context.getResources().getString(R.string.error_network));
				} else {
					UIUtil.showToast(context, R.string.error_network);
				}
			}
		}
	}

	/**
	 * Only 200 gives null; every other code, including unknown ones, yields a message because the
	 * default falls back to the generic 600000 text. Callers therefore read an empty result as "no
	 * error".
	 */
	private static String getErrorMessage(Context context, int errorCode) {
		String errorStr;
		switch (errorCode) {
			case 200:
				errorStr = null;
				break;
			case HttpURLConnection.HTTP_BAD_REQUEST:// 400
				errorStr = context.getResources().getString(R.string.error_code_400);
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:// 403
				errorStr = context.getResources().getString(R.string.error_code_403);
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
				errorStr = context.getResources().getString(R.string.error_code_401);
				break;
			case HttpURLConnection.HTTP_CONFLICT: // 409
				errorStr = context.getResources().getString(R.string.error_code_409);
				break;
			case 2012: // 内容已失效码
				errorStr = context.getResources().getString(R.string.error_code_feed_invalid);
				break;
			case 600000:
				errorStr = context.getResources().getString(R.string.error_code_600000);
				break;
			case 600001:
				errorStr = context.getResources().getString(R.string.error_code_600001);
				break;
			case 600002:
				errorStr = context.getResources().getString(R.string.error_code_600002);
				break;
			case 600003:
				errorStr = context.getResources().getString(R.string.error_code_600003);
				break;
			case 600004:
				errorStr = context.getResources().getString(R.string.error_code_600004);
				break;
			case 600005:
				errorStr = context.getResources().getString(R.string.error_code_600005);
				break;
			case 600006:
				errorStr = context.getResources().getString(R.string.error_code_600006);
				break;
			case 600007:
				errorStr = context.getResources().getString(R.string.error_code_600007);
				break;
			case 600008:
				errorStr = context.getResources().getString(R.string.error_code_600008);
				break;
			case 600009:
				errorStr = context.getResources().getString(R.string.error_code_600009);
				break;
			case 600010:
				errorStr = context.getResources().getString(R.string.error_code_600010);
				break;
			case 600011:
				errorStr = context.getResources().getString(R.string.error_code_600011);
				break;
			case 600012:
				errorStr = context.getResources().getString(R.string.error_code_600012);
				break;
			case 600013:
				errorStr = context.getResources().getString(R.string.error_code_600013);
				break;
			case 600014:
				errorStr = context.getResources().getString(R.string.error_code_600014);
				break;
			default:
				// 未知错误码使用通用错误提示
				errorStr = context.getResources().getString(R.string.error_code_600000);
				break;
		}

		return errorStr;
	}

	/**
	 *
	 * @return true : 表明发现错误并显示，  false: 表明未发现错误
	 */
	private static boolean showErrorMessage(Context context, View view, int errorCode)
	{
		String errorMessage = getErrorMessage(context, errorCode);
		// Reached only for code 200, so nothing is shown and false tells the caller no error was
		// found.
		if(TextUtils.isEmpty(errorMessage)) {
			return false;
		}

		// A 401 logs the user out before the text appears: stored user info is cleared and the
		// login activity started, and the message is still displayed afterwards.
		if(errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			UserUtil.clearUserInfo(context);
            LoginActivity.start(context);
		}

		// A TextView target gets the text inline; any other view, or null, gets the shared toast.
		if (view instanceof TextView) {
			((TextView)view).setText(errorMessage);
		} else {
			UIUtil.showToast(context, errorMessage);
		}

		return true;
	}

	/**
	 * 是否有ErrorMessage显示
	 * @param  baseModel 一般可以为空，所以返回默认为true
	 * @return true: 有错误消息需要显示  false: 无错误消息需要显示
	 */
	public static boolean hasErrorMessage(BaseModel baseModel) {
		// A null model counts as having a message, which matches showModelError returning true for
		// null.
		if(baseModel == null) {
			return true;
		}
		// Uses the application instance as context, so no Context is needed; for example, code 200
		// gives false and code 400 gives true, and nothing is displayed either way.
		String errorMessage = getErrorMessage(KKMHApp.getInstance(), baseModel.getInternalCode());
		return !TextUtils.isEmpty(errorMessage);
	}

	/**
	 * Retrofit错误处理为401是特殊情况时单独处理
     */
	public static void handleUnauthorized(Context context, RetrofitError error)
	{
		// Unlike showRetrofitError, only a 401 reply has any effect here: user info is cleared and
		// the 401 text toasted, but no login screen is started. Other statuses and null responses
		// are ignored.
		if(context != null && error != null) {

			Response response = error.getResponse();

			if (response != null) {

				int status = response.getStatus();

				// HTTP错误
				String errorStr;
				switch (status) {
					case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
						UserUtil.clearUserInfo(context);
						errorStr = context.getResources().getString(R.string.error_code_401);
						UIUtil.showToast(context, errorStr);
						break;
				}
			}
		}
	}

	/**
	 * 检查是否为特殊错误
	 *
	 * @return true: 特殊错误  false: 非特殊错误
	 */
	public static boolean isSpecialError(Context context, BaseModel baseModel) {
		// Null input is never special.
		if (context == null || baseModel == null) {
			return false;
		}
		// Only internal code 600018 counts as special. It has no case in getErrorMessage, so
		// showModelError would show the generic 600000 text for it.
		switch (baseModel.getInternalCode()) {
			case 600018:
				return true;
			default:
				return false;
		}
	}
}
