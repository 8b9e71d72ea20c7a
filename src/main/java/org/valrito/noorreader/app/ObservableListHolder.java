package org.valrito.noorreader.app;

import android.database.DataSetObservable;

import java.util.LinkedList;

public final class ObservableListHolder {
    // singleton pattern
    public static ObservableListHolder instance;

    public DataSetObservable dataObservable;

    public LinkedList items;

    /**
     * Created lazily on first call with no locking, so callers should reach it from a single
     * thread.
     */
    public static ObservableListHolder getInstance() {
        if (instance == null)
            instance = new ObservableListHolder();
        return instance;
    }

    public ObservableListHolder() {
        dataObservable = new DataSetObservable();
        items = new LinkedList();
    }
}
