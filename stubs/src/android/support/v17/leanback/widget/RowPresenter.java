// Stand-in for leanback's android.support.v17.leanback.widget.RowPresenter (not served by any registry).
package android.support.v17.leanback.widget;

import android.view.View;

/**
 * A presenter for rows; its view holder knows the bound row and where item clicks and
 * selections go.
 */
public abstract class RowPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        Row mRow;
        OnItemViewClickedListener mClickedListener;
        OnItemViewSelectedListener mSelectedListener;

        public ViewHolder(View view) {
            super(view);
        }

        public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
            mClickedListener = listener;
        }

        public final void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
            mSelectedListener = listener;
        }
    }
}
