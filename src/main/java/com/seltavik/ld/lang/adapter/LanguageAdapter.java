/*
 * Lists words as rows that each show only the word's name, with the number and image views hidden,
 * and marks the row whose index equals selectedPosition with a green arrow. Callers pick the
 * marked row by writing selectedPosition directly, and getView reads it each time it builds a row.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;

public final class LanguageAdapter extends BaseAdapter {

    /**
     * The value -1 matches no index, so no row gets the arrow until a caller sets a real position.
     * A new value shows only on rows built after the change.
     */
    public int selectedPosition = -1;
    private LayoutInflater inflater;
    private ArrayList<Word> items;


    public LanguageAdapter(ArrayList<Word> wordList, Context context) {
        this.items = wordList;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Word, so callers that need the item
        // read it from the list they passed in.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row keeps an arrow
        // from an earlier bind and only the selected row needs its background set.
        View view = inflater.inflate(R.layout.list_item_language, parent, false);
        ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
        Word word = (Word) items.get(position);
        tv_name.setText(word.wordName);
        tv_number.setVisibility(View.INVISIBLE);
        iv_image.setVisibility(View.GONE);

        if (position == selectedPosition) {
            iv_arrow.setBackgroundResource(R.drawable.arrow_green);
        }


        return view;
    }
}
