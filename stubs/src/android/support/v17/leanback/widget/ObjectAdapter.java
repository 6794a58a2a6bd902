// Stand-in for leanback's android.support.v17.leanback.widget.ObjectAdapter (not served by any registry).
package android.support.v17.leanback.widget;

import java.util.ArrayList;

/**
 * A list of items shown through one presenter. Views that show it register a DataObserver and
 * are told of every change.
 */
public abstract class ObjectAdapter {

    /**
     * Told when the adapter's items change.
     */
    public static abstract class DataObserver {
        public void onChanged() {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    }

    private final Presenter mPresenter;
    private final ArrayList<DataObserver> mObservers = new ArrayList<DataObserver>();

    public ObjectAdapter(Presenter presenter) {
        mPresenter = presenter;
    }

    public final Presenter getPresenter(Object item) {
        return mPresenter;
    }

    public abstract int size();

    public abstract Object get(int position);

    public final void registerObserver(DataObserver observer) {
        mObservers.add(observer);
    }

    public final void unregisterObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    protected final void notifyItemRangeInserted(int positionStart, int itemCount) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
        }
    }

    protected final void notifyItemRangeRemoved(int positionStart, int itemCount) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }
    }
}
