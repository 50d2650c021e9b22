/*
 * Lists potpourri categories with their counts from LanguageDatabase and opens the chosen one in
 * PotpurriTableActivity. A locked category opens the upgrade screen instead when isPremium is
 * false. onCreate also counts visits in preferences to decide when to show the rate dialog, unless
 * the screen was opened with the show_potpurri_language_page_from_actionbar extra. Back navigation
 * returns to HomePhoneActivity or SingleTabActivity depending on the stored screen width.
 */
package com.seltavik.ld.lang.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.adapter.LanguageListAdapter2;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PotpurriActivity extends ActionBarWithNavigationActivity {
    private ListView categoriesList;
    private ArrayList<Category> categories;
    private LanguageListAdapter2 adapter;
    private int appRaterCounter;
    private boolean isNavigating;
    private SharedPreferences.Editor editor;
    SharedPreferences prefs2;
    /**
     * The most recently created instance of this activity.
     */
    public static Activity currentActivity;
    private HashMap<String, String> stringCache = new HashMap<String, String>();
    private HashMap<String, String> messages;

    public PotpurriActivity() {
        super(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the splash check, so currentActivity points at this instance even when it
        // finishes at once.
        currentActivity = this;
        AppHelper.installCrashLogger();
        // A zero stopDayOffset redirects to splash, and the return skips all layout, ad,
        // navigation and list setup.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }

        hideMenuItems = false;
        prefs2 = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        editor = prefs2.edit();
        setContentView(R.layout.activity_potpurri);
        drawerEnabled = true;
        super.setupBannerAd();
        setupNavigation();
        messages = loadStringMap();
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(messages.get("lblPotpourriTitle"), toolbar);

        categoriesList = (ListView) findViewById(R.id.lv_categories);
        showSearchItem = false;
        // Its action bar offers the language choice (PotpurriLanguageSelection).
        showLanguageItem = true;

        // Openings from the action bar skip the rate counter and only clear the stored preference
        // flag of the same name.
        if (!getIntent().getBooleanExtra("show_potpurri_language_page_from_actionbar", false)) {
            // The key ends in a space; every read and write here uses that exact string.
            appRaterCounter = prefs2.getInt("SP_POTPURRI_APPIRATER_COUNTER ", 0);
            editor = prefs2.edit();
            editor.putInt("SP_POTPURRI_APPIRATER_COUNTER ", ++appRaterCounter);
            editor.apply();

            // Example: a counter of 2 is read, written as 3 and read back as 3; if dontShowAgain
            // is false and today has reached day_to_stop_time, the counter resets to 0 and the
            // rate dialog opens. Visits that miss the date check still raise the count, so the
            // dialog shows at the first qualifying visit with a count of 3 or more.
            appRaterCounter = prefs2.getInt("SP_POTPURRI_APPIRATER_COUNTER ", 0);
            Long todayInMillis = AppHelper.getTodayMillis();
            Long aDayToStopRateDilog = prefs2.getLong("day_to_stop_time", 0);


            if (!prefs2.getBoolean("dontShowAgain", false)) {
                if (todayInMillis >= aDayToStopRateDilog) {
                    if (appRaterCounter >= 3) {
                        editor.putInt("SP_POTPURRI_APPIRATER_COUNTER ", 0);
                        editor.putBoolean("show_appriater", true);
                        editor.apply();
                        AppHelper.showRateDialog(this, 2);
                    }
                }
            }
        } else {
            editor.putBoolean("show_potpurri_language_page_from_actionbar", false).apply();
        }

        LanguageDatabase.getInstance(PotpurriActivity.this);
        // Each category carries its count and an isLocked flag; the click handler indexes this
        // same list by the row position.
        categories = LanguageDatabase.getCategoryListWithCounts(this);

        adapter = new LanguageListAdapter2(categories, this, false, false);
        categoriesList.setAdapter(adapter);
        categoriesList.setOnItemClickListener((parent, view, position, id) -> {
            adapter.setSelectedPosition(position);
            // Locked categories need isPremium; without it, the upgrade screen opens and the
            // inherited isUpgradePageOpened flag is set.
            if (!prefs2.getBoolean("isPremium", false) && categories.get(position).isLocked == true) {
                isUpgradePageOpened = true;
                Intent intent = new Intent(PotpurriActivity.this, NewUpgradeActivity.class);
                startActivity(intent);
            } else {
                final Intent intent = new Intent(PotpurriActivity.this, PotpurriTableActivity.class);
                // The table screen receives the category's display name, English name and id.
                intent.putExtra("boolean_to_show_potpurri_language_page", true);
                intent.putExtra("categoryName", categories.get(position).name);
                intent.putExtra("categoryNameEnglish", categories.get(position).englishName);
                intent.putExtra("categoryId", categories.get(position).id);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // configure the animations
                List<Animator> itemAnimators = new ArrayList<Animator>();
                // The tapped row's icon and name fade from 0.3 to 1.0 alpha together over 300 ms
                // on an accelerating curve; the table screen starts only when the animation ends,
                // and isNavigating is true in between.
                ObjectAnimator firstView = ObjectAnimator.ofFloat(view.findViewById(R.id.iv_image), "alpha",
                        0.3f, 1.0f);
                itemAnimators.add(firstView);

                ObjectAnimator secondView = ObjectAnimator.ofFloat(view.findViewById(R.id.tv_name), "alpha",
                        0.3f, 1.0f);
                itemAnimators.add(secondView);

                // construct the animator set to run the animations
                // together at the same time
                ObjectAnimator[] animators = itemAnimators
                        .toArray(new ObjectAnimator[itemAnimators.size()]);
                AnimatorSet listAnimationsSet = new AnimatorSet();
                listAnimationsSet.playTogether(animators);
                listAnimationsSet.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        isNavigating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startActivity(intent);
                        isNavigating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                listAnimationsSet.setDuration(300);
                listAnimationsSet.setInterpolator(new AccelerateInterpolator(2));
                listAnimationsSet.start();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Logs the page view before super.onStart; a failure is only printed.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(PotpurriActivity.this);
            Analytics.logEvent("Potpurri selection page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(PotpurriActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = null;
        // A missing screenWidth reads as 0, which picks the phone home screen, while 600 or more
        // picks SingleTabActivity; after super.onBackPressed, the chosen screen starts with
        // CLEAR_TOP and SINGLE_TOP and this one finishes.
        if (prefs2.getInt("screenWidth", 0) < 600) {
            i = new Intent(this, HomePhoneActivity.class);
        } else {
            i = new Intent(this, SingleTabActivity.class);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
}
