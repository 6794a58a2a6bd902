// Stand-in for leanback's android.support.v17.leanback.app.BackgroundManager (not served by any registry).
package android.support.v17.leanback.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.util.WeakHashMap;

/**
 * One per activity: paints the attached window's background.
 */
public final class BackgroundManager {
    private static final WeakHashMap<Activity, BackgroundManager> sManagers = new WeakHashMap<Activity, BackgroundManager>();

    private Window mWindow;
    private Integer mColor;

    private BackgroundManager() {
    }

    public static BackgroundManager getInstance(Activity activity) {
        BackgroundManager manager = sManagers.get(activity);
        if (manager == null) {
            manager = new BackgroundManager();
            sManagers.put(activity, manager);
        }
        return manager;
    }

    public void attach(Window window) {
        mWindow = window;
        applyColor();
    }

    /**
     * Sets the background to a solid colour.
     */
    public void setColor(int color) {
        mColor = color;
        applyColor();
    }

    private void applyColor() {
        if (mWindow != null && mColor != null) {
            mWindow.setBackgroundDrawable(new ColorDrawable(mColor));
        }
    }
}
