/*
 * Lists languages for picking the base language, one freshly inflated row per LanguageItem. Rows
 * use alternating colours, and the row for the current page's language is greyed and disabled. A
 * lock icon marks each language whose upper-cased name BaseLanguageDbHelper does not contain. A
 * tap requires a network connection. It stores the item's name and id plus a flag in shared
 * preferences. It then either opens NewUpgradeActivity or switches LanguageDatabase's default
 * language and restarts at SplashActivity, and finally finishes the hosting Activity. The database
 * helper is opened in the constructor and used by every getView and click.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.NewUpgradeActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.BaseLanguageDbHelper;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public final class BaseLanguageAdapter extends BaseAdapter {
	private ArrayList<LanguageItem> languages;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private LayoutInflater inflater;

	private Context context;
	private ActionBarHomeActivity homeActivity;

	/**
	 * Localised UI strings by key; only msgInternetErrorAlert is read here.
	 */
	private HashMap<String, String> strings;

	private BaseLanguageDbHelper manager;

	/**
	 * Passed on as the fromPage extra when NewUpgradeActivity is opened.
	 */
	private String fromPage;

	public BaseLanguageAdapter(ArrayList<LanguageItem> languages,
							   Context context, String fromPage, HashMap<String,String> strings) {
		this.context = context;
		this.languages = languages;
		this.fromPage = fromPage;
		this.strings = strings;

		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		manager= new BaseLanguageDbHelper(context);
		// Opened once here and kept for every row and tap; this class never closes it.
		manager.open(context);
		// A directly constructed instance, used only to call its text-setting helpers.
		homeActivity =new ActionBarHomeActivity();
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int i) {
		return languages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return languages.get(i).id;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		// A new row is inflated on every call and the recycled view argument is ignored, so no
		// state carries over between rows.
		View v = inflater.inflate(R.layout.list_item_dialog, viewGroup, false);

		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		ImageView lock = (ImageView) v.findViewById(R.id.lock);

		// Items with id 37 go through setTextOriya and id 45 through setTextPunjabi; every other
		// name is set with plain setText.
		if(languages.get(position).id==37)
			homeActivity.setTextOriya(context,tv_name,
					languages.get(position).displayName);
		else if(languages.get(position).id==45)
			homeActivity.setTextPunjabi(context,tv_name,
					languages.get(position).displayName);
		else
		tv_name.setText(languages.get(position).displayName);


		// Odd positions get listcolor1 and even ones listcolor2, so row 3 is listcolor1 and row 4
		// is listcolor2.
		if (position % 2 == 1) {
			v.setBackgroundResource(R.color.listcolor1);
		} else {
			v.setBackgroundResource(R.color.listcolor2);
		}
		// Applied after the stripe, so grey wins for the row whose id equals AppHelper.pageIndex.
		// A disabled view does not pass taps to its click listener, so that row ignores taps.
		if (languages.get(position).id == AppHelper.pageIndex) {
			v.setBackgroundResource(R.color.grey);
			tv_name.setTextColor(context.getResources().getColor(
					R.color.game_color));
			tv_name.setTypeface(tv_name.getTypeface(), Typeface.ITALIC);
			v.setEnabled(false);
		}
		// Matches by the item's name upper-cased, so the helper's stored names must be in that
		// case.
		Boolean isLanguageActive =manager.containsLanguage(languages.get(position).name.toUpperCase());


		if (!isLanguageActive)
		{
			lock.setVisibility(View.VISIBLE);
		}
		else
		{
			lock.setVisibility(View.GONE);
		}


		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Both branches end by casting the context to Activity and finishing it, so the
				// adapter must be built with an Activity. Without a connection, nothing is stored
				// and only a toast is shown.
				if (AppHelper.isNetworkConnected(context)) {

					// commit writes synchronously, so the base_language_id read back just below
					// already holds this tap's id.
					languages.get(position).selected = true;
					editor = prefs.edit();
					editor.putString("base_language_name", languages
							.get(position).name);
					editor.putInt("base_language_id", languages.get(position)
							.id);

					editor.putBoolean("calling for base language", true);
					editor.commit();

					notifyDataSetChanged();
					System.out.println("Language id:- "
							+ prefs.getInt("base_language_id", 0));

					// Size of the helper's languageNames list, or zero when that list is null.
					int activeLanguageCount = 0;
					if (manager.languageNames != null) {
						activeLanguageCount = manager.languageNames.size();
					}
					LanguageDatabase.getInstance(context);
					// This check uses the name LanguageDatabase returns for the stored id, not the
					// row's own name as in getView.
					Boolean isLanguageActive =manager.containsLanguage(LanguageDatabase.getLanguageName(prefs.getInt(
							"base_language_id", 0)));

					// A language that is not active yet goes through the upgrade screen first
					if (activeLanguageCount >= 2
							&& !prefs.getBoolean(
							"to_check_inapp_for_base_language_switch", false) && !isLanguageActive) {

						// Reached only when at least two languages are active, the
						// to_check_inapp_for_base_language_switch flag is false, and the chosen
						// language is inactive. With one active language, an inactive choice still
						// takes the else branch.
						System.out
								.println("Inapp For Base Language Switch");

						long adCheckTime = System
								.currentTimeMillis();
						ActionBarHomeActivity.isUpgradePageOpened = true;
						Intent viewInAppIntent = new Intent(
								context, NewUpgradeActivity.class);

						// The same three selection values are written again before the upgrade
						// screen opens.
						languages.get(position).selected = true;
						editor = prefs.edit();
						editor.putString("base_language_name", languages
								.get(position).name);
						editor.putInt("base_language_id", languages
								.get(position).id);

						editor.putBoolean("calling for base language", true);
						editor.commit();

						viewInAppIntent.putExtra("fromPage", fromPage);
						view.getContext().startActivity(
								viewInAppIntent);

					} else {
						LanguageDatabase db = LanguageDatabase.getInstance(context);
						// Makes the stored id the default language before the restart.
						LanguageDatabase.changeDefaultLanguage(prefs.getInt(
								"base_language_id", 0), context);

						Intent i = new Intent()
								.setClass(context, SplashActivity.class);
						// CLEAR_TOP with NEW_TASK restarts at SplashActivity, clearing the
						// activities above it in the task.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						view.getContext().startActivity(i);

					}
					((Activity) context).finish();
				} else {
					AppHelper.showToast(context, strings.get("msgInternetErrorAlert"));
				}

			}

		});

		return v;
	}
}
