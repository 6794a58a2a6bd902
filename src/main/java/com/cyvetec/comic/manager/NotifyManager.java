package com.cyvetec.comic.manager;

import android.os.Message;

import com.cyvetec.comic.account.manager.KKAccountManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app change notifications. A dispatch of type T with data reaches every listener whose type
 * (getType / getFilter / getNotifyType / getEvent, whichever it overrides) is T, and every
 * listener that filters nothing (it overrides none of them). Each listener gets the dispatch
 * through whichever callback it overrides: onNotify(data...), onNotifyEvent(Event),
 * notify(data[0], type, data[1]) or onDispatchNotify(Message what=type, obj=data[0], arg1 =
 * data length). Types in use: 1 feed like changed (Integer position, Feed), 2 feed comment added
 * (Long feedId, ...), 3 comic comment added (Long comicId, Comment), 4 follow changed (Integer 1/0,
 * Long userId), 5 topic favourite changed (Integer 1/0, Long topicId), 6 feed comment deleted
 * (Long feedId, Long commentId); USER_LOGOUT_SUCCESS is sent when the account is removed.
 * Listeners are called on the dispatching thread.
 */
public class NotifyManager {
    private static NotifyManager instance;
    private final CopyOnWriteArrayList<NotifyListener> listeners = new CopyOnWriteArrayList<>();

    private final KKAccountManager.KKAccountChangeListener accountListener = new KKAccountManager.KKAccountChangeListener() {
        @Override
        public void onAccountChanged(KKAccountManager.KKAccountAction action) {
            if (action == KKAccountManager.KKAccountAction.REMOVE) {
                dispatchNotify(NotifyListener.USER_LOGOUT_SUCCESS);
            }
        }
    };

    public interface NotifyListener {
        /** Returned by the type getters a listener does not override. */
        int NO_TYPE = -1;
        int USER_LOGOUT_SUCCESS = 1000;

        /** Event types for getEvent / onNotifyEvent listeners. */
        final class EventName {
            public static final int NOTIFY_COMMENT_CHANGE = 1001;
            public static final int NOTIFY_COMMENT_LIKE_CHANGE = 1002;
        }

        /** One dispatch: its type, its last data value as target, and all data. */
        final class Event {
            public final int name;
            public final Object target;
            public final Object[] data;

            Event(int name, Object[] data) {
                this.name = name;
                this.data = data;
                this.target = data != null && data.length > 0 ? data[data.length - 1] : null;
            }
        }

        default int getType() {
            return NO_TYPE;
        }

        default int getFilter() {
            return NO_TYPE;
        }

        default int getNotifyType() {
            return NO_TYPE;
        }

        default int getEvent() {
            return NO_TYPE;
        }

        default void onNotify(Object... data) {
        }

        default void onNotifyEvent(Event event) {
        }

        default void notify(Object obj, int flag, Object modelToRefresh) {
        }

        default void onDispatchNotify(Message msg) {
        }
    }

    public static synchronized NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    private NotifyManager() {
        KKAccountManager.getInstance().addAccountChangeListener(accountListener);
    }

    public void addListener(NotifyListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(NotifyListener listener) {
        listeners.remove(listener);
    }

    public void dispatchNotify(int type, Object... data) {
        for (NotifyListener l : listeners) {
            int filter = typeOf(l);
            if (filter != NotifyListener.NO_TYPE && filter != type) {
                continue;
            }
            l.onNotify(data);
            l.onNotifyEvent(new NotifyListener.Event(type, data));
            l.notify(data != null && data.length > 0 ? data[0] : null, type,
                    data != null && data.length > 1 ? data[1] : null);
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = data != null && data.length > 0 ? data[0] : null;
            msg.arg1 = data != null ? data.length : 0;
            l.onDispatchNotify(msg);
        }
    }

    private static int typeOf(NotifyListener l) {
        if (l.getType() != NotifyListener.NO_TYPE) {
            return l.getType();
        }
        if (l.getFilter() != NotifyListener.NO_TYPE) {
            return l.getFilter();
        }
        if (l.getNotifyType() != NotifyListener.NO_TYPE) {
            return l.getNotifyType();
        }
        return l.getEvent();
    }

    // The other names callers use for the same three calls.

    public void register(NotifyListener listener) {
        addListener(listener);
    }

    public void registerListener(NotifyListener listener) {
        addListener(listener);
    }

    public void addNotifyListener(NotifyListener listener) {
        addListener(listener);
    }

    public void unregister(NotifyListener listener) {
        removeListener(listener);
    }

    public void unregisterListener(NotifyListener listener) {
        removeListener(listener);
    }

    public void removeNotifyListener(NotifyListener listener) {
        removeListener(listener);
    }

    public void dispatch(int type, Object... data) {
        dispatchNotify(type, data);
    }

    public void notifyListeners(int type, Object... data) {
        dispatchNotify(type, data);
    }
}
