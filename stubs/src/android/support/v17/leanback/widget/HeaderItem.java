// Stand-in for leanback's android.support.v17.leanback.widget.HeaderItem (not served by any registry).
package android.support.v17.leanback.widget;

/**
 * The id and name shown in a row's header.
 */
public class HeaderItem {
    private final long mId;
    private final String mName;

    public HeaderItem(long id, String name) {
        mId = id;
        mName = name;
    }

    public final String getName() {
        return mName;
    }
}
