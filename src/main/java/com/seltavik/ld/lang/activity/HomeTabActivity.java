package com.seltavik.ld.lang.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.HomeCallback;
import com.seltavik.ld.lang.callback.ItemSelectionCallback;
import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.LanguageListFragment;
import com.seltavik.ld.lang.fragment.WordListFragment;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.TrackingUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

/**
 * Tablet home screen: language and category panes side by side in holder_left and holder_right,
 * swapped by the two tab buttons.
 */
public class HomeTabActivity extends HomeActivity implements ItemSelectionCallback, HomeCallback {
	private LinearLayout titleLayout;
	private Fragment homeFragment;
	private Fragment languageFragment;
	private Fragment categoryFragment;
	private Button languageButton;
	private Button categoryButton;
	private TextView titleText;
	private FragmentTransaction leftTransaction;
	private FragmentTransaction rightTransaction;
	private Bundle fragmentArgs;
	private HomeTabActivity.LanguageTabLoader loadTask;
	private ProgressDialog loadingDialog;
	public static View transparentView;
	private FloatingActionButton fab;
	private HashMap<String, String> labels3;

	public HomeTabActivity() {
		super((byte) 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppHelper.installCrashLogger();
		if(AppHelper.stopDayOffset==0){
			AppHelper.redirectToSplash(this);
			finish();
			return;
		}
		setContentView(R.layout.activity_home);
		setupToolbar(loadStringMap().get("lblCategories"), (Toolbar) findViewById(R.id.custom_toolbar));
		hideMenuItems=true;
		super.setupNavigation();
		labels3 = this.loadStringMap();

		transparentView = findViewById(R.id.transparent_view_tab);
		transparentView.setVisibility(View.GONE);

		transparentView.setOnClickListener(v -> onTransparentClick(v));
		fab = findViewById(R.id.fab);
		titleLayout = findViewById(R.id.ll_title);
		languageButton = findViewById(R.id.btn_language);
		languageButton.setText(labels3.get("lblLanguages"));
		categoryButton = findViewById(R.id.btn_category);
		titleText = findViewById(R.id.tv_title);
		categoryButton.setText(labels3.get("lblCategories"));

		fragmentArgs = new Bundle();

		// Language ids 45 and 37 get their bundled fonts for the title; all other ids use the
		// default typeface.
		if(preferences.getBoolean("to_check_ttf_for_base", false)){
			Typeface tf = null;
			if (AppHelper.languageId == 45) {
				tf = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Punjabi));
			} else if (AppHelper.languageId == 37) {
				tf = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Oriya));
			} else {
				tf = Typeface.DEFAULT;
			}

			SpannableStringBuilder SS = new SpannableStringBuilder(preferences.getString("pkgName", ""));
			// EXCLUSIVE_INCLUSIVE lets text typed at the end of the title inherit the font as
			// well.
			SS.setSpan(new CustomTypefaceSpan("", tf), 0, SS.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			getSupportActionBar().setSubtitle(SS);
		}
		else
			getSupportActionBar().setSubtitle(preferences.getString("pkgName", ""));



		sendContributions();
		categoryButton.setOnClickListener(v -> showCategoryTab(v));
		languageButton.setOnClickListener(v->showLanguageTab(v));
		fab.setOnClickListener(v -> onHeaderClicked(v));
	}
	private void cancelLoading2(DialogInterface dialog){
		loadTask.cancel(true);
	}
	private void onHeaderClicked(View view){
		Intent i=new Intent(HomeTabActivity.this,GameActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}
	private static void onTransparentClick(View view){

	}
	private void showCategoryTab(View view) {
		categoryButton.setBackgroundResource(R.drawable.tab_selected);
		languageButton.setBackgroundResource(R.drawable.tab_unselected);
		// The tab bar stays disabled until onPostExecute or onCancelled re-enables it, so the user
		// cannot start overlapping loads.
		AppHelper.disableViewTree(titleLayout);
		loadTask=new LanguageTabLoader(0);
		loadTask.execute();
		// The cancel listener is attached after execute(); this relies on onPreExecute having
		// already created loadingDialog on the same thread.
		loadingDialog.setOnCancelListener( dialog-> cancelLoading2(dialog));
	}

	private void showLanguageTab(View view) {
		languageButton.setBackgroundResource(R.drawable.tab_selected);
		categoryButton.setBackgroundResource(R.drawable.tab_unselected);
		AppHelper.disableViewTree(titleLayout);
		loadTask=new LanguageTabLoader(1);
		loadTask.execute();
		loadingDialog.setOnCancelListener(dialog -> cancelLoading(dialog));
	}
	/**
	 * Mode 0 loads both the category panes; any other value reloads only the language list.
	 */
	final class LanguageTabLoader extends AsyncTask<Void, Void, Void> {
		int tabMode;
		public LanguageTabLoader(int mode) {
			tabMode = mode;
		}

		@Override
		protected void onPreExecute() {

			loadingDialog = ProgressDialog.show(HomeTabActivity.this, null,
					labels3.get("msgDataLoading"), true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... param) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The panes change here, on the UI thread; the load may end after the state was saved.
			if(tabMode==0){
				showLanguageFragment(true, -1, "", "");
				showCategoryFragment(1, "");			
			} else {
				sendContributions();
			}
			loadingDialog.dismiss();
			AppHelper.enableViewTree(titleLayout);
		}

		@Override
		protected void onCancelled() {
			AppHelper.enableViewTree(titleLayout);
		}
	}
	private void cancelLoading(DialogInterface dialog){
		loadTask.cancel(true);
	}

	private void showLanguageFragment(Boolean isParent, int selLangId,
									  String language, String selLangCode) {
		languageFragment = new CategoryFragment();
		// fragmentArgs is one shared Bundle, so keys set by earlier calls, such as categoryId, are
		// passed to every fragment built after them.
		fragmentArgs.putBoolean("isParent", isParent);
		fragmentArgs.putInt("selLangId", selLangId);
		fragmentArgs.putString("language", language);
		fragmentArgs.putString("selLangCode", selLangCode);
		languageFragment.setArguments(fragmentArgs);
		// A parent listing goes into the left pane; a selected language's categories go into the
		// right pane.
		if (isParent) {
			leftTransaction = getSupportFragmentManager().beginTransaction();
			leftTransaction.replace(R.id.holder_left, languageFragment);
			leftTransaction.commitAllowingStateLoss();
		} else {
			rightTransaction = getSupportFragmentManager().beginTransaction();
			rightTransaction.replace(R.id.holder_right, languageFragment);
			rightTransaction.commitAllowingStateLoss();
		}
	}

	private void sendContributions() {
		homeFragment = new LanguageListFragment();
		leftTransaction = getSupportFragmentManager().beginTransaction();
		leftTransaction.replace(R.id.holder_left, homeFragment);
		leftTransaction.commitAllowingStateLoss();
	}



	private void showCategoryFragment(int categoryId, String categoryName) {
		categoryFragment = new WordListFragment();
		fragmentArgs.putInt("categoryId", categoryId);
		fragmentArgs.putString("categoryName", categoryName);
		categoryFragment.setArguments(fragmentArgs);
		rightTransaction = getSupportFragmentManager().beginTransaction();
		rightTransaction.replace(R.id.holder_right, categoryFragment);
		rightTransaction.commitAllowingStateLoss();
	}



	@Override
	public void onItemSelected(int selLangId, String language, String selLangCode) {
		// The title always labels the source language as English, whatever language was chosen.
		titleText.setText("English(EN)-" + language + "(" + selLangCode + ")");
		showLanguageFragment(false, selLangId, language, selLangCode);
	}

	@Override
	public void onCategorySelected(int id, String name) {
		titleText.setText(name);
		showCategoryFragment(id, name);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void setFabVisible(Boolean visible){
		if(visible){
			fab.show();
		}else {
			fab.hide();
		}
	}
	@Override
	public void onStart() {
		try {
			Analytics.getInstance(HomeTabActivity.this);
			Analytics.getInstance(HomeTabActivity.this);
			Analytics.logEvent("Home tab page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TrackingUtils.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		try {
			Analytics.getInstance(HomeTabActivity.this);
			Analytics.getInstance(HomeTabActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onResume(){
		super.onResume();
	}
}
