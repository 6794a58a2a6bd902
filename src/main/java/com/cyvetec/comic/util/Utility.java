/*
 * Small static helpers for lists and arrays, most of which turn null or out-of-range input into
 * null, 0 or a no-op, plus a few Activity and screen helpers. isValidIndex is the shared bounds
 * check behind getListItem and removeAt.
 */
package com.cyvetec.comic.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Utility {

    public static boolean isEmpty(final Collection<?> list){
        return list == null || list.size() == 0;
    }

    /**
     * A call with no arguments passes an empty array; an explicit null array also counts as empty.
     */
    public static boolean isEmptyArgs(Object... args){
        return args == null || args.length == 0;
    }

    /**
     * The cast to T is unchecked, so a wrong element type fails with ClassCastException where the
     * caller uses the result, not here. A null list or bad index gives null.
     */
    public static <T> T getListItem(List<?> list, int position){
        return isValidIndex(list, position) ? (T)list.get(position) : null;
    }

    public static String getStringAt(String[] array, int position){
        // A null array or out-of-range position returns null; in debug builds the array length and
        // the position are logged first.
        if (array == null || position <0 || position >= array.length){
            if (LogUtil.DEBUG){
              LogUtil.debug("array:" + ( array == null ? "null" : "length=" + array.length)+ ", position=" + position);
            }
            return null;
        }else{
            return array[position];
        }
    }

    public static int sizeOf(final List<?> list){
        return list == null ? 0 : list.size();
    }

    public static int lengthOf(final String[] array){
        return array == null ? 0 : array.length;
    }


    /**
     * Removes by index only when the index is valid and otherwise does nothing; because position
     * is an int, List.remove(int) is the overload called.
     */
    public static void removeAt(List<?> list, int position){
        if (isValidIndex(list, position)){
            list.remove(position);
        }
    }

    /**
     * True only for a non-null list with 0 <= position < size.
     */
    private static boolean isValidIndex(List<?> list, int position){
        return list != null && position >=0 && position < list.size();
    }

    /**
     * List<String> => String[]
     *
     * @param list if list is empty, return null
     * @return null if list is null
     */
    public static String[] toArray(List<String> list) {
        // An empty list yields null, as a null list does, never an empty array, so callers must
        // check for null.
        if (list != null){
            int size = list.size();
            if (size > 0){
                String[] array = new String[list.size()];
                for (int i = 0; i < size; i++) {
                    array[i] = list.get(i);
                }
                return array;
            }
        }
        return null;
    }


    /**
     * String[] => List<String>
     *
     * @param array if array is empty, return null
     * @return null if array is null
     */
    public static List<String> toList(String[] array){
        // Same rule in reverse: a null or empty array yields null, never an empty list.
        if (array != null){
            int len = array.length;
            if (len > 0){
                List<String> list = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    list.add(array[i]);
                }
                return list;
            }
        }
        return null;
    }

    /**
     * join is for long[]
     * @param array if array is empty, return ""
     * @return string delimited by ","
     */
    public static String join(long[] array){
        // Elements are joined with commas and no spaces, e.g. {1, 2, 3} gives "1,2,3"; an empty
        // array gives "".
        final int size = array.length;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i > 0){
                builder.append(',');
            }
            builder.append(array[i]);
        }
        return builder.toString();
    }

    public static boolean isEmptyArray(String[] array){
        return array == null || array.length == 0;
    }

    public static boolean isActivityFinished(final Activity activity) {
        // A null activity counts as finished, so this works as a guard before touching the window.
        return activity == null || activity.isFinishing();
    }

	public static void setFullScreen(Activity activity){
		// Hides the status bar and lets the window lay out beyond the screen edges; null or
		// finishing activities are skipped.
		if(!isActivityFinished(activity)){
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	public static int getScreenWidth(Context context){
		// Width in pixels from the current display metrics, so it reflects the current
		// orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
