/*
 * Static UI helpers that read resources through the application instance, format counts for
 * display, show one shared toast, open the app market and scroll RecyclerViews. The two rounded
 * Transformations are built once when the class loads. roundedBorder calls getColor, so the
 * application instance must exist before UIUtil is first used. showToast keeps a single Toast
 * across calls, and its int overload delegates to the String one. The scroll helpers jump near the
 * target first and then smooth-scroll from there.
 */
package com.cyvetec.comic.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;

public final class UIUtil {
	/**
	 * Shared by every showToast call; created lazily on the first non-empty message and never
	 * reset.
	 */
	private static Toast toast;
	/**
	 * Picasso transformation with 2dp corners and no border.
	 */
	public static Transformation roundedCorner = new RoundedTransformationBuilder()
			.borderWidthDp(0.0F)
			.cornerRadiusDp(2.0F)
			.oval(false)
			.build();

	/**
	 * Built at class load with a 1dp border whose colour is read from resources through the
	 * application instance.
	 */
	public static Transformation roundedBorder = new RoundedTransformationBuilder()
			.borderWidthDp(1.0F)
			.borderColor(UIUtil.getColor(R.color.color_10000000))
			.cornerRadius(72.0F)
			.oval(false)
			.build();

	private UIUtil(){}

	/**
	 * Below 100000 the number is printed as is after a leading space. Otherwise it is divided by
	 * 10000 with integer division and the ten_thousand string is appended, e.g. 123456 gives " 12"
	 * plus that suffix. Negative values take the first branch.
	 */
	public static String formatCount(long mNum) {
		return mNum < 100000 ? " " + mNum : (" " + (mNum / 10000) + UIUtil.getString(R.string.ten_thousand));
	}

    /**
     * Three ranges. 0 to 99999 prints the raw number. 100000 to 99999999 prints whole
     * ten-thousands, e.g. 2345678 gives " 234" plus ten_thousand. From 100000000 up, the value is
     * divided by 100000000 and shown with at most two decimals plus the billion string, e.g.
     * 123456789 gives " 1.23". Negative counts return an empty string.
     */
    public static String formatLargeCount(long count) {
        if (count >= 0 && count < 100000) {
            return " " + String.valueOf(count);
        }
        if (count >= 100000 && count <= 99999999) {
            return " " + String.valueOf(count / 10000) + UIUtil.getString(R.string.ten_thousand);
        }
        if (count >= 100000000) {
            double temp = count / 100000000D;
            DecimalFormat df = new DecimalFormat("#.##");
            return " " + df.format(temp) + UIUtil.getString(R.string.billion);
        }
        return "";
    }

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// If the input method service is unavailable nothing happens.
		if (imm != null){
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 转换dp为px用于程序代码的计算
	 * @param dp dp值
	 * @return 转换后的px值
	 */
	public static int dpToPx(Context context, float dp){
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 7dp at
		// density 1.5 is 10.5, plus 0.5 gives 11.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}

	/**
	 * 网络异常信息弹出控制,线程安全，保证网络异常弹出信息提示唯一,重复调用,将更改原信息
	 * @param context 上下文
	 * @param text 要显示的信息
	 */
	public static synchronized void showToast(Context context, String text) {
		// A null context or empty text shows nothing.
		if(context != null && !TextUtils.isEmpty(text)) {
			// One Toast is shared by all calls. It is built with the application context of the
			// first non-null context passed, and later calls only replace its text and show it again, so repeated errors
			// update one toast instead of stacking.
			if (toast == null) {
				// The method is already synchronized on UIUtil.class, so this block takes the same
				// lock again.
				synchronized (UIUtil.class) {
					toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
				}
			}
			// For a reused toast this replaces the previous text, and show() displays it again.
			toast.setText(text);
			toast.show();
		}
	}

	/**
	 * 网络异常信息弹出控制,线程安全，保证网络异常弹出信息提示唯一,重复调用,将更改原信息
	 * @param context 上下文
	 * @param stringId 要显示的信息
	 */
	public static synchronized void showToast(Context context, int stringId) {
		if(context != null) {
			Resources res = context.getResources();
			// An empty resource string skips the toast. Calling the String overload re-enters the
			// same class lock, which Java monitors allow.
			CharSequence text = res.getString(stringId);
			if (!TextUtils.isEmpty(text)) {
				showToast(context, text.toString());
			}
		}
	}

	/**
	 * Opens the market page for this app's own package name.
	 */
	public static void openAppMarket(Context context)
	{
		openMarket(context, context.getPackageName());
	}

	public static void openMarket(Context context, String packageName)
	{
		if(context != null) {
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// 没有可用的应用市场时忽略
			}
		}
	}

	/**
	 * These lookups go through the application instance rather than a caller's context, so they
	 * can be used from static code.
	 */
	public static int getColor(int id) {
		return KKMHApp.getInstance().getResources().getColor(id);
	}

	public static String getString(int id) {
		return KKMHApp.getInstance().getString(id);
	}

    public static String getFormattedString(int id,Object... formatArgs) {
        return KKMHApp.getInstance().getString(id,formatArgs);
    }

    public static int getDimensionPixelSize(int id) {
        return KKMHApp.getInstance().getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(int id) {
        return KKMHApp.getInstance().getResources().getDrawable(id);
    }

    /**
     * Returns the on-screen coordinates of the view's centre; a null view gives {0, 0}. Measured
     * size is used, so the result is meaningful only after the view has been measured.
     */
    public static int[] getViewCenter(View view) {
		int[] location = new int[2];

		if (view != null) {
			view.getLocationOnScreen(location);
			location[0] += view.getMeasuredWidth()/2;
			location[1] += view.getMeasuredHeight()/2;
		}

		return location;
	}

    public static void scrollToPosition(final RecyclerView recyclerView, final LinearLayoutManager layoutManager, final int position) {
        if(recyclerView == null || layoutManager == null) {
            return;
        }

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        // Returns when the list is already at the top (0) or no item is visible (-1).
        if(firstVisible <= 0) {
            return;
        }

        // Only when firstVisible exceeds 6 and there are more than 6 items (6 is assumed without
        // an adapter) is scrollToPosition(6) called first, with smoothScrollToPosition(position)
        // posted to run after this call returns.
        if(firstVisible > 6) {
            final int itemCount = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() :
                    6;
            if (itemCount > 6) {
                recyclerView.scrollToPosition(6);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                });
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        } else {
            // For example, with firstVisible at 40 and a large adapter, the list jumps to item 6
            // and then animates to the target; with firstVisible at 3 it animates directly.
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Mirror of scrollToPosition, measured from the end of the list. The adapter is required
     * because the jump target depends on the item count, so without one nothing happens.
     */
    public static void scrollToPositionFromEnd(final RecyclerView recyclerView, final LinearLayoutManager layoutManager, final int position) {
        if(recyclerView == null || layoutManager == null) {
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter == null) {
            return;
        }

        int lastVisible = layoutManager.findLastVisibleItemPosition();
        final int itemCount = adapter.getItemCount();
        // Same pattern from the end: with 20 items and lastVisible below 14, scrollToPosition(14)
        // runs first and smoothScrollToPosition(position) is posted.
        if (itemCount > 6) {
            if (lastVisible < itemCount - 6) {
                recyclerView.scrollToPosition(itemCount - 6);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                });
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        } else {
            // Lists of 6 or fewer items are always smooth-scrolled directly.
            recyclerView.smoothScrollToPosition(position);
        }
    }
}
