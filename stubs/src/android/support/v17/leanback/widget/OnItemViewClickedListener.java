// Stand-in for leanback's android.support.v17.leanback.widget.OnItemViewClickedListener (not served by any registry).
package android.support.v17.leanback.widget;

public interface OnItemViewClickedListener {
    void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row);
}
