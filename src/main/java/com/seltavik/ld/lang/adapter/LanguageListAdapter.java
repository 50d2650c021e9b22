/*
 * Shows languages as rows in alternating colours, each with a local display name and a base name,
 * both title-cased by a regex.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LanguageListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LanguageItem> languages;
    private LayoutInflater inflater;
    private boolean showTargetLanguage;
    private SharedPreferences prefs;
    private ActionBarHomeActivity homeActivity;

    public LanguageListAdapter(ArrayList<LanguageItem> arrayList, Context context, boolean showTargetLanguage) {
        this.context = context;
        languages = arrayList;
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        homeActivity = new ActionBarHomeActivity();
        this.showTargetLanguage = showTargetLanguage;
    }
    
    /**
     * With the case-insensitive flag, each run of ASCII letters counts as a word and gets an
     * upper-case first letter and a lower-case rest, while other characters pass through by
     * appendTail; for example "ENGLISH uk" becomes "English Uk".
     */
    private static CharSequence toTitleCase(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", 2).matcher(str);
        while (matcher.find()) {
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(stringBuffer).toString();
    }

    @Override
    public final int getCount() {
        return languages.size();
    }

    @Override
    public final Object getItem(int i) {
        return languages.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Returns the language's own id rather than its position.
        return languages.get(i).id;
    }


    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is built on every call and the recycled view is ignored.
        View inflate = inflater.inflate(R.layout.list_item_simple, viewGroup, false);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_local_name);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tv_name);
        inflate.findViewById(R.id.tv_semi);
        // Both branches put name in tv_name and displayName in tv_local_name; the flag only adds a
        // console line.
        if (showTargetLanguage) {
            System.out.println(" target language : " + languages.get(i).name);
            textView2.setText(toTitleCase(languages.get(i).name));
            textView.setText(toTitleCase(languages.get(i).displayName));
        } else {
            textView.setText(toTitleCase(languages.get(i).displayName));
            textView2.setText(toTitleCase(languages.get(i).name));
        }
        // Odd positions get listcolor1 and even ones get listcolor2, so row 3 gets listcolor1 and
        // row 0 gets listcolor2.
        inflate.setBackgroundResource(i % 2 == 1 ? R.color.listcolor1 : R.color.listcolor2);

        return inflate;
    }

}
