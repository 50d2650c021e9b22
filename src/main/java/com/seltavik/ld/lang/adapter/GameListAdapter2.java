package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;

public final class GameListAdapter2 extends BaseAdapter {

    /**
     * The context.
     */
    private Context context;

    /**
     * The list items.
     */
    private ArrayList<Word> items;

    /**
     * The selected index.
     */
    int selectedIndex = -1;

    /**
     * The inflater.
     */
    private LayoutInflater inflater;

    /**
     * The checked states.
     */
    SparseBooleanArray checkedStates;

    /**
     * Instantiates a new game list adapter2.
     *
     * @param context the context
     * @param objects the objects
     */
    public GameListAdapter2(Context context, ArrayList<Word> objects) {
        this.context = context;
        this.items = objects;
        this.inflater = LayoutInflater.from(context);
        checkedStates = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int pos) {
        return this.items.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from Word.wordId, not from the position, so stable ids follow the item and
        // not where it sits in the list.
        return this.items.get(position).wordId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String gameName;

        // A new view is inflated every time, and the recycled convertView is ignored. Because of
        // that, the arrow and background never need resetting for rows that are not selected.
        convertView = this.inflater.inflate(R.layout.list_item_games, parent, false);

        TextView tvGameName = convertView.findViewById(R.id.tv_game_name);
        ImageView ivArrow = convertView.findViewById(R.id.iv_arrow);

        gameName = this.items.get(position).wordName;
        tvGameName.setText(gameName);
        if (position == selectedIndex) {
            ivArrow.setBackgroundResource(R.drawable.arrow_green);
        }
        // Positions that were never set count as unchecked, because SparseBooleanArray returns
        // false by default.
        if (checkedStates.get(position)) {
            convertView.setBackgroundResource(R.drawable.bg_list_item1);
        }
        return convertView;
    }
}
