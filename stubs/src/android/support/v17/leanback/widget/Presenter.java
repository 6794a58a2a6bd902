// Stand-in for leanback's android.support.v17.leanback.widget.Presenter (not served by any registry).
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Creates item views and binds items to them.
 */
public abstract class Presenter {

    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(ViewHolder viewHolder, Object item);

    /**
     * Releases what onBindViewHolder set up; called before a view is reused.
     */
    public abstract void onUnbindViewHolder(ViewHolder viewHolder);
}
