/*
 * Lists the words of one category, chosen by intent extras, in a RecyclerView driven by
 * WordAdapter2 and a TurboPlayController. onCreate reads the extras, picks the word source from
 * fromStaple, isExistingCategory and fromEduBank, and counts visits in shared preferences for a
 * back-press interstitial. It then calls setupWordsList either at once or after the storage
 * permission answer. setupWordsList reads the rewarded-video watch time and view count from the
 * same preferences to set the adapter's flags, and wires the rewarded button to
 * GlobalApplication.appUtils. onResult, the callback for a watched video, stores a new watch time
 * and rebuilds the list, and onBackPressed may show the interstitial once three visits are
 * counted.
 */
package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.adapter.WordAdapter2;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.callback.ConnectionCallback;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.TurboPlayController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ConnectionCallback, whose onResult receives whether a rewarded video was watched; the
 * activity passes itself to showRewardedAd as that callback.
 */
public class WordsActivity extends ActionBarWithNavigationActivity implements ConnectionCallback {

    private RecyclerView recyclerView;
    private int selectedLanguageId;
    private String categoryName;
    private int categoryId;

    /**
     * Overwritten in onCreate from the intent, where a missing extra gives 0 rather than this
     * initial 1.
     */
    private int isExistingCategory = 1;
    /**
     * Preference file read and written by onCreate, setupWordsList, onResult, onBackPressed and
     * onActivityResult; prefsEditor5 is the long-lived editor for it.
     */
    private SharedPreferences prefs4;
    private SharedPreferences.Editor prefsEditor5;
    private boolean fromStaple = false;
    private boolean fromEduBank = false;
    private RelativeLayout listLayout;
    private TextView audioTextView;
    private TextView wordTextView;
    public HashMap<String, String> labels6;
    private Toolbar toolbar3;
    private static Context appContext;
    private AppBarLayout appBarLayout;
    private TextView phonetictxt;
    private WordAdapter2 wordsAdapter;
    private ArrayList<Word> wordList;
    private InterstitialAd interstitialAd;
    /**
     * Copy of the for_word_list_interstitial_counter preference; onBackPressed tries the
     * interstitial once it reaches 3.
     */
    private int interstitialCounter = 0;
    private Button rewardedButton;
    private TextView rewardedText;
    private boolean hasRewardedVideoPending = false;
    private RelativeLayout buttonLayout;
    private int pendingAdCount = 0;
    private int contributeCounter2;
    private TurboPlayController wordsController;
    private String rewardedBtnTxt;
    private int storagePermissionState;
    private boolean isPurchased = false;
    private boolean adsEnabled = true;
    private boolean isRewardedAvailable = false;
    private boolean hasVideoWatched = false;

    public WordsActivity() {
        super(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
        } else {
            System.out.println("on create called");
            setContentView(R.layout.activity_words);
            setupBannerAd();
            // The same file name is opened again in setupWordsList, so both lookups see the same
            // values.
            prefs4 = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
            prefsEditor5 = prefs4.edit();
            appContext = this;
            appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            labels6 = loadStringMap();

            phonetictxt = (TextView) findViewById(R.id.tv_render_phonetic_text);

            rewardedButton = (Button) findViewById(R.id.rewardedButton);
            rewardedButton.setText(rewardedBtnTxt);
            rewardedText = (TextView) findViewById(R.id.rewardedTxt);
            buttonLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);

            audioTextView = (TextView) findViewById(R.id.tv_audio_text);
            wordTextView = (TextView) findViewById(R.id.tv_word_txt);
            recyclerView = (RecyclerView) findViewById(R.id.lv_words);

            // Missing extras default to language id 1 and category id 1; categoryName stays null
            // if absent.
            selectedLanguageId = getIntent().getIntExtra("selLangId", 1);
            categoryId = getIntent().getIntExtra("categoryId", 1);
            categoryName = getIntent().getStringExtra("categoryName");

            isExistingCategory = getIntent().getIntExtra("isExistingCategory",
                    0);

            fromStaple = getIntent().getBooleanExtra("fromStaple", false);
            fromEduBank = getIntent().getBooleanExtra("fromEduBank", false);

            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            listLayout = (RelativeLayout) findViewById(R.id.rl_list);
            toolbar3 = (Toolbar) findViewById(R.id.custom_toolbar);
            setupToolbar(categoryName, toolbar3);


            final String keyRendering = (String) labels6.get("lblRendering");
            final String keyPhonetic = (String) labels6.get("lblPhonetic");
            // The two labels are joined with CR LF and a leading space, giving a two-line header
            // over the phonetic column.
            final String totalRendering = keyRendering + "\r\n " + keyPhonetic;
            // The interstitial is requested only when online; offline it stays null, and
            // onBackPressed then just finishes.
            if (AppHelper.isNetworkConnected(context)) {
                interstitialAd = getInterstitialAd();
            }

            // Each creation of the activity adds one to the stored visit count. commit() writes
            // synchronously, so the re-read two lines down returns the new value. For example, a
            // stored 2 becomes 3, which makes the next back press try the interstitial.
            interstitialCounter = prefs4.getInt("for_word_list_interstitial_counter", 0);
            interstitialCounter++;
            prefsEditor5.putInt("for_word_list_interstitial_counter", interstitialCounter);
            prefsEditor5.commit();
            interstitialCounter = prefs4.getInt("for_word_list_interstitial_counter", 0);

            phonetictxt.setText(totalRendering);
            audioTextView.setText(labels6.get("lblAudio"));
            wordTextView.setText(labels6.get("lblWords"));


            showSearchItem = true;
            hideMenuItems = true;
            super.setupNavigation();

            // Locking the drawer closed stops the user from opening it by swiping while the list
            // comes from the quick list.
            if (fromStaple) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            if (AppHelper.isNetworkConnected(context)) {
                if (interstitialAd != null) {
                    // Closing the interstitial requests a fresh one and finishes, so an ad shown
                    // from onBackPressed ends the activity once it is dismissed; a load failure
                    // only requests a fresh ad.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            interstitialAd = getInterstitialAd();
                            finish();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            interstitialAd = getInterstitialAd();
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
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                    });
                }

            }
            ArrayList<Word> wordList2;

            // From the quick list, a category of the package (isExistingCategory 1) lists its words
            // by name, a user's own category (a user_cat row) the words tagged to it.
            if (fromStaple) {
                drawerEnabled = false;

                if (isExistingCategory == 1) {
                    LanguageDatabase.getInstance(this);
                    wordList2 = LanguageDatabase.getUserCategoryWords(
                            categoryName, this);
                    this.wordList = wordList2;
                } else {
                    LanguageDatabase.getInstance(this);
                    this.wordList = LanguageDatabase.getWordDetailsForList(
                            LanguageDatabase.getTaggedWords(categoryId), this);
                }
            } else if (fromEduBank) {
                // The favourite words (EduBank) are listed with their details.
                DatabaseUtils.init(this);
                LanguageDatabase.getInstance(this);
                // The database name comes from the dbName preference, with a built-in default when
                // it is unset.
                wordList2 = LanguageDatabase.getWordDetailsForList(DatabaseUtils.getFavouriteWords(
                        prefs4.getString("dbName", "pkg_iLP_ldprodlangpkg")), this);
                this.wordList = wordList2;
            } else {
                LanguageDatabase.getInstance(this);
                wordList2 = LanguageDatabase.getWordsByCategoryName(
                        this, categoryName);
                this.wordList = wordList2;
            }
            // The rewarded controls are hidden before the list is built, although setupWordsList
            // still wires their click handlers, with rewardedText forwarding its clicks to
            // rewardedButton.
            buttonLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
            // Below API 23 permissions are granted at install, so the list is built at once. From
            // 23 on, the list is built without asking when the read permission is held or when a
            // rationale would be shown. Otherwise both storage permissions are requested with code
            // 707, and onRequestPermissionsResult builds the list.
            if (Build.VERSION.SDK_INT < 23) {
                setupWordsList();
            } else {
                storagePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (storagePermissionState == PackageManager.PERMISSION_GRANTED) {
                    setupWordsList();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        setupWordsList();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 707);
                    }
                }

            }
        }

    }

    /**
     * Builds or rebuilds the list. It is called from onCreate, from the permission result and its
     * dialog buttons, and from onResult after a watched video. Each call creates a new adapter and
     * controller, adds one more DividerItemDecoration to the RecyclerView, and sets new click
     * listeners.
     */
    final void setupWordsList() {
        SharedPreferences.Editor editor = null;
        editor = prefs4.edit();
        editor.putBoolean("sp_image_loaded", false);
        editor.apply();
        long getcurrentTime = System.currentTimeMillis();
        long lastTime = prefs4.getLong("rewarded_video_watch_time", 0);
        System.out.println("Current time video: " + getcurrentTime + ":" + lastTime);

        // Rewarded access lasts one hour after the last watch. With a watch at time T,
        // isRewardedAvailable is true while now is at most T + 3,600,000 ms, and false from T +
        // 3,600,001 ms on. With no stored time (0), it is false.
        if (getcurrentTime >= (lastTime + (1000 * 3600) + 1)) {
            isRewardedAvailable = false;
        } else {

            isRewardedAvailable = true;
        }

        // Ads turn off only when the count equals exactly 5; onResult keeps
        // incrementing, so a count of 6 or more turns them back on.
        if (prefs4.getInt("no_of_ads_view", 0) == 5) {
            adsEnabled = false;
        }

        // Opened through the inherited context field, but it names the same file as prefs4.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        boolean premiumPurchase = prefs.getBoolean("isPremium", false);
        boolean targetPurchase = prefs4.getBoolean("isTargetPurchased", false);
        if (targetPurchase) {
            isPurchased = true;
        }
        // A one-column grid, laid out vertically by default, so it reads as a plain list with a
        // divider between rows.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        Context context = recyclerView.getContext();
        int orientation = ((GridLayoutManager) layoutManager).getOrientation();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, orientation);
        recyclerView.addItemDecoration(dividerItemDecoration);
        getIntent().getStringExtra("language");
        // The adapter gets the hour-window and ads flags computed above, so they change only when
        // setupWordsList runs again.
        wordsAdapter = new WordAdapter2(wordList, this, fromStaple,
                categoryId, fromEduBank, labels6, isRewardedAvailable, adsEnabled);
        recyclerView.setAdapter(wordsAdapter);
        rewardedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardedButton.performClick();
            }
        });
        rewardedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppHelper.isNetworkConnected(WordsActivity.this)) {
                    // Failed shows a try-later toast and asks appUtils to reload. Ready shows the
                    // video with this activity as the ConnectionCallback. Loading waits with a
                    // progress dialog and checks the status once more.
                    switch (GlobalApplication.appUtils.getStatus()) {
                        case 0: // ad failed to load
                            System.out.println("RewardedAdsManager not loaded");
                            if (!isFinishing())
                                AppHelper.showTypefaceToastWithDuration(WordsActivity.this, (String) (ActionBarHomeActivity.loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater")), Toast.LENGTH_LONG);
                            GlobalApplication.appUtils.reloadFailedAds(WordsActivity.this);
                            break;
                        case 1: // ad ready to show
                            if (!isFinishing())
                                GlobalApplication.appUtils.showRewardedAd(WordsActivity.this, WordsActivity.this);
                            break;

                        case 2: // ad still loading, check again after a delay
                            final ProgressDialog progressDialog = new ProgressDialog(WordsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                            progressDialog.setMessage((String) ActionBarHomeActivity.loadStringMap().get("msgVideoLoading"));
                            progressDialog.show();

                            // The handler is created on the UI thread, so the runnable runs there
                            // after 2500 ms. A status still at 2 then only shows the try-later
                            // toast, with no further retry.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    Log.d("Handler", "Running Handler");
                                    // The isFinishing checks keep the dialog and toasts from
                                    // acting on an activity that closed during the wait.
                                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {

                                        progressDialog.dismiss();
                                    }
                                    switch (GlobalApplication.appUtils.getStatus()) {
                                        case 0:
                                            System.out.println("RewardedAdsManager not loaded");
                                            if (!isFinishing())
                                                AppHelper.showTypefaceToastWithDuration(WordsActivity.this, (String) (ActionBarHomeActivity.loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater")), Toast.LENGTH_LONG);
                                            GlobalApplication.appUtils.reloadFailedAds(WordsActivity.this);
                                            break;
                                        case 1:
                                            if (!isFinishing())
                                                GlobalApplication.appUtils.showRewardedAd(WordsActivity.this, WordsActivity.this);
                                            break;

                                        case 2:
                                            if (!isFinishing())
                                                AppHelper.showTypefaceToastWithDuration(WordsActivity.this, (String) (ActionBarHomeActivity.loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater")), Toast.LENGTH_LONG);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }, 2500);
                            System.out.println("RewardedAdsManager ads processing ");
                            break;

                        default:
                            break;
                    }
                } else {
                    AppHelper.showAlert((String) labels6.get("msgInternetErrorAlert"), WordsActivity.this);
                }
            }
        });


        // The controller is bound to the same list, adapter, RecyclerView and app bar that were
        // just attached.
        wordsController = new TurboPlayController(this, wordList, recyclerView, wordsAdapter, false, appBarLayout);
        wordsController.bindViews();
    }

    /**
     * Handles the code 707 request from onCreate. A grant builds the list. The first denial shows
     * a non-cancelable dialog whose buttons both build the list, the positive one after opening
     * this app's settings page. Later denials build the list without asking.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 707: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupWordsList();
                } else if (!prefs4.getBoolean("deny_storage_permission_first_time", false)) {
                    new AlertDialog.Builder(this).setTitle(labels6.get("lblStoragePermissionTitle")).setMessage(labels6.get("lblStoragePermissionMessage")).setCancelable(false).setNegativeButton(labels6.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            setupWordsList();
                        }
                    }).setPositiveButton(labels6.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            startActivity(settingsIntent);
                            setupWordsList();
                        }
                    }).show();
                    // The flag is written when the dialog is shown, not when a button is pressed,
                    // so any later denial skips the dialog.
                    prefsEditor5.putBoolean("deny_storage_permission_first_time", true).apply();
                } else {
                    setupWordsList();
                }
                break;
            }
        }
    }

    public void onResume() {
        System.out.println("onresume caled");
        // The adapter is refreshed on every return to the activity; before setupWordsList has run
        // it is still null and is skipped.
        if (wordsAdapter != null) {
            wordsAdapter.notifyDataSetChanged();
        }

        super.onResume();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 805 with RESULT_OK is handled. The contribute counter grows by one
        // when the result carries exist_contribute_counter. Once the counter is at least 2,
        // dontShowAgain is unset and today is not before day_to_stop_time, the counter resets to
        // 0, show_appriater is set, and the rate dialog opens. For example, a counter of 1 plus a
        // flagged result gives 2, and the dialog shows.
        if (requestCode == 805) {
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    if (data.getBooleanExtra("exist_contribute_counter", false)) {

                        int getContributeCounter = prefs4.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0);
                        prefsEditor5.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", getContributeCounter + 1);
                        prefsEditor5.apply();
                    }
                }

                contributeCounter2 = prefs4.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0);
                Long currentTime = AppHelper.getTodayMillis();
                Long dayToStop = prefs4.getLong("day_to_stop_time", 0);
                boolean dontShowAppiraterAgain = prefs4.getBoolean("dontShowAgain", false);
                if (!dontShowAppiraterAgain && currentTime >= dayToStop) {
                    if (contributeCounter2 >= 2) {
                        prefsEditor5.putBoolean("show_appriater", true);
                        prefsEditor5.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0);
                        prefsEditor5.apply();
                        AppHelper.showRateDialog(this, 3);
                    }
                }


            }
        }
    }

    @Override
    public void onResult(boolean isWatched) {
        if (isWatched) {

            // The watch time is stored before setupWordsList runs, so the rebuilt adapter sees the
            // one-hour window open. no_of_ads_view is incremented only afterwards, so that rebuild
            // checks adsEnabled against the previous count.
            prefsEditor5.putLong("rewarded_video_watch_time", System.currentTimeMillis()).apply();
            setupWordsList();
            prefsEditor5.putInt("no_of_ads_view", prefs4.getInt("no_of_ads_view", 0) + 1).apply(); // Rewarded videos watch limit
            // The remaining count is 5 minus the new view count, put in place of every @ in the
            // lblwatchvideoleft label. For example, after the third watch the toast shows 2; at 5
            // or more views no toast appears.
            int noOfAdsLeft = 5 - prefs4.getInt("no_of_ads_view", 0);
            if (noOfAdsLeft > 0) {
                AppHelper.showTypefaceToastWithDuration(this, labels6.get("lblwatchvideoleft").replaceAll("@",
                        String.valueOf(noOfAdsLeft)), Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * Every path ends in finish() except two: a shown interstitial, where onAdClosed finishes
     * instead, and an exception inside the try, which is only printed. The interstitial is tried
     * only when online, when to_check_remove_ads_inapp is false, and when at least 3 visits are
     * counted. Showing it resets the stored count to 0. If it is not loaded yet, a new one is
     * requested and the stored count grows by one before finishing.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor4 = prefs4.edit();
        if (AppHelper.isNetworkConnected(context)) {
            if (!prefs4.getBoolean("to_check_remove_ads_inapp", false)) {
                if (interstitialCounter >= 3) {
                    try {
                        if (interstitialAd != null) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                editor4.putInt("for_word_list_interstitial_counter", 0);
                                editor4.commit();
                            } else {
                                interstitialAd = getInterstitialAd();
                                interstitialCounter = prefs4.getInt(
                                        "for_word_list_interstitial_counter", 0);
                                interstitialCounter++;
                                editor4.putInt("for_word_list_interstitial_counter", interstitialCounter);
                                editor4.commit();
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    @Override
    public void onStart() {

        try {

            Analytics.getInstance(this);
            String category;
            // The logged category records whether the page was opened with fromStaple set.
            if (fromStaple) {
                category = "Selected Category" + " from Staple";
            } else {
                category = "Selected Category";
            }
            Analytics.getInstance(this);
            Analytics.logEvent("Words Detail Page", category);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        // Releases the current controller and binds a fresh one to the same list, adapter and
        // views; before setupWordsList has created the adapter, nothing is done.
        if (wordsAdapter != null) {
            if (wordsController != null) {
                wordsController.release();
            }
            wordsController = new TurboPlayController(this, wordList, recyclerView, wordsAdapter, false, appBarLayout);
            wordsController.bindViews();
        }
        super.onPause();

    }

    @Override
    public void onStop() {
        // Exceptions here are printed, so super.onStop() is always reached.
        try {
            Analytics.getInstance(this);

            Analytics.getInstance(this);

        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onStop();
    }
}
