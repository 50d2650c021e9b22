/*
 * Hosts the game menu screen inside the shared navigation shell. onCreate ends at the splash
 * screen when stopDayOffset is zero; otherwise it builds the navigation, the banner ad and the
 * localized toolbar. Each resume may show a rate dialog, and back always goes to a home screen
 * chosen by the stored screen width.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;

import java.util.HashMap;

/**
 * The class represents the Game menu activity
 */
public class GameActivity extends ActionBarWithNavigationActivity {
    private int scoreCardCounter = 0;
    SharedPreferences preferences;
    private String fromPage;
    private SharedPreferences.Editor edit;
    private HashMap<String, String> labels;

    public GameActivity() {
        super(false);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i;
        // A stored screenWidth below 600, including the default 0, leads to the phone home screen,
        // and anything else to the single-tab screen. CLEAR_TOP with SINGLE_TOP brings back an
        // existing instance instead of stacking a new one.
        if (preferences.getInt("screenWidth", 0) < 600) {
            i = new Intent(GameActivity.this, HomePhoneActivity.class);
        } else {
            i = new Intent(GameActivity.this, SingleTabActivity.class);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        GameActivity.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        // fromPage is used only as the analytics parameter in onStart; a missing extra becomes an
        // empty string.
        fromPage = getIntent().getStringExtra("fromPage");
        if (fromPage == null) {
            fromPage = "";
        }
        preferences = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        setContentView(R.layout.activity_game);
        // Both flags are set before setupNavigation is called.
        showSearchItem = false;
        hideMenuItems = true;
        super.setupNavigation();
        labels = loadStringMap();
        setupBannerAd();
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(labels.get("lblGameIcon"), toolbar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        edit = preferences.edit();
        scoreCardCounter = preferences.getInt("counter_for_score_card", 0);
        Long todaysTime = AppHelper.getTodayMillis();
        Long dayAfterAppRate = preferences.getLong("day_to_stop_time", 0);
        // The rate prompt appears only when the user has not opted out, today is on or after
        // day_to_stop_time, and at least three score cards were counted. For example, a counter of
        // 3 with day_to_stop_time 0 shows it. Showing it resets the counter to 0 and sets
        // show_appriater.
        if (!preferences.getBoolean("dontShowAgain", false)) {
            if (todaysTime >= dayAfterAppRate && scoreCardCounter >= 3) {
                edit.putBoolean("show_appriater", true);
                edit.putInt("counter_for_score_card", 0);
                edit.apply();
                AppHelper.showRateDialog(GameActivity.this, 2);
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            Analytics.getInstance(GameActivity.this);
            Analytics.getInstance(GameActivity.this);
            Analytics.logEvent("Game Page", fromPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(GameActivity.this);
            Analytics.getInstance(GameActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
