// Stand-in for leanback's android.support.v17.leanback.widget.Row (not served by any registry).
package android.support.v17.leanback.widget;

/**
 * A row with an optional header.
 */
public class Row {
    private HeaderItem mHeaderItem;

    public Row(HeaderItem headerItem) {
        mHeaderItem = headerItem;
    }

    public final HeaderItem getHeaderItem() {
        return mHeaderItem;
    }
}
