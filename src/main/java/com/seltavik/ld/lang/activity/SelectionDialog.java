/*
 * Shows a titled list of names from LanguageDatabase and returns the tapped one. The intent's
 * "selector" extra picks the source list, and a tap puts the chosen string under "value" with
 * RESULT_OK, then finishes. Backing out sets no result here, so the caller receives the platform
 * default, RESULT_CANCELED.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectionDialog extends Activity {
	
	private TextView titleView;
	private ListView listView;
	private String selectedValue="";
	private ArrayList<String> itemList;
	private String[] itemArray = new String[0];
    private HashMap<String, String> labels;
	
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Portrait is locked only below Android O; from O on, the orientation is left at its
		// default.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

        AppHelper.installCrashLogger();

        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }

		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.dialog_selection);

        // Labels come from the static loader on ActionBarHomeActivity, since this activity does
        // not extend it.
        labels = ActionBarHomeActivity.loadStringMap();

		titleView = (TextView)findViewById(R.id.tv_title);
		listView = (ListView)findViewById(R.id.lv_list);
		
		// Selector 0 lists languages and 1 lists super categories. Any other selector sets only
		// the title and leaves itemArray empty, which gives an empty list.
		switch (getIntent().getIntExtra("selector", 0)) {
		case 0:

			titleView.setText(labels.get("lblSelectLanguage"));
			LanguageDatabase.getInstance(this);
			itemList = LanguageDatabase.getLanguageNames();
			// The list is copied to an array because selectItem reads the chosen name back by
			// position from itemArray.
			itemArray = itemList.toArray(new String[itemList.size()]);

			break;
			
		case 1:

            titleView.setText(labels.get("lblSettingSelectionCategory"));
			LanguageDatabase.getInstance(this);
			itemList = LanguageDatabase.getSuperCategoryNames();
			itemArray = itemList.toArray(new String[itemList.size()]);

			break;

		default:
            titleView.setText(labels.get("lblSelectLanguage"));

			break;
		}		
	
		listView.setAdapter(new ArrayAdapter<String>(this  ,
	            R.layout.list_item_contribute_category, R.id.tv_name,
	            itemArray));

		// Each tap goes to selectItem with the position of the tapped row.
		listView.setOnItemClickListener((parent, view, position, id) -> selectItem(parent, view, position, id));
	}

	private void selectItem(AdapterView<?> parent, View view, int position, long id) {

		// position indexes the same array the adapter shows, so the returned value is the visible
		// name.
		selectedValue = itemArray[position];
		
		Intent intent = new Intent();
		intent.putExtra("value", selectedValue);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Logs the page view before super.onStart; errors are printed rather than thrown.
		try {
			Analytics.getInstance(this);
			Analytics.getInstance(this);
			String cpaName = "Selection page";
			Analytics.logEvent(cpaName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			Analytics.getInstance(this);
			Analytics.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

}
