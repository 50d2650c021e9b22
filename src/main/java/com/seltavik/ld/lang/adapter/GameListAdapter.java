/*
 * Supplies rows for a list of games. Each row shows the item's name with its first letter
 * capitalized on a white background. The row at selectedPosition gets a green arrow.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;

public final class GameListAdapter extends BaseAdapter {

    private ArrayList<LanguageItem2> games;
    private LayoutInflater inflater;
    /**
     * Index of the row that gets the green arrow, where -1 means no row is selected. Callers set
     * it directly, and a change only shows once the list redraws its rows.
     */
    public int selectedPosition = -1;
    private boolean highlightFirst;

    public GameListAdapter(Context context, ArrayList<LanguageItem2> list) {
        this.games = list;
        this.highlightFirst = false;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return games.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the LanguageItem2 at that
        // position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused. Because of this, a
        // row that is not selected never keeps an arrow from an earlier bind, even though no
        // branch clears it.
        convertView = inflater.inflate(R.layout.list_item_games, parent, false);
        TextView gameName = (TextView) convertView.findViewById(R.id.tv_game_name);
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        gameName.setText(AppHelper.capitalizeFirstLetter(games.get(position).name));
        convertView.setBackgroundResource(R.color.white);
        if (position == selectedPosition || (highlightFirst && position == 0 && selectedPosition == -1)) {
            ivArrow.setBackgroundResource(R.drawable.arrow_green);
        }
        return convertView;
    }

    public boolean isEnabled(int position) {
        return true;
    }
}
