/*
 * Shows a choice, when the target language is being switched, between watching a rewarded video
 * and going to the purchase page, and applies the switch when the video pays out. onCreate reads
 * shared preferences and fills in the localized labels. It hides the video option when a video was
 * seen within a day or when the play counter equals 1, then wires up the buttons. The watch button
 * polls the shared rewarded-ad status and, when an ad is ready, shows it with this activity as the
 * ConnectionCallback, so onResult receives the outcome. A granted reward records the play, commits
 * the pending base and target language choice and restarts at SplashActivity, while onBackPressed
 * instead rolls pending choices back to the previous_selected_* values.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.callback.ConnectionCallback;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageChangeJob;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Preferences are shared with other screens through the file opened in onCreate; keys such as
 * IS_CHANGE_TARGET_LANG, IS_CHANGE_BASE_LANG and the SELECT_BASE_LANG_* and previous_selected_*
 * values carry a pending language change into and out of this screen.
 */
public class NewUpgradeSwitchLingoActivity extends ActionBarHomeActivity implements ConnectionCallback {
    private String convertLanguageKey;
    private String convertedLanguageName;
    private ActionBarHomeActivity activity;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private final String billingTag = "InApp";
    private final int requestCode = 10001;
    private int upgradeCallFor = 0;
    private String currencySymbol = "$";
    private Button watchVideoButton, beproButton;
    private HashMap<String, String> messages;
    private TextView watchVideoText, beproText;
    private LinearLayout beproLayout;
    private ImageView closeButton, beproImage, watchVideoImage;
    private String fromPage;
    /**
     * currencyPrice comes from preferences; convertedPrice is that value times 1.49, and priceText
     * is its formatted form with the currency symbol.
     */
    private float currencyPrice, convertedPrice;
    private String priceText, rewardType = "credits";
    private LinearLayout watchVideoLayout;
    private int videoAdPlayCount = 0;
    private boolean isRewardPending = false;
    /**
     * Delay handed to LanguageChangeJob after a granted reward; onCreate sets it to two days.
     */
    private long adCooldownMillis = 0;
    /**
     * Time this screen was created; onResult stores it as the last video-seen time, so the one-day
     * hiding window in onCreate counts from when the screen opened, not from when the ad finished.
     */
    private long lastVideoSeenTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        // A zero AppHelper.stopDayOffset sends the user to the splash screen; the return skips all
        // layout and listener setup, so none of the fields below are initialized on that path.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(NewUpgradeSwitchLingoActivity.this);
            finish();
            return;
        }

        setContentView(R.layout.activity_switch_lingo_upgrade_watch_vedio);
        prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        editor = prefs.edit();
        // Localized label map keyed by names like lblWatchNow; every label on this screen is
        // looked up here, and a missing key makes get return null, so the replaceAll calls below
        // would throw.
        messages = loadStringMap();

        closeButton = (ImageView) findViewById(R.id.btnclose);
        beproImage = (ImageView) findViewById(R.id.img_bepro);
        watchVideoImage = (ImageView) findViewById(R.id.img_watch_vedio);
        watchVideoButton = (Button) findViewById(R.id.btn_watch_vedio);
        beproButton = (Button) findViewById(R.id.btn_bepro);
        beproText = (TextView) findViewById(R.id.tv_bepro);
        watchVideoText = (TextView) findViewById(R.id.tv_watch_vedio);
        beproLayout = (LinearLayout) findViewById(R.id.ll_bepro);
        watchVideoLayout = (LinearLayout) findViewById(R.id.ll_watch_vedio);

        // Every @ is removed from the watch label and every ! from the pro label, so neither
        // character appears on the buttons.
        watchVideoButton.setText(messages.get("lblWatchNow").replaceAll("@", ""));
        beproButton.setText(messages.get("lblBePro").replaceAll("!", ""));

        activity = new ActionBarHomeActivity();
        // A missing fromPage extra becomes an empty string, which onStart logs with the page
        // event.
        fromPage = getIntent().getStringExtra("fromPage");
        if (fromPage == null)
            fromPage = "";
        currencyPrice = prefs.getFloat("currencyPrice", 0);
        currencySymbol = prefs.getString("currencySymbol", "");

        // A stored price of zero or below, including the 0 default when none was saved, falls back
        // to 1 with a dollar sign.
        if (currencyPrice <= 0) {
            currencyPrice = 1;
            currencySymbol = "$";
        }
        // two days
        adCooldownMillis = 172800000L;
        DecimalFormat df = new DecimalFormat("###.##");
        // Example: currencyPrice 1 with symbol $ gives 1.49 and priceText "$ 1.49"; the ###.##
        // pattern drops trailing zeros, so a price of 10 gives "14.9".
        convertedPrice = (float) (currencyPrice * 1.49);
        priceText = currencySymbol + " " + df.format(convertedPrice);

        watchVideoText.setText(messages.get("lblWatchVideo"));
        beproText.setText(messages.get("lblProceedToPurchase"));
        // Scrolling movement lets the longer descriptions scroll inside their TextViews.
        watchVideoText.setMovementMethod(new ScrollingMovementMethod());
        beproText.setMovementMethod(new ScrollingMovementMethod());

        upgradeCallFor = getIntent().getIntExtra("upgradeCallFor", 0);

        lastVideoSeenTime = System.currentTimeMillis();

        // hide the video option if a video was watched within the last day
        if (lastVideoSeenTime < prefs.getLong("lat_day_video_seen", 0) + 86400000L) {
            watchVideoLayout.setVisibility(View.GONE);
        }
        // The option is hidden only when the stored count equals exactly 1; at 0, or at 2 and
        // above, only the one-day check decides.
        if (prefs.getInt("no_of_times_video_ad_played", 0) == 1) {
            watchVideoLayout.setVisibility(View.GONE);
        }
        String targetLanguage = null;
        LanguageDatabase.getInstance(NewUpgradeSwitchLingoActivity.this);
        // The target language name is lowercased and its spaces turned into underscores to build
        // convertLanguageKey, so for example "Old Norse" gives
        // com.seltavik.ld.lang.convert_target_language_old_norse.
        targetLanguage = LanguageDatabase.getLanguageNameById(prefs.getInt("target_language_id", 0)).toLowerCase();
        if (targetLanguage.contains(" ")) {
            targetLanguage = targetLanguage.replaceAll(" ", "_");
        }
        convertLanguageKey = "com.seltavik.ld.lang.convert_target_language_" + targetLanguage;


        // For stored target language id 15, a centered message dialog appears over this screen; OK
        // only closes it, while Cancel also finishes the activity.
        if (prefs.getInt("target_language_id", 0) == 15) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(messages.get("lblReducePriceMsg"));
            builder.setPositiveButton(messages.get("lblOkAlert"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(messages.get("lblCancelAlert"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // builder.show() must run before the message view and buttons are looked up, because
            // the dialog creates those views when it is first shown; looking them up earlier would
            // yield null.
            AlertDialog dialog1 = builder.show();
            TextView messageText = (TextView) dialog1.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            Button bt1 = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
            Button bt2 = dialog1.getButton(DialogInterface.BUTTON_NEGATIVE);

            // With to_check_ttf_for_base set, the font is loaded from assets for
            // AppHelper.languageId 45 or 37; any other id leaves typeface null for the message and
            // both buttons.
            if (prefs.getBoolean("to_check_ttf_for_base", false)) {
                Typeface typeface = null;
                if (AppHelper.languageId == 45) {
                    typeface = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Punjabi));
                } else if (AppHelper.languageId == 37) {
                    typeface = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Oriya));
                }

                messageText.setTypeface(typeface);
                bt1.setTypeface(typeface);
                bt2.setTypeface(typeface);
            } else {
                messageText.setTypeface(null, Typeface.NORMAL);
                bt1.setTypeface(null, Typeface.NORMAL);
                bt2.setTypeface(null, Typeface.NORMAL);
            }
            dialog1.show();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons clear IS_CHANGE_TARGET_LANG before acting, the same flag that
                // onResult and onBackPressed also clear.
                if (prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
                    editor.putBoolean("IS_CHANGE_TARGET_LANG", false).apply();
                }
                if (AppHelper.isNetworkConnected(NewUpgradeSwitchLingoActivity.this)) {
                    Analytics.getInstance(NewUpgradeSwitchLingoActivity.this);
                    Analytics.logEvent("SwitchLingo PlayVideo Clicked");
                    // 0: not loaded, 1: ready to show, 2: still loading
                    switch (GlobalApplication.appUtils.getStatus()) {
                        // Not loaded: the user is told, and the shared ad helper is asked to
                        // reload, so a later tap may find status 1.
                        case 0:
                            System.out.println("RewardedAdsManager not loaded");
                            if (!isFinishing())
                                AppHelper.showTypefaceToastWithDuration(NewUpgradeSwitchLingoActivity.this, loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
                            GlobalApplication.appUtils.reloadFailedAds(NewUpgradeSwitchLingoActivity.this);
                            break;
                        case 1:
                            // isFinishing keeps UI from being shown on a closing activity; passing
                            // this activity as the callback routes the ad outcome to onResult.
                            if (!isFinishing())
                                GlobalApplication.appUtils.showRewardedAd(NewUpgradeSwitchLingoActivity.this, NewUpgradeSwitchLingoActivity.this);
                            break;
                        case 2:
                            // Still loading: a progress dialog is shown and the status is checked
                            // once more after 2500 ms; if it is still 2 then, the user gets the
                            // not-loaded toast rather than another wait.
                            final ProgressDialog progressDialog = new ProgressDialog(NewUpgradeSwitchLingoActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                            progressDialog.setMessage(loadStringMap().get("msgVideoLoading"));
                            progressDialog.show();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("Handler", "Running Handler");
                                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                                        progressDialog.dismiss();
                                    }
                                    switch (GlobalApplication.appUtils.getStatus()) {
                                        case 0:
                                            System.out.println("RewardedAdsManager not loaded");
                                            if (!isFinishing())
                                                AppHelper.showTypefaceToastWithDuration(NewUpgradeSwitchLingoActivity.this, loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
                                            GlobalApplication.appUtils.reloadFailedAds(NewUpgradeSwitchLingoActivity.this);
                                            break;
                                        case 1:
                                            if (!isFinishing())
                                                GlobalApplication.appUtils.showRewardedAd(NewUpgradeSwitchLingoActivity.this, NewUpgradeSwitchLingoActivity.this);
                                            break;
                                        case 2:
                                            if (!isFinishing())
                                                AppHelper.showTypefaceToastWithDuration(NewUpgradeSwitchLingoActivity.this, loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
                                            break;
                                    }
                                }
                            }, 2500);
                            System.out.println("RewardedAdsManager ads processing ");
                            break;
                    }
                } else {
                    // A new ActionBarHomeActivity is used only as a holder of showFontToast; it is
                    // not a started activity.
                    activity.showFontToast(NewUpgradeSwitchLingoActivity.this, messages.get("msgInternetErrorAlert"));
                }
            }
        });

        beproButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
                    editor.putBoolean("IS_CHANGE_TARGET_LANG", false).apply();
                }
                // Opens the purchase screen marked as coming from Settings; SINGLE_TOP reuses an
                // instance already on top, and this screen finishes so that back does not return
                // to it.
                Intent timeoutIntent = new Intent(NewUpgradeSwitchLingoActivity.this, NewUpgradeActivity.class);
                timeoutIntent.putExtra("fromPage", "Settings");
                timeoutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NewUpgradeSwitchLingoActivity.this.startActivity(timeoutIntent);
                finish();
            }
        });
    }

    /**
     * Receives the rewarded-ad outcome and re-enables the button either way. On a grant, all edits
     * go into one editor, and prefs reads in between still return the old values until a commit
     * runs.
     */
    @Override
    public void onResult(boolean rewardGranted) {
        if (rewardGranted) {
            watchVideoButton.setEnabled(true);
            editor = prefs.edit();
            // Example: a stored count of 0 becomes 1, which makes onCreate hide the video option
            // on later visits.
            videoAdPlayCount = prefs.getInt("no_of_times_video_ad_played", 0);
            videoAdPlayCount++;
            editor.putInt("no_of_times_video_ad_played", videoAdPlayCount);
            editor.putLong("lat_day_video_seen", lastVideoSeenTime);
            editor.putBoolean("to_check_language_unlock_from_ad", true);
            System.out.println("vedio watch target : " + prefs.getInt("target_language_id", 0));
            LanguageDatabase.getInstance(context);
            // The target language's name, translated for the stored base language name, replaces @
            // in the converting message; the two branches below differ only in which toast helper
            // shows it.
            convertedLanguageName = LanguageDatabase.getLanguageTranslation(prefs.getString("base_language_name", ""), prefs.getInt("target_language_id", 0));

            if (prefs.getBoolean("to_check_ttf_for_base", false)) {
                String str_msg = messages.get("msgconvertingAppInNativeLanguage");
                str_msg = str_msg.replace("@", convertedLanguageName);
                showFontToast(this, str_msg);
            } else {
                String str_msg = messages.get("msgconvertingAppInNativeLanguage");
                str_msg = str_msg.replace("@", convertedLanguageName);
                AppHelper.showTypefaceToastWithDuration(NewUpgradeSwitchLingoActivity.this, str_msg, Toast.LENGTH_SHORT);
            }
            // A pending base language choice is promoted: the SELECT_BASE_LANG_* values become the
            // base language and are then reset to 0 and null, and this commit writes every edit
            // made so far in this method.
            if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
                editor.putBoolean("IS_CHANGE_BASE_LANG", false);
                editor.putString("base_language_name", prefs.getString("SELECT_BASE_LANG_NAME", null));
                editor.putInt("base_language_id", prefs.getInt("SELECT_BASE_LANG_ID", 0));
                editor.putBoolean("calling for base language", true);
                editor.putString("base_language_translation_name", prefs.getString("SELECT_BASE_LANG_NAME_TRANSLATION", null));
                editor.putInt("SELECT_BASE_LANG_ID", 0);
                editor.putString("SELECT_BASE_LANG_NAME", null);
                editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", null);
                editor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", true).commit();
            }
            editor.putInt("vedio_watch_target_language_id", prefs.getInt("target_language_id", 0));
            editor.putLong("last_date_vedio_watch_target_language_id", System.currentTimeMillis());
            LanguageDatabase.getInstance(this);
            // The language database switches to the stored target id before the flags below are
            // committed.
            LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id", 0), this);

            editor.putBoolean("from_switch_lingo_alert", true);
            editor.putBoolean("calling_for_target_language", true);
            editor.putBoolean("calling for base language", true);
            editor.putBoolean("job_schedule_change_target_lang", true);
            // This commit writes the video record and the language flags set since the earlier
            // commit.
            editor.commit();
            isTargetLanguageChanged = false;
            // A LanguageChangeJob is created with the two-day adCooldownMillis and the context.
            new LanguageChangeJob(adCooldownMillis, context);
            if (prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
                editor.putBoolean("IS_CHANGE_TARGET_LANG", false).apply();
            }
            try {
                // CLEAR_TOP with NEW_TASK removes the activities above an existing SplashActivity
                // in its task; if startActivity throws, the exception is printed and finish is
                // skipped, so this screen stays open.
                Intent i = new Intent().setClass(this, SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } catch (Exception ex) {
                System.out.print(ex);
            }

        } else {
            // A refused reward only re-enables the button and leaves every preference untouched.
            watchVideoButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(billingTag, "Destroying helper.");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Logs the page view with fromPage before super.onStart; an analytics failure is printed and
     * does not stop the lifecycle call.
     */
    @Override
    public void onStart() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(NewUpgradeSwitchLingoActivity.this);
            Analytics.logEvent("SwitchLingo Premium Page", fromPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(NewUpgradeSwitchLingoActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Rolls back pending language choices before closing. The target rollback depends on the
     * inherited isTargetLanguageChanged flag and the base rollback on IS_CHANGE_BASE_LANG, and
     * each flag is cleared so its rollback runs once. finish() closes the screen, since
     * super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
            editor.putBoolean("IS_CHANGE_TARGET_LANG", false).apply();
        }
        if (isUpgradePageOpened) {
            isUpgradePageOpened = false;
        }
        if (isTargetLanguageChanged) {
            isTargetLanguageChanged = false;
            System.out.println("pre target :-"+prefs.getString("previous_selected_target_language", ""));
            // Target name and id are restored from the previous_selected_* keys; a missing name
            // falls back to an empty string and a missing id to 0.
            editor.putString("target_language_name", prefs.getString("previous_selected_target_language", ""));
            editor.putInt("target_language_id", prefs.getInt("previous_selected_target_language_id",0));
            editor.putBoolean("calling_for_target_language", true);
            editor.apply();
        }
        if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
            editor.putBoolean("IS_CHANGE_BASE_LANG", false);
            editor.putString("base_language_name", prefs.getString("previous_selected_base_language", null));
            editor.putInt("base_language_id", prefs.getInt("previous_selected_base_language_id", 0));
            editor.putBoolean("calling for base language", true);
            editor.putString("base_language_translation_name", prefs.getString("previous_selected_base_language_name_translation", null));
            editor.apply();
            // After the base language preferences are restored, the database default language is
            // switched back to the previous id and loadDefaultLanguage is called.
            Analytics.getInstance(context);
            Analytics.logEvent("Current_Base_Language", prefs.getString("previous_selected_base_language", null));
            LanguageDatabase.getInstance(context);
            LanguageDatabase.changeDefaultLanguage(prefs.getInt("previous_selected_base_language_id", 0), context);
            LanguageDatabase.getInstance(context);
            LanguageDatabase.loadDefaultLanguage(context, "");
            LanguageDatabase.getInstance(context);
            LanguageDatabase.getLanguageNameById(prefs.getInt("previous_selected_base_language_id", 0));
            System.out.println("previous target : "+prefs.getString("target_language_name", ""));
        }
        System.out.println("previous base : "+prefs.getString("base_language_name", ""));
        finish();
    }
}
