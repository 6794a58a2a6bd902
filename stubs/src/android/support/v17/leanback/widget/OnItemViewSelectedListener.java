// Stand-in for leanback's android.support.v17.leanback.widget.OnItemViewSelectedListener (not served by any registry).
package android.support.v17.leanback.widget;

public interface OnItemViewSelectedListener {
    void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row);
}
