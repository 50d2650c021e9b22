/*
 * Lists language items, each with an image, a name, an optional word count and an arrow that turns
 * green on the selected row. The two-argument constructor hides counts and never highlights the
 * first row. The three-argument one shows counts and can highlight the first row until
 * setSelectedPosition picks another. Each getView inflates a fresh row and decodes the item's
 * image file, so no view settings carry over from recycled rows.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;

public final class LanguageListAdapter3 extends BaseAdapter {

    private ArrayList<LanguageItem> list;
    private LayoutInflater inflater;
    private Bitmap currentImage;
    private boolean highlightFirst = false;
    private boolean hideCount = false;
    /**
     * -1 means no row has been chosen yet.
     */
    private int selectedPosition = -1;

    public LanguageListAdapter3(ArrayList<LanguageItem> arraylist, Context context) {
        list = arraylist;
        highlightFirst = false;
        hideCount = true;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LanguageListAdapter3(ArrayList<LanguageItem> arraylist, Context context, boolean highlightFirst) {
        this.list = arraylist;
        this.highlightFirst = highlightFirst;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        // Redraws all rows so the green arrow moves to the new position.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = inflater.inflate(R.layout.list_item_language, parent, false);

        LanguageItem langPack = list.get(position);

        ImageView langImage = (ImageView) rowView.findViewById(R.id.iv_image);
        ImageView langArrow = (ImageView) rowView.findViewById(R.id.iv_arrow);
        TextView langName = (TextView) rowView.findViewById(R.id.tv_name);
        TextView langCount = (TextView) rowView.findViewById(R.id.tv_number);

        // mark the selected row with a green arrow
        if (position == selectedPosition || position == 0 && selectedPosition == -1 && highlightFirst && !hideCount) {
            // The condition above groups as: position equals selectedPosition, or this is the
            // first row while no row is chosen, highlighting is on and counts are shown. For
            // example, with -1, true and counts visible, only row 0 turns green.
            langArrow.setBackgroundResource(R.drawable.arrow_green);// set arrow symbol green color
        }

        langName.setText(langPack.name);
        // Counts are hidden only by the two-argument constructor.
        if (hideCount) {
            langCount.setVisibility(View.GONE);
        } else {
            langCount.setText("" + langPack.wordCount);
        }

        // decodeFile returns null for a missing or unreadable file, which leaves the image view
        // empty.
        currentImage = BitmapFactory.decodeFile(langPack.imagePath);
        langImage.setImageBitmap(currentImage);

        return rowView;
    }

}
