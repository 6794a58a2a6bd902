/*
 * Holds one app-wide Toast; each show cancels the previous toast before displaying the new text,
 * so messages replace rather than queue.
 */
package com.cyvetec.comic.manager;

import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;

public class ToastManager {

	private static ToastManager instance = new ToastManager();

	private Toast toast;

	private ToastManager() {}

	public static ToastManager getInstance() {
		return instance;
	}

	public void show(String text, int duration) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(KKMHApp.getInstance(), text, duration);
		toast.show();
	}

}
