// Stand-in for leanback's android.support.v17.leanback.widget.ListRow (not served by any registry).
package android.support.v17.leanback.widget;

/**
 * A row whose items come from an ObjectAdapter, shown as a horizontal list by ListRowPresenter.
 */
public class ListRow extends Row {
    private final ObjectAdapter mAdapter;

    public ListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header);
        mAdapter = adapter;
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }
}
