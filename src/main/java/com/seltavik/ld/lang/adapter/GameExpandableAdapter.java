/*
 * Drives an expandable list with exactly one group: the header shows the game type given by the
 * group title, and the children are the game names from a fixed array. getGroupView stores the
 * capitalized title in selectedType and expands the group. getChildView reads selectedType to pick
 * each child's highlight, so the header must be bound before any child. The type is matched
 * against the capitalized lblText, lblImage and lblAudio labels. A title matching none of them
 * leaves the header and the children without type-specific styling.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;

import java.util.HashMap;

public final class GameExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private String groupTitle;
    private String[] children;
    private LayoutInflater headerInflater;
    private LayoutInflater childInflater;
    private HashMap<String, String> labels;
    private HashMap<Integer, boolean[]> childStates;
    private String selectedType;

    public GameExpandableAdapter (Context context, String groupTitle, String[] children, HashMap<String, String> labels) {
        this.context = context;
        this.groupTitle = groupTitle;
        this.children = children;
        this.labels = labels;
        this.headerInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.childInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.childStates = new HashMap<Integer, boolean[]>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored because there is only one group.
        return children[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        String children = (String) getChild(groupPosition, childPosition);
        System.out.println(" childposition :" + String.valueOf(groupPosition));
        if (convertView == null) {
            convertView = childInflater.inflate(R.layout.game_elv_child, null);
        }
        TextView child = (TextView) convertView.findViewById(R.id.tv_game_name);
        RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.rl_elv_child);
        layout.setBackgroundResource(R.drawable.white_boarder);
        // Rows alternate colors by index: odd positions get listcolor2 and even ones listcolor1,
        // so positions 0, 1 and 2 read color1, color2, color1.
        convertView.setBackgroundResource((childPosition % 2 == 1) ? R.color.listcolor2
                : R.color.listcolor1);
        child.setText(AppHelper.capitalizeFirstLetter(children));

        // selectedType is null until getGroupView has run, so calling this first throws
        // NullPointerException.
        if (selectedType.equals(AppHelper.capitalizeFirstLetter(labels.get("lblText")))) {
            child.setBackgroundResource(R.drawable.highlight_selected_text_item_game);
        } else if (selectedType.equals(AppHelper.capitalizeFirstLetter(labels.get("lblImage")))) {
            child.setBackgroundResource(R.drawable.highlight_selected_image_item_game);
        } else if (selectedType.equals(AppHelper.capitalizeFirstLetter(labels.get("lblAudio")))) {
            child.setBackgroundResource(R.drawable.highlight_selected_audio_item_game);
        } else {
            // With no known type, the child keeps the white-border layout and the alternating
            // color but gets no highlight drawable.
            return convertView;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitle;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The title comes through getGroup(0) because the single group always returns groupTitle;
        // this sets the shared state that child rows depend on.
        this.selectedType = AppHelper.capitalizeFirstLetter((String)getGroup(0));

        if (convertView == null) {
            convertView = headerInflater.inflate(R.layout.game_elv_header, null);
        }
        ((ExpandableListView) parent).expandGroup(0);
        RelativeLayout headerbg = (RelativeLayout)convertView.findViewById(R.id.rl_elv_header);
        TextView header = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView headerImage = (ImageView)convertView.findViewById(R.id.header_image);
        header.setText(this.selectedType);

        if (selectedType.equals(AppHelper.capitalizeFirstLetter(labels.get("lblText")))) {
            // The text type sets only the icon, and the header background stays as the layout
            // defines it.
            headerImage.setBackgroundResource(R.drawable.text);
        } else if (selectedType.equals(AppHelper.capitalizeFirstLetter(labels.get("lblImage")))) {
            // The setBackgroundResource call two lines below replaces this color background with
            // the drawable, so the drawable is what ends up shown.
            headerbg.setBackgroundColor(ContextCompat.getColor(context, R.color.image_game)) ;
            headerImage.setBackgroundResource(R.drawable.image);
            headerbg.setBackgroundResource(R.drawable.image_game_header);
        } else if (selectedType.equals(AppHelper.capitalizeFirstLetter(labels.get("lblAudio")))) {
            headerbg.setBackgroundColor(ContextCompat.getColor(context, R.color.audio_game)) ;
            headerImage.setBackgroundResource(R.drawable.audio);
            headerbg.setBackgroundResource(R.drawable.audio_game_header);
        } else {
            return convertView;
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

}
