/*
 * Shows a checklist of language items. Tapping a row toggles its check box, its item's selected
 * flag and a running count of selected items. After each tap, it tells the hosting context through
 * SelectionCallback whether every item is now selected.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.ld.lang.callback.SelectionCallback;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;

public final class SelectionAdapter extends BaseAdapter {

    private ArrayList<LanguageItem2> nruItemsSettings;
    private Context context;
    private LayoutInflater inflater;
    public int selectedCount;
    private SelectionCallback listener;

    public SelectionAdapter (Context context, ArrayList<LanguageItem2> languageItems2, int selectionCountInitial) {
        // The context must implement SelectionCallback, or this cast throws ClassCastException.
        listener = (SelectionCallback) context;
        nruItemsSettings = languageItems2;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The initial count must equal the number of items already marked selected, since taps
        // only add or subtract one.
        selectedCount = selectionCountInitial;
    }

    @Override
    public int getCount() {
        return nruItemsSettings.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, ignoring convertView, so the check box state comes
        // only from the item's flag.
        convertView = inflater.inflate(R.layout.list_item_add_setting_selection, null);

        TextView title = (TextView) convertView.findViewById(R.id.tv_name);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox1);
        title.setText(AppHelper.capitalizeFirstLetter(nruItemsSettings.get(position).name));
        convertView.setBackgroundResource(R.color.white);
        checkBox.setChecked(nruItemsSettings.get(position).selected);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    nruItemsSettings.get(position).selected = false;
                    selectedCount--;
                } else {
                    checkBox.setChecked(true);
                    nruItemsSettings.get(position).selected = true;
                    selectedCount++;
                }
                // For example, with three items and two selected, tapping the unchecked one raises
                // the count to 3 and reports true; tapping any row again drops it to 2 and reports
                // false.
                if (selectedCount == nruItemsSettings.size()) {
                    // whether all items are selected
                    listener.onAllSelected(true);
                } else {
                    listener.onAllSelected(false);
                }
            }
        });
        return convertView;
    }
}
