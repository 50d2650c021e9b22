/*
 * Lists categories as rows, each with a name, a flag image decoded from the category's imagePath,
 * an arrow marking the selected row, and an item count badge. The selected row gets the green
 * arrow. Before any selection is set, row 0 gets it only when defaultSelected and highlightFirst
 * are both true. The badge style depends on the isPremium preference, read once in the
 * constructor, and on each category's isLocked flag.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;

public final class LanguageListAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Category> languages;
	private boolean highlightFirst = false;
	private boolean defaultSelected = false;
	/**
	 * -1 means nothing chosen yet; setSelectedPosition stores a row and redraws every visible row.
	 */
	private int selectedPosition = -1;
	private boolean premium = false;
	private Bitmap bitmap;
    Context context;
    private ActionBarHomeActivity homeActivity;
	public LanguageListAdapter2(ArrayList<Category> languages, Context context,
			boolean defaultSelected, boolean highlightFirst) {
		this.languages = languages;
		this.highlightFirst = highlightFirst;
		this.defaultSelected = defaultSelected;
        this.context = context;
		inflater = LayoutInflater.from(context);
		SharedPreferences prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		// Read once here, so a change to isPremium shows only in a newly built adapter.
		premium = prefs.getBoolean("isPremium", false);
        homeActivity = new ActionBarHomeActivity();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return languages.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Category language = languages.get(position);
		// Recycled rows are reused, and the row background and arrow are set again on every call.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_language, null);
		}
		ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
		ImageView flag = (ImageView) convertView.findViewById(R.id.iv_image);
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView numb = (TextView) convertView.findViewById(R.id.tv_number);
		
		convertView.setBackgroundResource(R.color.white);

		// With selectedPosition -1 and both flags true, row 0 gets the green arrow; after
		// setSelectedPosition(3), only row 3 does.
		if (position == selectedPosition
				|| (position == 0 && selectedPosition == -1 && defaultSelected && highlightFirst)) {
			arrow.setBackgroundResource(R.drawable.arrow_green);
		} else {
			arrow.setBackgroundResource(R.drawable.arrow_white);
		}

        homeActivity.setTextWithFont(context,name,
                language.name);

		// Premium users see only the count. For others, a locked category gets the be_pro badge
		// with the count at the bottom, and an unlocked one gets a rounded badge with the count
		// centred.
		if(premium){
			numb.setText(""+language.itemCount);
		}else{
			if(language.isLocked){
				numb.setText("");
				numb.setBackgroundResource(R.drawable.be_pro);
				numb.setText(""+language.itemCount);
				numb.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
				// setPadding takes pixels, so the bottom gap is 5 px on every screen density.
				numb.setPadding(0, 0, 0, 5);
			}else{
				numb.setBackgroundResource(R.drawable.roundedbutton);
				numb.setText(""+language.itemCount);
				numb.setGravity(Gravity.CENTER);
			}
		}

		// The flag is decoded from disk on every getView call. decodeFile returns null for a
		// missing or undecodable file, and setting null leaves the ImageView empty.
		bitmap = BitmapFactory.decodeFile(language.imagePath);
    	flag.setImageBitmap(bitmap);
		return convertView;
	}

}
