/*
 * Shows the staples page and decides, on the way back to the home screen, whether to show an
 * interstitial ad first. onCreate raises two counters in the shared preferences on every visit:
 * one paces the interstitial and the other paces the rating dialog. onBackPressed picks the home
 * screen from the stored screenWidth. When online with ads not removed, it shows a loaded ad once
 * the interstitial counter reaches 2, and the ad's onAdClosed listener then does the navigation.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

public class StaplesActivity extends ActionBarWithNavigationActivity {

    private Intent nextIntent;
    /**
     * Holds the value of the stored for_staples_interstitial_counter, which onCreate reads and
     * raises.
     */
    private int interstitialCounter = 0;
    private SharedPreferences.Editor prefsEditor4;
    private SharedPreferences prefs3;
    private HashMap<String, String> labels5;
    private InterstitialAd interstitialAd;
    private int appiraterCounter;


    public StaplesActivity() {
        super(false);
    }

    @Override
    public void onBackPressed() {

        // A stored screenWidth under 600, or none at all, leads to HomePhoneActivity; otherwise
        // the target is SingleTabActivity.
        if (prefs3.getInt("screenWidth", 0) < 600) {
            nextIntent = new Intent(this, HomePhoneActivity.class);
        } else {
            nextIntent = new Intent(this, SingleTabActivity.class);
        }
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        boolean networkOnline = AppHelper.isNetworkConnected(this);

        if (networkOnline) {
            if (!prefs3.getBoolean("to_check_remove_ads_inapp", false)) {
                // Interstitial ad
                if (interstitialCounter >= 2) {
                    try {
                        if (interstitialAd != null) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                prefsEditor4.putInt("for_staples_interstitial_counter", 0);
                                prefsEditor4.commit();
                            } else {
                                interstitialAd = getInterstitialAd();
                                interstitialCounter = prefs3.getInt("for_staples_interstitial_counter", 0);
                                prefsEditor4.putInt("for_staples_interstitial_counter", ++interstitialCounter);
                                prefsEditor4.commit();
                                startActivity(nextIntent);
                                finish();
                            }

                        } else {
                            startActivity(nextIntent);
                            finish();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    startActivity(nextIntent);
                }

                finish();

            } else {
                startActivity(nextIntent);
                finish();
            }
        } else {
            startActivity(nextIntent);
            finish();
        }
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
        boolean networkOnline = AppHelper.isNetworkConnected(this);

        if (networkOnline) {
            // The interstitial is requested only when online at creation; offline it stays null
            // and onBackPressed navigates directly.
            interstitialAd = getInterstitialAd();
        }

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        labels5 = loadStringMap();

        prefs3 = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);

        // Each visit raises the stored counter by one with commit and reads it back into the
        // field.
        interstitialCounter = prefs3.getInt("for_staples_interstitial_counter", 0);
        prefsEditor4 = prefs3.edit();
        prefsEditor4.putInt("for_staples_interstitial_counter", ++interstitialCounter);
        prefsEditor4.commit();

        interstitialCounter = prefs3.getInt("for_staples_interstitial_counter", 0);

        // The rating counter is raised by one on each visit with apply and then read back.
        appiraterCounter = prefs3.getInt(" SP_QUICKLIST_APPIRATER_COUNTER", 0);
        prefsEditor4 = prefs3.edit();
        prefsEditor4.putInt(" SP_QUICKLIST_APPIRATER_COUNTER", ++appiraterCounter);
        prefsEditor4.apply();

        appiraterCounter = prefs3.getInt(" SP_QUICKLIST_APPIRATER_COUNTER", 0);

        Long todayDateInMillis = AppHelper.getTodayMillis();
        Long dayToMillis = prefs3.getLong("day_to_stop_time", 0);
        // The rating dialog shows only when dontShowAgain is false, today's millis have reached
        // day_to_stop_time (0 when absent) and at least three visits have been counted; the
        // counter then resets to 0 and show_appriater is set.
        if (!prefs3.getBoolean("dontShowAgain", false) && todayDateInMillis >= dayToMillis) {

            if (appiraterCounter >= 3) {
                prefsEditor4.putInt(" SP_QUICKLIST_APPIRATER_COUNTER", 0);
                prefsEditor4.putBoolean("show_appriater", true);
                prefsEditor4.apply();

                AppHelper.showRateDialog(this, 2);

            }
        }

        // The listener is attached only when online and an ad exists. Its onAdClosed requests the
        // next ad and navigates home, choosing HomeTabActivity rather than SingleTabActivity for
        // wide screens.
        if (AppHelper.isNetworkConnected(this) && interstitialAd != null) {
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialAd = getInterstitialAd();
                    if (prefs3.getInt("screenWidth", 0) < 600) {
                        nextIntent = new Intent(StaplesActivity.this,
                                HomePhoneActivity.class);
                    } else {
                        nextIntent = new Intent(StaplesActivity.this,
                                HomeTabActivity.class);
                    }


                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(nextIntent);
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCoderror) {
                    super.onAdFailedToLoad(errorCoderror);
                }
            });
        }
        setContentView(R.layout.activity_staples);
        showSearchItem = false;
        hideMenuItems = true;
        super.setupNavigation();

        setupBannerAd();

        findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);

        setupToolbar(labels5.get("lblQuickListIcon"), toolbar);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The navigation setup runs again on each resume, with the search item and the other menu
        // items hidden.
        showSearchItem = false;
        hideMenuItems = true;
        super.setupNavigation();
        super.onResume();

    }

    @Override
    public void onStart() {

        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent(
                    "Staples page", "Staples");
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
