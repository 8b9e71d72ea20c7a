/*
 * Holds a first-in, first-out queue of notification messages, each paired with an integer id, and
 * signals registered DataSetObservers when one arrives. Producers call notify or notifyString,
 * which append to the queue and fire notifyChanged. Consumers drain the queue through getHead and
 * the methods built on it, and each of these removes what it returns. The shared instance is
 * created on the first getInstance call.
 */
package org.valrito.bookserivce;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.valrito.noorreader.NoorReaderApp;

import unnamed.NotificationMessage;
import unnamed.ObserverRegistry;

/**
 * Queues notifications for the user and tells registered observers about them.
 *
 * Reading a notification removes it from the queue.
 */
public class AppNotificationManager implements ObserverRegistry<DataSetObserver> {
    /**
     * The constructor is private, so getInstance hands out only this instance.
     */
    private static AppNotificationManager singletonInstance;
    private DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Insertion order is kept, and the integer id lets getAnyUniqueNotification collapse repeated
     * ids.
     */
    private Queue<Pair<Integer, NotificationMessage>> queue;

    public static AppNotificationManager getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new AppNotificationManager();
        }
        return singletonInstance;
    }

    private AppNotificationManager() {
        queue = new LinkedList<Pair<Integer, NotificationMessage>>();
    }

    public boolean hasNotification() {
        return queue.size() > 0;
    }

    /**
     * Fires notifyInvalidated on every registered observer and leaves the queue untouched.
     */
    public void cancel(int id) {
        mDataSetObservable.notifyInvalidated();
    }

    /**
     * Removes and returns the oldest pair, or null when the queue is empty, because poll returns
     * null instead of throwing.
     */
    public Pair<Integer, NotificationMessage> getHead() {
        Pair<Integer, NotificationMessage> val = null;
        try {
            val = queue.poll();
        } catch (Exception ignored) {
        }
        return val;
    }

    public NotificationMessage getHeadNotification() {
        Pair<Integer, NotificationMessage> i = getHead();
        return i != null ? i.second : null;
    }

    /**
     * Drains the whole queue in arrival order, so hasNotification is false afterwards. Null
     * messages are skipped.
     */
    public List<NotificationMessage> getAnyNotification() {
        List<NotificationMessage> list = new ArrayList<NotificationMessage>();
        while (queue.size() > 0) {
            NotificationMessage i = getHeadNotification();
            if (i != null) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Keeps one message per id. A later message replaces an earlier one with the same id but keeps
     * that id's first position in the LinkedHashMap. For example, (1,a),(2,b),(1,c) yields [c, b].
     */
    public Collection<NotificationMessage> getAnyUniqueNotification() {
        Map<Integer, NotificationMessage> map = new LinkedHashMap<Integer, NotificationMessage>();
        if (queue.size() > 1) {
        }
        while (queue.size() > 0) {
            Pair<Integer, NotificationMessage> p = getHead();
            if (p != null) {
                map.put(p.first, p.second);
            }
        }
        return map.values();
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    @Override
    public void unregisterAll() {
        mDataSetObservable.unregisterAll();
    }

    public void notify(int id, NotificationMessage notification) {
        Pair<Integer, NotificationMessage> p = new Pair<Integer, NotificationMessage>(id, notification);
        queue.add(p);
        mDataSetObservable.notifyChanged();
    }

    /**
     * msg is a string resource id, resolved through the application context.
     */
    public void notifyString(int id, int msg) {
        notify(id, new NotificationMessage(NoorReaderApp.getContext().getResources().getString(msg)));
    }

    public void notifyString(int id, String msg) {
        notify(id, new NotificationMessage(msg));
    }
}
