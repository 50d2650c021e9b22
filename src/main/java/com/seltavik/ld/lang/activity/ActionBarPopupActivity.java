/*
 * Screen base that adds action-bar menu items on top of ActionBarHomeActivity: a search item
 * titled from the shared string table and, when showLanguageItem is set, a language-selection
 * item, each opening its own screen.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.seltavik.ld.lang.turkish.R;

import java.util.HashMap;

public class ActionBarPopupActivity extends ActionBarHomeActivity {

	boolean showSearchItem = true;
	public boolean isVisible = false;
	public boolean showLanguageItem = false;
	public boolean isEnabled = true;

	private SharedPreferences prefs5;

	private SharedPreferences.Editor editor;
	private HashMap<String, String> stringMap2;

	public ActionBarPopupActivity() {

	}

	public ActionBarPopupActivity(boolean showSearchItem) {
		this.showSearchItem = showSearchItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the same preference file as the parent's onCreate, which has already run and set
		// the static prefs.
		prefs5 = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				MODE_PRIVATE);
		editor = prefs5.edit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// If the string table lacks lblSearch, the search item gets a null title.
		stringMap2 = loadStringMap();
		if (showSearchItem) {
			getMenuInflater().inflate(R.menu.action_bar, menu);
			MenuItem searchItem = menu.findItem(R.id.action_search);
			searchItem.setTitle(stringMap2.get("lblSearch"));
		}

		if (showLanguageItem) {
			getMenuInflater().inflate(R.menu.language_selection, menu);

		}

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle presses on the action bar items
		switch (item.getItemId()) {

		case R.id.action_search:
			intent = new Intent(this, SearchActivity.class);
			// SINGLE_TOP reuses a search screen already on top of the stack instead of stacking a
			// second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.language_selection:
			intent = new Intent(this, PotpurriLanguageSelection.class);
			intent.putExtra("show_potpurri_language_page_from_actionbar", true);
			startActivity(intent);

			break;
		default:
			break;

		}
		// Every item, home included, also reaches the parent, which maps home to back.
		return super.onOptionsItemSelected(item);
	}

}
