package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for TableFixHeaders' TableAdapter (com.inqbarna:tablefixheaders, not served by any
 * registry): what feeds a TableFixHeaders. Row -1 is the fixed header row, column -1 the fixed
 * header column (so getView(-1, -1, ...) is the top-left corner); widths and heights are in pixels.
 */
public interface TableAdapter {

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getRowCount();

    int getColumnCount();

    View getView(int row, int column, View convertView, ViewGroup parent);

    int getWidth(int column);

    int getHeight(int row);

    int getItemViewType(int row, int column);

    int getViewTypeCount();
}
