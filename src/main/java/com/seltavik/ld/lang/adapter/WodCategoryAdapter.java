/*
 * Lists word-of-the-day categories as checkable rows and turns each tap into saved notification
 * settings. A tap flips the row's checkbox and the category's selected flag. updateWodSettings
 * then recounts the selection from the list, tells the hosting SelectionCallback whether
 * everything is selected, writes the matching preferences and reschedules the notification through
 * WodNotificationScheduler.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.SelectionCallback;
import com.seltavik.ld.lang.model.CategoryStatus;
import com.seltavik.ld.lang.notificationWod.WodNotificationScheduler;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class WodCategoryAdapter extends BaseAdapter {
    /**
     * Taken from the constructor and only printed; the settings logic recounts selections from the
     * category list instead.
     */
    public int selectedCount = 0;
    private ArrayList<CategoryStatus> categories;
    private LayoutInflater inflater;
    private Context context;
    private HashMap<String, String> labels;
    private SelectionCallback callback;
    private final HashMap<String, String> strings;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public WodCategoryAdapter(Context context, ArrayList<CategoryStatus> arrayList, HashMap<String, String> hashMap, int i2) {
        this.callback = (SelectionCallback) context;
        this.categories = arrayList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedCount = i2;
        this.prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        this.editor = this.prefs.edit();
        this.strings = hashMap;
        // The group names for the all and personalised cases come from this map, not from the map
        // passed to the constructor.
        this.labels = ActionBarHomeActivity.loadStringMap();
    }

    private void updateWodSettings() {
        String displayName = null;
        int categoryId = 0;
        String categoryName = null;
        int selectedCount = 0;
        // The loop keeps the id and names of the last selected category; they are used only when
        // exactly one is selected, so they are then that category's values.
        for (int i = 0; i < this.categories.size(); i++) {
            if (this.categories.get(i).selected.booleanValue()) {
                selectedCount++;
                categoryName = this.categories.get(i).categoryName;
                categoryId = this.categories.get(i).categoryId;
                displayName = this.categories.get(i).displayName;
            }
        }
        // An empty list also lands here, since 0 equals the size, and so does a one-category list
        // with that category selected. Example with 5 categories: 5 selected stores the all label,
        // 3 stores the personalised label, 1 stores that category's id and names.
        if (selectedCount == this.categories.size()) {
            this.callback.onAllSelected(true);
            this.editor.putBoolean("sp_show_wod_notification", true);
            this.editor.putString("sp_word_of_the_day_local_group_cat_name", this.labels.get("lblNotificationButtonAll"));
            this.editor.putString("wordOfTheDayCategoryName", "");
            this.editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", true);
            // The all and several-selected cases both store id 0 and an empty category name; only
            // the single-category case stores a real id.
            this.editor.putInt("wordOfTheDayCategoryId", 0);
            this.editor.putBoolean("categoryclicked", true);
            // apply() writes the puts gathered so far without blocking; the commit() after it
            // writes synchronously on the same shared editor.
            this.editor.putBoolean("wod_non_category_selected", false).apply();
            this.editor.commit();
            if (this.prefs.getBoolean("sp_show_wod_notification", true)) {
                new WodNotificationScheduler(this.context).scheduleNotification();
            }
        } else {
            this.callback.onAllSelected(false);
            if (selectedCount > 1) {
                this.editor.putBoolean("sp_show_wod_notification", true);
                this.editor.putString("sp_word_of_the_day_local_group_cat_name", this.labels.get("lblPersonalized"));
                this.editor.putString("wordOfTheDayCategoryName", "");
                this.editor.putInt("wordOfTheDayCategoryId", 0);
                this.editor.putBoolean("categoryclicked", true);
                this.editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", true);
                this.editor.putBoolean("wod_non_category_selected", false).apply();
                this.editor.commit();
                if (this.prefs.getBoolean("sp_show_wod_notification", true)) {
                    new WodNotificationScheduler(this.context).scheduleNotification();
                }
            } else if (selectedCount == 1) {
                this.editor.putBoolean("sp_show_wod_notification", true);
                this.editor.putInt("wordOfTheDayCategoryId", categoryId);
                this.editor.putString("sp_word_of_the_day_local_group_cat_name", displayName);
                this.editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", true);
                this.editor.putString("wordOfTheDayCategoryName", categoryName);
                this.editor.putBoolean("wod_non_category_selected", false).apply();
                // This put comes after apply(), so it is saved by the commit() that follows.
                this.editor.putBoolean("categoryclicked", true);
                this.editor.commit();
                if (this.prefs.getBoolean("sp_show_wod_notification", true)) {
                    new WodNotificationScheduler(this.context).scheduleNotification();
                }
            } else if (selectedCount == 0) {
                this.editor.putBoolean("wod_non_category_selected", true).apply();
            }
        }
    }

    /**
     * Flips the checkbox and the model flag together, so a row rebuilt by getView shows the same
     * state, then applies the settings at once on every tap.
     */
    private void onItemClick(CheckBox checkBox, int i2, View view) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            this.categories.get(i2).selected = false;
        } else {
            checkBox.setChecked(true);
            this.categories.get(i2).selected = true;
        }
        System.out.println("count : " + this.selectedCount + " " + this.categories.size());
        updateWodSettings();
    }

    public final int getCount() {
        return this.categories.size();
    }

    public final Object getItem(int i2) {
        return Integer.valueOf(i2);
    }

    public final long getItemId(int i2) {
        return (long) i2;
    }

    public final View getView(int i2, View view, ViewGroup viewGroup) {
        View inflate = this.inflater.inflate(R.layout.list_item_add_setting_selection, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_name);
        CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.checkbox1);
        textView.setText(AppHelper.capitalizeFirstLetter(this.categories.get(i2).displayName));
        inflate.setBackgroundResource(R.color.white);
        checkBox.setChecked(this.categories.get(i2).selected);
        System.out.println("count : " + this.selectedCount);
        // getView inflates a new row on each call; the lambda captures that row's checkbox and
        // position for onItemClick.
        inflate.setOnClickListener(view2 -> onItemClick(checkBox, i2, view2));
        return inflate;
    }
}
