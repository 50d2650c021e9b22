/*
 * Shows the category list as the home screen and, on entry, may first ask the user to pick a
 * native language in a dialog that cannot be dismissed. A pick stores the base language in the
 * shared "myPref" preferences, updates LanguageDatabase and LanguageSwitcher, and restarts the app
 * through SplashActivity. While online, onCreate also uses stored dates and flags to decide
 * whether to call fetchImageVersion. Tapping a category opens WordsActivity, or NewUpgradeActivity
 * for a locked category when the user is not premium. itemClickLocked blocks repeat taps until
 * onResume clears it, and onResume reloads the list when the categorySelection flag is 1.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.adapter.LanguageListAdapter;
import com.seltavik.ld.lang.adapter.LanguageListAdapter2;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.LanguageSwitcher;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SingleTabActivity extends HomeActivity {

    /**
     * Public and static; it is reassigned each time onCreate builds the picker dialog.
     */
    public static ListView languageList;
    /**
     * Set true in onStart and false in onStop, so it reports whether an instance of this screen is
     * between those two calls.
     */
    public static boolean activityVisible = false;
    /**
     * Static, so it is shared across instances; onCreate resets it to false each time the picker
     * is shown.
     */
    private static boolean languageSelected = false;
    protected SharedPreferences prefs;
    public ArrayList<LanguageItem> nativeLanguages = null;
    public ArrayList<LanguageItem> otherLanguages = null;
    public int primaryCounter = 0, secondaryCounter = 0;
    private ListView categoryList;
    private ArrayList<Category> categories;
    private LanguageListAdapter2 categoryAdapter;
    private ProgressBar progressBar;
    private SharedPreferences.Editor prefsEditor3;
    private LayoutInflater inflater;
    private HashMap<String, String> labels4;
    private FloatingActionButton fab;
    private long lastLaunchDate;
    /**
     * The first category tap sets it and onResume clears it, so a second tap made before the next
     * screen covers this one is ignored.
     */
    private boolean itemClickLocked = false;

    public SingleTabActivity() {
        super((byte) 0);
    }

    /**
     * Called from the category list's scroll listener to show the game button while the list is
     * dragged and hide it once scrolling stops.
     */
    public final void setFabVisible(Boolean valf) {
        if (valf) {
			  fab.show();
        } else {
			  fab.hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        // A zero AppHelper.stopDayOffset sends the user to the splash screen and finishes this
        // activity before any layout is set, so nothing below runs.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_single_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        setupBannerAd();
        hideMenuItems = true;
        super.setupNavigation();

        fab = (FloatingActionButton) findViewById(R.id.fab);

        labels4 = loadStringMap();

        long todayDate = System.currentTimeMillis();

        // The picker appears when switch_lingo_alert_at_homePage is still true (its default) or
        // when no language has been marked selected yet. That flag is cleared just after this
        // block, so on later launches the picker shows only until a language is picked.
        if (prefs.getBoolean("switch_lingo_alert_at_homePage", true) || !prefs.getBoolean("to_check_language_selected", false)) {


            inflater = (LayoutInflater) getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.alert_choose_native_language,
                    null, false);
            try {

                ((TextView) layout.findViewById(R.id.tv_title1)).setText("Select Your Native Language");

                LanguageDatabase.getInstance(this);
                nativeLanguages = LanguageDatabase.getActiveLanguagesWithTranslation(this, AppHelper.selectedLanguage);
                // A removal steps the index back, so the element that slides into the removed
                // slot is checked as well.
                for (int i = 0; i < nativeLanguages.size(); i++) {
                    if (nativeLanguages.get(i).name.equalsIgnoreCase("english")) {
                        nativeLanguages.remove(i--);
                    }
                }
                for (int i = 0; i < nativeLanguages.size(); i++) {
                    System.out.println("target lang : " + nativeLanguages.get(i).name);
                    if (nativeLanguages.get(i).name.equalsIgnoreCase(prefs.getString("target_language_name", ""))) {
                        System.out.println("target lang : " + nativeLanguages.get(i).name);
                        nativeLanguages.remove(i--);
                    }
                }
                // Ordering comes from HomePhoneActivity.LanguageNameComparator, applied after
                // English and the current target language have been filtered out.
                Collections.sort(nativeLanguages, new HomePhoneActivity.LanguageNameComparator());
                languageList = (ListView) layout.findViewById(R.id.Base_list1);
                progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                languageList.setAdapter(new LanguageListAdapter(nativeLanguages, this, false));

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setView(layout);
                AlertDialog alert = builder.show();
                // The dialog is made non-cancelable after it is shown, so the user can leave it
                // only by picking a language; resetting the flag lets the next pick restart the
                // app.
                alert.setCancelable(false);
                languageSelected = false;

                languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                        // Disabling the list at once keeps further taps from rewriting the stored
                        // base language while the work below runs.
                        languageList.setClickable(false);
                        languageList.setEnabled(false);

                        nativeLanguages.get(position).selected = true;
                        // The chosen language's name, id and translation name are written with
                        // commit, which finishes before the database calls below read
                        // base_language_id back from the same preferences; the id is also stored
                        // as default_language_id.
                        prefsEditor3 = prefs.edit();
                        prefsEditor3.putString("base_language_name", nativeLanguages.get(position).name);
                        prefsEditor3.putInt("base_language_id", nativeLanguages.get(position).id);
                        prefsEditor3.putBoolean("calling for base language", true);
                        prefsEditor3.putString("base_language_translation_name", nativeLanguages.get(position).translationName);
                        prefsEditor3.putInt("default_language_id", nativeLanguages.get(position).id);
                        prefsEditor3.commit();

                        LanguageDatabase.getInstance(SingleTabActivity.this);
                        // The database's default language is switched to the new base id and then
                        // reloaded before the name is looked up for the switcher.
                        LanguageDatabase.changeDefaultLanguage(prefs.getInt("base_language_id", 0), SingleTabActivity.this);

                        LanguageDatabase.getInstance(SingleTabActivity.this);
                        LanguageDatabase.loadDefaultLanguage(SingleTabActivity.this, "");

                        LanguageDatabase.getInstance(getApplicationContext());
                        LanguageDatabase.getLanguageNameById(prefs.getInt("base_language_id", 0));
                        // The switcher is opened, given the chosen language's name and saved, so
                        // the pick is recorded there as well as in preferences.
                        LanguageSwitcher switcher = new LanguageSwitcher(SingleTabActivity.this);
                        switcher.open(SingleTabActivity.this);
                        LanguageDatabase.getInstance(SingleTabActivity.this);
                        switcher.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("base_language_id", 0)));
                        switcher.save(SingleTabActivity.this);
                        // The static flag lets only the first selection made in the shown picker
                        // restart through the splash screen.
                        if (!languageSelected) {
                            languageSelected = true;


                            // Word categories are refreshed for the new language and
                            // to_check_language_selected is set, which keeps the picker from
                            // coming back on later launches; the splash screen then starts in a
                            // new task.
                            AppHelper.updateWordCategories(prefs);
                            prefsEditor3.putBoolean("to_check_language_selected", true).apply();
                            Intent obj = new Intent().setClass(
                                    SingleTabActivity.this,
                                    SplashActivity.class);
                            obj.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            SingleTabActivity.this.startActivity(obj);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This clearing of switch_lingo_alert_at_homePage runs on every launch after the picker
        // step, so from now on only to_check_language_selected decides whether the picker appears.
        prefs = getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor3 = prefs.edit();
        prefsEditor3.putBoolean("switch_lingo_alert_at_homePage", false);
        prefsEditor3.commit();


        boolean networkOnline = AppHelper.isNetworkConnected(this);

        // The version check runs only when online and takes the first branch that matches: any
        // downloaded language names, then a stored last-check date, then a signed-in user without
        // the first_time_installed flag, then a pending audio-package change.
        if (networkOnline) {
            if (SplashActivity.downloadedLanguageNames != null && SplashActivity.downloadedLanguageNames.size() > 0) {
                fetchImageVersion();


            } else if (prefs.getLong("sp_date_last_lauch_audio_version", 0) != 0) {
                // With a stored last-check date, a fetch happens only once 30 days have passed.
                // For example, a last check at 1,000,000,000,000 ms makes the next one due at
                // 1,002,592,000,000 ms. On that fetch, today's time replaces the stored date and
                // the old date is kept under audio_update_last_days_launch.
                lastLaunchDate = prefs.getLong("sp_date_last_lauch_audio_version", 0);

                System.out.println("Launch Date :- " + lastLaunchDate + " : " + new SimpleDateFormat("yyyy-MM-dd").format(lastLaunchDate));

                // 30 days after the last check
                long autoVersionUpdate = lastLaunchDate + 2592000000L;

                if (todayDate >= autoVersionUpdate) {
                    fetchImageVersion();
                    prefsEditor3.putLong("sp_date_last_lauch_audio_version", todayDate);
                    prefsEditor3.putLong("audio_update_last_days_launch", lastLaunchDate);
                    prefsEditor3.apply();
                }


            } else if (FirebaseAuth.getInstance().getCurrentUser() != null && !prefs.getBoolean("first_time_installed", false)) {
                fetchImageVersion();
                prefsEditor3.putBoolean("first_time_installed", false);
                prefsEditor3.apply();
            } else if (prefs.getBoolean("toChangeAudioPackage", false)) {

                prefsEditor3.putBoolean("toChangeAudioPackage", false).apply();

                prefsEditor3.putLong("sp_date_last_lauch_audio_version", todayDate);

                prefsEditor3.apply();

            }
        }


        if (prefs.getBoolean("to_check_language_selected", false)) {
            if ((prefs.getBoolean("to_check_ttf_for_base", false))) {
                Typeface tf = Typeface.DEFAULT;
                // Language id 45 picks the Punjabi asset font and 37 the Oriya one; any other id
                // keeps the default typeface.
                if (AppHelper.languageId == 45) {
                    tf = Typeface.createFromAsset(getAssets(),
                            getString(R.string.TTF_Punjabi));
                } else if (AppHelper.languageId == 37) {
                    tf = Typeface.createFromAsset(getAssets(),
                            getString(R.string.TTF_Oriya));
                }
                SpannableStringBuilder buffer = new SpannableStringBuilder(labels4.get("lblCategories"));
                buffer.setSpan(new CustomTypefaceSpan("", tf), 0, buffer.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            }
            // The toolbar title is set from the lblCategories label only once a language has been
            // selected.
            setupToolbar(labels4.get("lblCategories"), toolbar);
        }
		
		/* For Acess Category List*/
        categoryList = (ListView) findViewById(R.id.lv_categories);

        //for progressbar
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Without a selected language no adapter is built, so the list gets a null adapter and
        // stays empty.
        if (AppHelper.selectedLanguage != null) {
            LanguageDatabase.getInstance(this);
            categories = LanguageDatabase.getCategoryListWithCounts(this);
            categoryAdapter = new LanguageListAdapter2(categories, this, false, false);
        }
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is handled only while unlocked; the lock stays set after either screen
                // opens and is released in onResume.
                if (!itemClickLocked) {
                    itemClickLocked = true;

                    categoryAdapter.setSelectedPosition(position);
                    SharedPreferences preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
                    boolean isPremiumUser = preferences.getBoolean("isPremium", false);
                    // Premium status is read fresh from preferences on each tap. A non-premium
                    // user who taps a locked category is sent to the upgrade page, and the flag on
                    // ActionBarHomeActivity is set.
                    if (!isPremiumUser && categories.get(position).isLocked) {
                        ActionBarHomeActivity.isUpgradePageOpened = true;
                        Intent upgrade = new Intent().setClass(SingleTabActivity.this, NewUpgradeActivity.class);
                        SingleTabActivity.this.startActivity(upgrade);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        LanguageDatabase.getInstance(SingleTabActivity.this);
                        // The language passed to WordsActivity comes from
                        // getInactiveTargetLanguage; the progress bar stays visible until onResume
                        // hides it.
                        LanguageItem mainLanguage = LanguageDatabase.getInactiveTargetLanguage();
                        Intent wordsIntent = new Intent(SingleTabActivity.this, WordsActivity.class);
                        wordsIntent.putExtra("categoryId", categories.get(position).id);
                        wordsIntent.putExtra("categoryName", categories.get(position).name);
                        wordsIntent.putExtra("selLangId", mainLanguage.id);
                        wordsIntent.putExtra("selLangCode", mainLanguage.code);
                        wordsIntent.putExtra("language", mainLanguage.name);
                        SingleTabActivity.this.startActivity(wordsIntent);
                    }
                }

            }
        });
        categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // State 0 is idle and 1 is touch scrolling, so the button shows while the user
                // drags the list and hides when it stops; a fling (state 2) leaves it as it was.
                if (scrollState == 0) {
                    setFabVisible(false);
                } else if (scrollState == 1) {
                    setFabVisible(true);
                }


            }
        });


        // The button opens GameActivity, and SINGLE_TOP reuses an instance already at the top of
        // the stack instead of stacking a new one.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SingleTabActivity.this, GameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen unlocks category taps and hides the progress bar shown by the
        // last tap. progressBar stays null when onCreate left early for the splash screen.
        itemClickLocked = false;
        if (this.progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        // When categorySelection is 1, the categories are reloaded with fresh counts into a new
        // adapter, and the flag goes back to 0 so later resumes skip the reload.
        if (prefs.getInt("categorySelection", 0) == 1) {
            LanguageDatabase.getInstance(this);
            categories = LanguageDatabase.getCategoryListWithCounts(this);
            categoryAdapter = new LanguageListAdapter2(categories, this, false, false);
            categoryList.setAdapter(categoryAdapter);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("categorySelection", 0);
            editor.apply();
        }
    }

    @Override
    public void onStart() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Home Page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        activityVisible = true;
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
        activityVisible = false;
        super.onStop();
    }


}
