/*
 * Shows one list screen, chosen by the intent's "source" extra: "category" in any letter case
 * picks CategoryFragment, and anything else picks WordListFragment. The chosen fragment receives
 * the intent extras as its arguments and replaces the contents of the holder view. The toolbar
 * title comes from the matching label.
 */
package com.seltavik.ld.lang.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.WordListFragment;
import com.seltavik.ld.lang.callback.HomeCallback;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;

import java.util.HashMap;

public class SecondActivity extends ActionBarPopupActivity implements HomeCallback {

    private Fragment contentFragment;
    private FragmentTransaction transaction;
    private String title;

    private HashMap<String, String> labels;

    public SecondActivity() {
        super(true);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        AppHelper.installCrashLogger();

        // A zero offset sends the user to the splash screen and finishes before the layout is set.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }

		setContentView(R.layout.activity_second);

        labels = loadStringMap();
        Toolbar mActionBarToolbar = (Toolbar) this.findViewById(R.id.custom_toolbar);

		// The caller must supply "source"; if it is missing, getStringExtra returns null and this
		// call throws.
		if (getIntent().getStringExtra("source").equalsIgnoreCase("category")) {
            title = labels.get("lblCategories");
			contentFragment = new CategoryFragment();			
			
		} else {
            title = labels.get("lblWords");
			contentFragment = new WordListFragment();
			
		}
        setupToolbar(title,mActionBarToolbar);
		// Giving the fragment the intent extras lets it read the keys the caller sent.
		contentFragment.setArguments(getIntent().getExtras());
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.holder, contentFragment);
		transaction.commit();
		
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Logs the page view before super.onStart; errors are printed so they do not block the
        // start.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            String cpaName = "Phone categry/word Page";
            Analytics.logEvent(cpaName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

	@Override
	public void onCategorySelected(int categoryId, String categoryName) {
		
	}
}
