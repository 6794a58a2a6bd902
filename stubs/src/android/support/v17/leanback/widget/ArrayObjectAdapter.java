// Stand-in for leanback's android.support.v17.leanback.widget.ArrayObjectAdapter (not served by any registry).
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ObjectAdapter backed by an ArrayList.
 */
public class ArrayObjectAdapter extends ObjectAdapter {
    private final ArrayList<Object> mItems = new ArrayList<Object>();

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int position) {
        return mItems.get(position);
    }

    /**
     * Adds an item at the end.
     */
    public void add(Object item) {
        mItems.add(item);
        notifyItemRangeInserted(mItems.size() - 1, 1);
    }

    /**
     * Inserts the items at the given index.
     */
    public void addAll(int index, Collection<?> items) {
        int count = items.size();
        if (count == 0) {
            return;
        }
        mItems.addAll(index, items);
        notifyItemRangeInserted(index, count);
    }

    /**
     * Removes all items.
     */
    public void clear() {
        int count = mItems.size();
        if (count == 0) {
            return;
        }
        mItems.clear();
        notifyItemRangeRemoved(0, count);
    }
}
