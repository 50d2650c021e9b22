/*
 * Lists language packs in two tabs, available and installed, using action-bar tabs kept in step
 * with a ViewPager. The tab listener moves the pager and the page listener selects the tab, so a
 * swipe and a tab tap end on the same page. Four localized strings are loaded from DatabaseUtils
 * and handed to PackagePagerAdapter. Through the static instance, onSelectionReset can reload
 * those strings and rebuild the adapter while the user stays on the same page.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.adapter.PackagePagerAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.SelectionCallback;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MorePackagesActivity extends ActionBarHomeActivity implements ActionBar.TabListener, SelectionCallback {
    /**
     * The static reference lets other code call onSelectionReset (the refresh) on the live screen. It is set in
     * onCreate.
     */
    public static SelectionCallback instance;
    private ViewPager pager;
    SharedPreferences prefs;
    /**
     * The tab labels are fixed English text rather than entries from the strings map. Tab order
     * must match the adapter's page order, because a tab position is used directly as the page
     * index.
     */
    private String[] tabTitles = new String[]{"Available Packs", "Installed Packs"};
    private ActionBar actionBar;
    private HashMap<String, String> strings;
    private ArrayList<String> keys;

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected
        // show respected fragment view
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public final Void onAllSelected(boolean isUninstall) {
        return null;
    }

    @Override
    public final Void onSelectionReset() {
        // The same four keys as in onCreate; DatabaseUtils.init runs before the lookup, just as it
        // does there.
        strings = new HashMap<>();
        keys = new ArrayList<>();
        keys.add("msgAllLanguagePackInstalled");
        keys.add("msgStopMultipleDownloading");
        keys.add("msgInternetErrorAlert");
        keys.add("lblBuyBtn");
        DatabaseUtils.init(this);
        strings = DatabaseUtils.getKeyTextMap(keys);
        // Setting a new adapter resets the pager, so the current page is saved first and restored
        // afterwards.
        int currentItem = pager.getCurrentItem();
        pager.setAdapter(new PackagePagerAdapter(this, strings));
        pager.setCurrentItem(currentItem);
        return null;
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
        setContentView(R.layout.activity_more_packages);
        prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // Set before the pager and adapter exist, so onSelectionReset must not be called before
        // this method finishes.
        instance = this;
        pager = (ViewPager) findViewById(R.id.pager);
        actionBar = getDelegate().getSupportActionBar();
        strings = new HashMap<>();
        keys = new ArrayList<>();
        keys.add("msgAllLanguagePackInstalled");
        keys.add("msgStopMultipleDownloading");
        keys.add("msgInternetErrorAlert");
        keys.add("lblBuyBtn");
        DatabaseUtils.init(this);
        strings = DatabaseUtils.getKeyTextMap(keys);
        // Tabs navigation mode is set before the tabs are added, and each tab uses this activity
        // as its listener.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        for (String tab_name : tabTitles) {
            actionBar.addTab(actionBar.newTab().setText(tab_name)
                    .setTabListener(this));
        }

        PackagePagerAdapter mAdapter = new PackagePagerAdapter(this, strings);

        pager.setAdapter(mAdapter);

        /**
         * on swiping the viewpager make respective tab selected
         * */
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * track activity start/stop
     */
    @Override
    public void onStart() {
        // Errors from analytics are printed and ignored so super.onStart still runs.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("More Packages List Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only the analytics instance is fetched here; no stop event is logged.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


}
