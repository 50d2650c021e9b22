/*
 * Lists LanguageItem2 entries as rows with a name and a checkbox, and lets a tap flip an entry's
 * selected flag while keeping a running count of selected entries. The count starts from the value
 * the caller passes in, so it has to match how many items are already selected. After each tap the
 * adapter tells the hosting context, which must implement SelectionCallback, whether the count now
 * equals the list size.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.SelectionCallback;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;

public final class CheckableSelectionAdapter extends BaseAdapter {
    /**
     * Moved up or down by one on each tap rather than recounted from the list, so it stays right
     * only if the constructor value matched the items' flags.
     */
    public int selectedCount;
    private ArrayList<LanguageItem2> items;
    private LayoutInflater inflater;
    private SelectionCallback callback;

    public CheckableSelectionAdapter(Context context, ArrayList<LanguageItem2> arrayList, int i) {
        // The cast throws ClassCastException if the context does not implement SelectionCallback.
        this.callback = (SelectionCallback) context;
        this.items = arrayList;
        this.inflater = LayoutInflater.from(context);
        this.selectedCount = i;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call rather than reusing the passed view, and its
        // checkbox is set from the item's stored flag.
        View inflate = this.inflater.inflate(R.layout.list_item_add_setting_selection, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_name);
        CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.checkbox1);
        textView.setText(AppHelper.capitalizeFirstLetter(this.items.get(i).name));
        inflate.setBackgroundResource(R.color.white);
        checkBox.setChecked(this.items.get(i).selected);
        inflate.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    CheckableSelectionAdapter.this.items.get(i).selected = false;
                    CheckableSelectionAdapter.this.selectedCount--;
                } else {
                    checkBox.setChecked(true);
                    CheckableSelectionAdapter.this.items.get(i).selected = true;
                    CheckableSelectionAdapter.this.selectedCount++;
                }
                // With 4 items and a count of 3, checking the last one makes the count 4 and
                // reports true; unchecking any one then reports false.
                if (CheckableSelectionAdapter.this.selectedCount == CheckableSelectionAdapter.this.items.size()) {
                    CheckableSelectionAdapter.this.callback.onAllSelected(true);
                } else {
                    CheckableSelectionAdapter.this.callback.onAllSelected(false);
                }
            }
        });
        return inflate;
    }
}
