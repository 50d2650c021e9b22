/*
 * Lists language items as rows with a title-cased name and a checkbox, where tapping anywhere on a
 * row flips both the checkbox and the item's selected flag. Each item's selected field therefore
 * holds the user's choice, and callers read the choices back from the list they passed in. Rows
 * are inflated fresh on each getView call and take their checked state from selected.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.HomeActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;

public final class ToggleAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<LanguageItem2> items;
    private Context context;

    public ToggleAdapter(HomeActivity context, ArrayList<LanguageItem2> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * The new value is based on the checkbox's current state and then copied to the item, so the
     * two stay in step. A checked box becomes unchecked and sets selected to false.
     */
    private void toggleCheckBox(CheckBox checkBox, int position, View v) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            items.get(position).selected = false;
        } else {
            checkBox.setChecked(true);
            items.get(position).selected = true;
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        // A new row is built on every call with no parent, so nothing from a recycled view carries
        // over.
        View view1 = inflater.inflate(R.layout.list_audio_update_selection, null);
        TextView tv_name = (TextView) view1.findViewById(R.id.tv_name);
        CheckBox chk = (CheckBox) view1.findViewById(R.id.checkbox1);
        System.out.println("lang name : " + items.get(position).name);
        tv_name.setText(AppHelper.toTitleCase(items.get(position).name));
        view1.setBackgroundResource(R.color.white);
        // Because every row is new, its checked state has to be restored from the item here, or
        // scrolling would lose the user's choices.
        chk.setChecked(items.get(position).selected);
        view1.setOnClickListener(v -> toggleCheckBox(chk, position, v));
        return view1;
    }


}
