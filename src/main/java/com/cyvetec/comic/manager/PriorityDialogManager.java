package com.cyvetec.comic.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows queued dialogs one at a time. A dialog added while none is showing is shown at once;
 * otherwise it waits, and when the showing one is dismissed the waiting dialog of the highest
 * priority (lowest TYPE ordinal; equal types in arrival order) is shown. One waiting entry per
 * type: adding a type again replaces its listener. Call from the main thread.
 */
public class PriorityDialogManager {
    private static PriorityDialogManager instance;

    /** Highest priority first. */
    public enum TYPE {
        APP_UPDATE, POP_ADS, CACHE_GUIDE, COMMENT
    }

    public interface OnShowingListener {
        void onShow();
    }

    /** Same as OnShowingListener; a caller may override onDialogShow instead of onShow. */
    public interface OnDialogChangeListener extends OnShowingListener {
        @Override
        default void onShow() {
            onDialogShow();
        }

        default void onDialogShow() {
        }
    }

    private static class Entry {
        final TYPE type;
        final OnShowingListener listener;

        Entry(TYPE type, OnShowingListener listener) {
            this.type = type;
            this.listener = listener;
        }
    }

    private final List<Entry> waiting = new ArrayList<>();
    private TYPE showing;

    public static synchronized PriorityDialogManager getInstance() {
        if (instance == null) {
            instance = new PriorityDialogManager();
        }
        return instance;
    }

    public void addDialog(TYPE type, OnShowingListener listener) {
        if (type == null || listener == null) {
            return;
        }
        for (int i = 0; i < waiting.size(); i++) {
            if (waiting.get(i).type == type) {
                waiting.remove(i);
                break;
            }
        }
        waiting.add(new Entry(type, listener));
        if (showing == null) {
            showNext();
        }
    }

    /** The dialog of this type was closed; the next waiting one, if any, is shown. */
    public void onDialogDismissed(TYPE type) {
        if (type == null || type != showing) {
            return;
        }
        showing = null;
        showNext();
    }

    private void showNext() {
        Entry next = null;
        for (Entry e : waiting) {
            if (next == null || e.type.ordinal() < next.type.ordinal()) {
                next = e;
            }
        }
        if (next == null) {
            return;
        }
        waiting.remove(next);
        showing = next.type;
        next.listener.onShow();
    }
}
