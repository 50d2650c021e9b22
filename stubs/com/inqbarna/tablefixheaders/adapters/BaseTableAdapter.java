package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Stand-in for TableFixHeaders' BaseTableAdapter (not served by any registry): a TableAdapter that
 * tells its table when the data changed.
 */
public abstract class BaseTableAdapter implements TableAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        observable.notifyInvalidated();
    }
}
