/*
 * Shows two action-bar tabs, "Words" and "Languages", over a ViewPager whose LanguagePagerAdapter
 * is built from the category id, name and existing-category flag read from the launching intent.
 * Tab taps move the pager and page swipes select the matching tab, keeping the two in step. In
 * onResume, the static refreshPending and closePending flags either rebuild the pager from its
 * first page or close the screen.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.adapter.LanguagePagerAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;

import java.util.HashMap;

public class StapleWordActivity extends ActionBarPopupActivity implements ActionBar.TabListener {

    private String[] tabTitles;
    public ViewPager viewPager;
    private ActionBar actionBarTabs;
    private SharedPreferences prefs;
    /**
     * Checked and cleared in onResume; when set, the pager returns to page 0 and gets a fresh
     * adapter so its pages reload.
     */
    protected static boolean refreshPending = false;
    /**
     * Checked and cleared in onResume, which then finishes this screen.
     */
    protected static boolean closePending = false;
    public int categoryId;
    public int isExistingCategory;
    public String categoryName;
    private HashMap<String, String> labels;


    public StapleWordActivity() {
        super(false);
    }

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // A tap on a tab moves the pager to the page at the same index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        // A zero AppHelper.stopDayOffset hands off to the splash screen before any layout is set.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_more_packages);
        labels = loadStringMap();

        tabTitles = new String[]{"Words", "Languages"};


        // initialise the view pager
        viewPager = (ViewPager) findViewById(R.id.pager);

        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        // firstStaple defaults to true, so the msgFirstStaple alert shows only on the first visit,
        // after which the flag is stored as false.
        if (prefs.getBoolean("firstStaple", true)) {
            AppHelper.showAlert(labels.get("msgFirstStaple"), this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstStaple", false);
            editor.commit();
        }
        Intent categoryIntent = getIntent();
        // Missing extras default to 0 for the id and the existing-category flag, and to null for
        // the name.
        categoryId = categoryIntent.getIntExtra("categoryId", 0);
        isExistingCategory = categoryIntent.getIntExtra("isExistingCategory", 0);
        categoryName = categoryIntent.getStringExtra("categoryName");
        // initialise the action bar with tabs
        actionBarTabs = getDelegate().getSupportActionBar();
        // set the action bar title
        actionBarTabs.setSubtitle(categoryName);
        // Each title becomes one tab with this activity as its listener, added in array order, so
        // a tab's position matches its page index.
        actionBarTabs.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // setup the tabs in the action bar
        for (String tabTitle : tabTitles) {
            actionBarTabs.addTab(actionBarTabs.newTab().setText(tabTitle)
                    .setTabListener(this));
        }

        // set the pager adapter
        viewPager.setAdapter(new LanguagePagerAdapter(this, categoryId, categoryName, isExistingCategory));
        // listen for when the view pager slide/changes
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Swiping to a page selects the tab at that index, the reverse of onTabSelected.
                actionBarTabs.setSelectedNavigationItem(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onResume() {
        // Both flags are handled before super.onResume; if both are set, the pager is rebuilt and
        // the screen still closes.
        if (refreshPending) {
            refreshPending = false;
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(new LanguagePagerAdapter(this, categoryId, categoryName, isExistingCategory));
        }
        if (closePending) {
            closePending = false;
            finish();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Staple Word Phone Page");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }
}
