package com.cyvetec.comic.util;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Helpers for collections of weakly held listeners.
 */
public class Algorithms {

    /**
     * Removes the references to item, and the ones whose referent is gone. A null collection is
     * ignored.
     */
    public static <T> void removeWeakReference(Collection<WeakReference<T>> references, T item) {
        if (references == null) {
            return;
        }
        for (WeakReference<T> reference : references) {
            T referent = reference.get();
            if (referent == null || referent == item) {
                references.remove(reference);
            }
        }
    }
}
