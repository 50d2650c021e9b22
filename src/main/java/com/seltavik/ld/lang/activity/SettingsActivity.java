/*
 * Shows the app's settings screen, reads stored choices from one private SharedPreferences file
 * into its rows and writes the user's changes back to that file. onCreate either sends the user to
 * the splash screen or binds every view, fills its text from the label map, restores switch,
 * category and time state, and wires each row to a handler. Handlers open other screens, show
 * dialogs, write preference keys, or start the image download service. After any change to the
 * word-of-the-day time or on/off state, they call WodNotificationScheduler. The preferences,
 * editor and label fields are only set in the full branch of onCreate, so every handler depends on
 * that branch having run first.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.notificationWod.WodNotificationScheduler;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.Analytics;
import com.google.ads.consent.ConsentInformation;

import java.util.Calendar;
import java.util.HashMap;

public class SettingsActivity extends ActionBarHomeActivity {
    /**
     * Opened in onCreate on the same file that the lambdas and onResume reopen by name, so all
     * reads and writes here hit one store.
     */
    private SharedPreferences preferences;
    /**
     * One editor shared by every handler; each write is followed by apply (or a batch of puts then
     * apply) to persist it.
     */
    private SharedPreferences.Editor preferencesEditor;
    private TextView disclaimerText, faqText, removeAdsText, termsText, privacyText, helpText, appNameText,
            languageSettingsText,baseLanguageText, imagesDownloadText, categorySettingsText, selectedCategoryText, gameSoundText,selectedTimeText,preferenceSettingText,eeaConsentText,inappPackageText;
    private ImageView imageDownloadedIcon,categoryEditIcon, gameSoundIcon, timeEditIcon;
    /**
     * Localized text keyed by label name, filled by loadStringMap before any view text is set; a
     * key that is not in the map yields null text.
     */
    private HashMap<String, String> labels;
    /**
     * Source screen passed in the launching intent, normalized to an empty string when absent and
     * sent with the analytics event in onStart.
     */
    private String fromPage;
    /**
     * Display name of the stored word-of-the-day category after mapping through
     * LanguageDatabase.getSuperCategoryName; empty or null sends onCreate into its fallback
     * labels.
     */
    private String wordOfTheDayCategory;
    private LinearLayout languageSettingsLayout,inappPackageLayout, faqLayout, factLayout,removeAdsLayout;
    private SwitchCompat soundSwitch,notificationSwitch;
    private LayoutInflater layoutInflater;
    /**
     * True when DatabaseUtils reports that every word-of-the-day category is selected; only
     * computed when the category lookup came back empty.
     */
    private boolean isAllCategory;
    private String extraKey;
    /**
     * Static, so it is shared by all instances; onTimeSet sets it from the label map and stores it
     * under wod_set_am_pm.
     */
    private static String amPmText;
    /**
     * Row holding the notification time; it is visible exactly when the notification switch is on,
     * set both at creation and on each toggle.
     */
    private RelativeLayout selectedTimeLayout;
    private int retryCount=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the early redirect check so a crash in either branch is still logged.
        AppHelper.installCrashLogger();
        // When AppHelper.stopDayOffset is zero the screen is never built: the user goes to the
        // splash screen and this activity finishes with its view fields still null.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
        } else {
            preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();
            setContentView(R.layout.activity_settings);
            setupBannerAd();
            layoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Labels must be loaded here, before setupToolbar and the setText calls below, since
            // each of them reads from this map.
            labels = loadStringMap();
            Toolbar toolbar = findViewById(R.id.custom_toolbar);
            setupToolbar(labels.get("lblSettings"), toolbar);
            disclaimerText = findViewById(R.id.tv_disclaimer);
            faqText = findViewById(R.id.tv_faq);
            termsText = findViewById(R.id.tv_terms);
            privacyText = findViewById(R.id.tv_privacy);
            helpText = findViewById(R.id.tv_help);
            appNameText = findViewById(R.id.tv_app_name);
            languageSettingsText = findViewById(R.id.tv_language_settings);
            languageSettingsLayout = findViewById(R.id.ll_language_settings);
            imagesDownloadText = findViewById(R.id.images_download);
            imageDownloadedIcon = findViewById(R.id.iv_image_downloaded);
            languageSettingsLayout.setVisibility(View.GONE);
            categorySettingsText = findViewById(R.id.tv_category_settings);
            preferenceSettingText = findViewById(R.id.tv_prefrence_setting);
            removeAdsText = findViewById(R.id.tv_remove_ads);
            removeAdsLayout = findViewById(R.id.ll_remove_ads);
            baseLanguageText = findViewById(R.id.tv_base_language);
            inappPackageText = findViewById(R.id.Inapp_package);
            inappPackageLayout = findViewById(R.id.ll_inapp_package);
            notificationSwitch = findViewById(R.id.switch_btn_notification);
            eeaConsentText = findViewById(R.id.tv_EEA_Consent);
            selectedTimeLayout = findViewById(R.id.llselected_category_time);
            categoryEditIcon = findViewById(R.id.category_edit);
            selectedTimeText = findViewById(R.id.selected_time);
            timeEditIcon = findViewById(R.id.time_edit);
            faqLayout = findViewById(R.id.faq_layout);
            faqLayout.setVisibility(View.GONE);
            factLayout = findViewById(R.id.factLayout);
            gameSoundText = findViewById(R.id.tv_game_sound);
            gameSoundIcon = findViewById(R.id.img_game_sound);
            soundSwitch = findViewById(R.id.switch_btn_sound);
            selectedCategoryText = findViewById(R.id.selected_category);

            inappPackageText.setText(labels.get("lblSettingsPackages"));
            languageSettingsText.setText(labels.get("lblSettingsLanguage"));
            removeAdsText.setText(labels.get("lblBePro"));
            categorySettingsText.setText(labels.get("lblSettingsCategory"));
            preferenceSettingText.setText(labels.get("lblNotificationtext"));
            baseLanguageText.setText(labels.get("lblSwitchLanguageIcon"));
            disclaimerText.setText(labels.get("lblSettingDisclaimer"));
            faqText.setText(labels.get("lblSettingFAQ"));
            faqText.setVisibility(View.GONE);
            gameSoundText.setText(labels.get("lblSettingGameSound"));
            helpText.setText(labels.get("lblSettingInformation&Support"));
            privacyText.setText(labels.get("lblSettingPrivacyPolicy"));
            termsText.setText(labels.get("lblSettingTerms&Condition"));
            appNameText.setText(labels.get("lblSettingAppSettings"));
            imagesDownloadText.setText(labels.get("lblDownloadImages"));
            imageDownloadedIcon.setVisibility(View.GONE);
            // The flag defaults to true, so on a fresh install the time row is shown and matches
            // the switch state set further down.
            if (preferences.getBoolean("sp_show_wod_notification", true))
                selectedTimeLayout.setVisibility(View.VISIBLE);
            else
                selectedTimeLayout.setVisibility(View.GONE);

            LanguageDatabase.getInstance(this);
            // Maps the stored category name to its display name; a missing preference is read as
            // "" and the fallback block below decides the label.
            wordOfTheDayCategory = LanguageDatabase.getSuperCategoryName(preferences.getString("wordOfTheDayCategoryName", ""));
            System.out.println("selected category : " + wordOfTheDayCategory);
            // Fallback order: "all categories" label if every category is selected, else the
            // looked-up name if a stored name exists, else the personalized label. Example:
            // nothing stored and not all categories selected gives the personalized label.
            if (wordOfTheDayCategory == null || wordOfTheDayCategory.equalsIgnoreCase("")) {
                // check if all categories are selected
                DatabaseUtils.init(this);
                isAllCategory = DatabaseUtils.isAllWodCategoriesSelected(this);
                // The lookup is repeated only when a non-empty name is stored, so an empty
                // preference falls through to the personalized label.
                if(preferences.getString("wordOfTheDayCategoryName", "")!=null&&!preferences.getString("wordOfTheDayCategoryName", "").equalsIgnoreCase("")) {
                    LanguageDatabase.getInstance(this);
                    wordOfTheDayCategory = LanguageDatabase.getSuperCategoryName(preferences.getString("wordOfTheDayCategoryName", ""));
                }
                if (isAllCategory) {
                    selectedCategoryText.setText(labels.get("lblNotificationButtonAll"));
                } else if (wordOfTheDayCategory != null && !wordOfTheDayCategory.equalsIgnoreCase("")) {
                    selectedCategoryText.setText(AppHelper.toTitleCase(wordOfTheDayCategory));
                } else {
                    selectedCategoryText.setText(labels.get("lblPersonalized"));
                }
            } else {
                selectedCategoryText.setText(AppHelper.toTitleCase(wordOfTheDayCategory));
            }
            // The keys here, leading spaces included, must match those written in onTimeSet. With
            // no time set, a fresh install shows "7" plus the AM label; once a time is set, the
            // stored "hh:mm" text is shown instead.
            if (preferences.getBoolean("  time_seted", false))
                selectedTimeText.setText(preferences.getString(" default_wod_time", "") + " " + preferences.getString("wod_set_am_pm", labels.get("lblSettingAM")));
            else
                selectedTimeText.setText(preferences.getString(" default_wod_time", "7") + " " + preferences.getString("wod_set_am_pm", labels.get("lblSettingAM")));

            // getStringExtra returns null when the extra is missing; the empty default keeps the
            // analytics call in onStart from receiving null.
            fromPage = getIntent().getStringExtra("fromPage");
            if (fromPage == null) {
                fromPage = "";
            }
            baseLanguageText.setText(labels.get("lblSwitchLanguageIcon"));
            // The same preference file as the field, kept as a final local so the download and
            // time-picker lambdas below can capture it.
            final SharedPreferences sharedPreferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            // The downloaded check mark appears only once the image package has been flagged
            // complete.
            if (sharedPreferences.getBoolean("complete", false))
                imageDownloadedIcon.setVisibility(View.VISIBLE);
            // The remove-ads row is hidden only when both the in-app check flag and the premium
            // flag are true; if either is false the row stays visible.
            if (sharedPreferences.getBoolean("to_check_remove_ads_inapp", false)) {
                if (sharedPreferences.getBoolean("isPremium", false)) {
                    removeAdsText.setVisibility(View.GONE);
                    removeAdsLayout.setVisibility(View.GONE);
                }
            }
            disclaimerText.setOnClickListener(this::openDisclaimer);
            faqText.setOnClickListener(this::openFaq);
            removeAdsText.setOnClickListener(this::openRemoveAds);
            termsText.setOnClickListener(this::openTermsPage);
            privacyText.setOnClickListener(this::openPrivacyPolicyPage);
            imagesDownloadText.setOnClickListener(v -> onImageDownloadClick(sharedPreferences, v));
            languageSettingsText.setOnClickListener(this::openLanguageSelection);
            categorySettingsText.setOnClickListener(this::openCategorySelection);
            // Initial checked state is set before the listener is attached at the next step, so
            // restoring the switch does not write the preference again.
            if (sharedPreferences.getBoolean("sp_set_game_sound", true)) {
                soundSwitch.setChecked(true);
                gameSoundIcon.setImageResource(R.drawable.ic_audio);
            } else {
                soundSwitch.setChecked(false);
                gameSoundIcon.setImageResource(R.drawable.ic_audio_disable);
            }
            soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onGameSoundToggled(buttonView, isChecked));
            gameSoundText.setOnClickListener(this::onSoundRowClick);
            // As with sound, setChecked runs before the listener is attached, so opening the
            // screen does not trigger a notification reschedule.
            if (sharedPreferences.getBoolean("sp_show_wod_notification", true)) {
                notificationSwitch.setChecked(true);
            } else {
                notificationSwitch.setChecked(false);
            }
            notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationToggled(buttonView, isChecked));
            selectedCategoryText.setOnClickListener(this::openWordOfDayCategorySelection);
            categoryEditIcon.setOnClickListener(this::onCategoryRowClick);
            // The consent row is shown only when the consent library reports the device location
            // as in the EEA or unknown; otherwise it is hidden and has no click handler.
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                eeaConsentText.setVisibility(View.VISIBLE);
                eeaConsentText.setOnClickListener(v -> showConsentDialog(v));
            } else
                eeaConsentText.setVisibility(View.GONE);
            // Tapping the time opens the picker; the edit icon and the notification label forward
            // their taps through performClick.
            selectedTimeText.setOnClickListener(v -> showTimePicker(sharedPreferences, v));
            timeEditIcon.setOnClickListener(this::onTimeRowClick);
            preferenceSettingText.setOnClickListener(this::onNotificationRowClick);
            baseLanguageText.setOnClickListener(this::openLanguageSwitch);
            inappPackageText.setOnClickListener(this::openUpgrade);
        }
    }

    /**
     * SINGLE_TOP keeps a second copy of the packages screen from being stacked if it is already on
     * top; "Settings" tells it where the user came from.
     */
    private void openUpgrade(View view) {
        Intent intent = new Intent(this, MorePackagesActivity.class);
        intent.putExtra("fromPage","Settings");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Rechecks the completion flag so a download that finished while the user was away shows
        // its check mark. This path only ever makes the icon visible, never hides it.
        final SharedPreferences sharedPreferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("complete", false))
            imageDownloadedIcon.setVisibility(View.VISIBLE);
        super.onResume();
    }

    private void openLanguageSwitch(View view) {
        Intent intent = new Intent(this, BaseLanguageActivity.class);
        intent.putExtra("fromPage", "Settings");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    /**
     * Keeps the icon and the stored sound flag in step with the switch; onCreate reads the same
     * key to restore both on the next visit.
     */
    private void onGameSoundToggled(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            gameSoundIcon.setImageResource(R.drawable.ic_audio);
            preferencesEditor.putBoolean("sp_set_game_sound", true).apply();
        } else {
            gameSoundIcon.setImageResource(R.drawable.ic_audio_disable);
            preferencesEditor.putBoolean("sp_set_game_sound", false).apply();
        }
    }

    /**
     * performClick toggles the switch, which fires onNotificationToggled exactly as a direct tap
     * on the switch would.
     */
    private void onNotificationRowClick(View view) {
        notificationSwitch.performClick();
    }

    /**
     * Forwards to the time text, whose listener opens the time picker.
     */
    private void onTimeRowClick(View view) {
        selectedTimeText.performClick();
    }
    /**
     * Full-screen dialog whose two buttons write opposite values of is_ad_non_personalized and
     * then dismiss it; the privacy text opens the policy without closing the dialog.
     */
    private void showConsentDialog(View view) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(R.layout.dialog_eea_consent);
        Button btnYes = (Button) dialog.findViewById(R.id.btn_consent_yes);
        Button btnNo = (Button) dialog.findViewById(R.id.btn_consent_no);
        TextView tvPrivacyText = (TextView) dialog.findViewById(R.id.tv_privacy_text);


        btnYes.setOnClickListener(v -> rejectNonPersonalizedAds(dialog, v));
        btnNo.setOnClickListener(v -> acceptNonPersonalizedAds(dialog, v));
        tvPrivacyText.setOnClickListener(v -> openPrivacyPolicyInBrowser(v));
        dialog.show();
    }

    /**
     * Opens the policy in a Custom Tab coloured with the app's action-bar and title colours, only
     * when a network is available; otherwise it shows the internet error toast.
     */
    private void openPrivacyPolicyInBrowser(View view) {
        if (AppHelper.isNetworkConnected(getApplicationContext())) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.bg_action_bar))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_color))
                    .enableUrlBarHiding();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse("http://www.langapp.example/privacy.php"));
        } else {
            AppHelper.showToast(this, labels.get("msgInternetErrorAlert"));
        }
    }

    /**
     * Bound to the "yes" button: stores false for non-personalized ads, then closes the dialog.
     */
    private void rejectNonPersonalizedAds(Dialog dialog, View v) {
        preferencesEditor.putBoolean("is_ad_non_personalized", false).apply();
        dialog.dismiss();
    }

    /**
     * Bound to the "no" button: stores true for non-personalized ads, then closes the dialog.
     */
    private void acceptNonPersonalizedAds(Dialog dialog, View v) {
        preferencesEditor.putBoolean("is_ad_non_personalized", true).apply();
        dialog.dismiss();
    }


    /**
     * Forwards to the category text so the icon and the text open the same selection screen.
     */
    private void onCategoryRowClick(View view) { selectedCategoryText.performClick(); }

    /**
     * settingSelection picks the mode of SettingSelectionActivity; the three callers here use 0
     * for language, 1 for category and 2 for word of the day. Only this mode starts for a result,
     * and onActivityResult checks the same request code.
     */
    private void openWordOfDayCategorySelection(View view) {
        Intent intent = new Intent(this, SettingSelectionActivity.class);
        intent.putExtra("settingSelection", 2);
        intent.putExtra(extraKey, "Word of the Day select");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 825);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 825) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                String sp_selected_category = data.getStringExtra("sp_selected_category");
                if (sp_selected_category == null) {
                    selectedCategoryText.setText(labels.get("lblNotificationButtonAll"));
                } else {
                    selectedCategoryText.setText(AppHelper.toTitleCase(sp_selected_category));
                }
            }
        }
    }
    /**
     * performClick toggles the sound switch, so its listener updates the icon and stores the new
     * flag.
     */
    private void onSoundRowClick(View view) {
        soundSwitch.performClick();
    }


    /**
     * Plain start with no result; the category label on this screen is not refreshed from this
     * path.
     */
    private void openCategorySelection(View view) {
        Intent intent = new Intent(this, SettingSelectionActivity.class);
        intent.putExtra("settingSelection", 1);
        intent.putExtra(extraKey, "Category selection Page");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openLanguageSelection(View view) {
        Intent intent = new Intent(this, SettingSelectionActivity.class);
        intent.putExtra("settingSelection", 0);
        intent.putExtra(extraKey, "Language selection Page");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openPrivacyPolicyPage(View view) {
        if (AppHelper.isNetworkConnected(this)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.bg_action_bar))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_color))
                    .enableUrlBarHiding();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse("http://www.langapp.example/privacy.php"));
        } else {
            AppHelper.showTypefaceToastWithDuration(SettingsActivity.this, labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
        }
    }

    private void openTermsPage(View view) {
        if (AppHelper.isNetworkConnected(this)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.bg_action_bar))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_color))
                    .enableUrlBarHiding();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse("http://www.langapp.example/terms.php"));
        } else {
            AppHelper.showTypefaceToastWithDuration(SettingsActivity.this, labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
        }
    }

    /**
     * Sets the inherited isUpgradePageOpened flag before launching the upgrade screen.
     */
    private void openRemoveAds(View view) {
        isUpgradePageOpened=true;
        Intent intent = new Intent(this, NewUpgradeActivity.class);
        intent.putExtra("fromPage","Settings");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * HelpActivity receives the bundled html file name and the localized page title. The FAQ row
     * is hidden in onCreate, so this runs only if that row is made visible.
     */
    private void openFaq(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("helpFileName", "faq.html");
        intent.putExtra("helpPageName", labels.get("lblSettingFAQ"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openDisclaimer(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("helpFileName", "disclaimer.html");
        intent.putExtra("helpPageName", labels.get("lblSettingDisclaimer"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        // Analytics errors are printed and swallowed so they cannot stop the activity from
        // starting; super.onStart still runs afterwards.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Setting page", fromPage);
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

    /**
     * The picker opens at the current hour and minute. The last argument false selects a 12-hour
     * view, while the callback still receives a 0–23 hour.
     */
    private void showTimePicker(SharedPreferences preferences, View view) {
        final Calendar c = Calendar.getInstance();

        TimePickerDialog mTimePicker = new TimePickerDialog(SettingsActivity.this, (timePicker, selectedHour, selectedMinute) -> onTimeSet(preferences, timePicker, selectedHour, selectedMinute), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), false);
        mTimePicker.show();
    }

    /**
     * Stores the raw 24-hour values, then converts them to a 12-hour hour plus AM/PM label for
     * display. Traces: 0 becomes 12 AM, 9 becomes 09 AM, 12 stays 12 PM, 15 becomes 03 PM.
     * Example: 15:05 is stored as the ints 15 and 5, and shown as "03:05" plus the PM label.
     */
    private void onTimeSet(SharedPreferences preferences, TimePicker timePicker, int selectedHour, int selectedMinute) {
        preferencesEditor.putBoolean("  time_seted", true);
        preferencesEditor.putInt("wod_set_time_in_hours", selectedHour);
        preferencesEditor.putInt("wod_set_time_in_min", selectedMinute);
        // convert the 24-hour value to a 12-hour clock with an AM/PM label
        if (selectedHour <= 12) {
            if (selectedHour == 0) {
                selectedHour += 12;
                amPmText = labels.get("lblSettingAM");
            } else if (selectedHour == 12) {
                amPmText = labels.get("lblSettingPM");
            } else {
                amPmText = labels.get("lblSettingAM");
            }
        } else {
            selectedHour -= 12;
            amPmText = labels.get("lblSettingPM");
        }
        System.out.println(amPmText);
        // Both the label and the formatted "hh:mm" text go into the batch that the single apply
        // below writes, along with the time-set flag and the raw values.
        preferencesEditor.putString("wod_set_am_pm", amPmText);
        preferencesEditor.putString(" default_wod_time", String.format("%02d:%02d", selectedHour, selectedMinute));
        preferencesEditor.putBoolean("wod_call_for_first_time", true);
        preferencesEditor.apply();
        // Reads the AM/PM label back from the preference file; apply has already updated the
        // in-memory values, so the new label is returned.
        selectedTimeText.setText(String.format("%02d:%02d", selectedHour, selectedMinute) + " " + preferences.getString("wod_set_am_pm", labels.get("lblSettingAM")));
        // Scheduling happens after apply, so the stored time values are already in place when the
        // scheduler is called.
        WodNotificationScheduler wodNotificationScheduler = new WodNotificationScheduler(SettingsActivity.this);
        wodNotificationScheduler.scheduleNotification();
    }

    /**
     * Both branches store the new on/off flag, set wod_call_for_first_time to true, and call
     * scheduleNotification. They differ only in the flag value and whether the time row is shown.
     */
    private void onNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            preferencesEditor.putBoolean("sp_show_wod_notification", false).apply();
            preferencesEditor.putBoolean("wod_call_for_first_time", true).apply();
            selectedTimeLayout.setVisibility(View.GONE);
            WodNotificationScheduler wodNotificationScheduler = new WodNotificationScheduler(SettingsActivity.this);
            wodNotificationScheduler.scheduleNotification();

        } else {
            preferencesEditor.putBoolean("sp_show_wod_notification", true).apply();
            preferencesEditor.putBoolean("wod_call_for_first_time", true).apply();
            selectedTimeLayout.setVisibility(View.VISIBLE);
            WodNotificationScheduler wodNotificationScheduler = new WodNotificationScheduler(SettingsActivity.this);
            wodNotificationScheduler.scheduleNotification();
        }

    }
    /**
     * With the package already complete, asks whether to download again. Otherwise it shows the
     * internet error when offline (checked first), the busy message while a download or extraction
     * runs, and a confirmation dialog only when neither applies. setCancelable(false) makes the
     * user answer yes or no.
     */
    private void onImageDownloadClick(final SharedPreferences preferences, View view) {
        if (preferences.getBoolean("complete", false) == true) {
            //code to Re-download images
            String message = labels.get("lblImagePackageDownloadedmsg");
            new AlertDialog.Builder(SettingsActivity.this)
                    .setMessage(message)
                    .setPositiveButton(labels.get("lblYesAlert"), (dialog, which) -> startImageDownloadReset(preferences, dialog, which))
                    .setNegativeButton(labels.get("lblNoAlert"), (dialog, which) -> cancelConsentDialog(dialog, which))
                    .setCancelable(false)
                    .show();

        } else {
            String message = labels.get("msgDownloadImage");
            if (AppHelper.isDownloadInProgress(this) || AppHelper.isExtracting(this) || !AppHelper.isNetworkConnected(this)) {
                if (!AppHelper.isNetworkConnected(this)) {
                    AppHelper.showTypefaceToastWithDuration(SettingsActivity.this, labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                } else if (AppHelper.isDownloadInProgress(this) || AppHelper.isExtracting(this)) {
                    AppHelper.showTypefaceToastWithDuration(SettingsActivity.this, labels.get("msgStopMultipleDownloading"), Toast.LENGTH_SHORT);
                }

            } else {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setMessage(message)
                        .setPositiveButton(labels.get("lblYesAlert"), (dialog, which) -> startImageDownload(preferences, dialog, which))
                        .setNegativeButton(labels.get("lblNoAlert"), (dialog, which) -> cancelDialog(dialog, which))
                        .setCancelable(false)
                        .show();
            }
        }

    }
    /**
     * Repeats the offline and busy checks because the state may have changed while the dialog was
     * open. On success it clears the completion flag before starting the image download service.
     */
    private void startImageDownloadReset(SharedPreferences preferences, DialogInterface dialog, int which) {
        dialog.cancel();
        if (AppHelper.isDownloadInProgress(this) || AppHelper.isExtracting(this) || !AppHelper.isNetworkConnected(this)) {
            if (!AppHelper.isNetworkConnected(this)) {
                AppHelper.showTypefaceToastWithDuration(SettingsActivity.this, labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
            } else if (AppHelper.isDownloadInProgress(this) || AppHelper.isExtracting(this)) {
                AppHelper.showTypefaceToastWithDuration(SettingsActivity.this, labels.get("msgStopMultipleDownloading"), Toast.LENGTH_SHORT);
            }

        } else {
            preferencesEditor.putBoolean("complete", false).apply();
            Intent intent = new Intent(SettingsActivity.this, DownloadPackageService.class);
            intent.putExtra("isImage", true);
            SharedPreferences.Editor edit = preferences.edit();
            // Written with commit, which is synchronous, so the flag is on disk before
            // startService runs.
            edit.putBoolean("image_dialog_counter", true);
            edit.commit();
            startService(intent);

        }
    }

    /**
     * Static because it only closes the dialog passed in and touches no instance state.
     */
    private static void cancelConsentDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Same checks and service start as startImageDownloadReset, except it leaves the completion
     * flag untouched, since this path runs only when the package is not yet complete.
     */
    private void startImageDownload(SharedPreferences preferences, DialogInterface dialog, int which) {
        dialog.cancel();
        if (AppHelper.isDownloadInProgress(this) || AppHelper.isExtracting(this) || !AppHelper.isNetworkConnected(this)) {
            if (!AppHelper.isNetworkConnected(this)) {
                AppHelper.showTypefaceToastWithDuration(SettingsActivity.this, labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
            } else if (AppHelper.isDownloadInProgress(this) || AppHelper.isExtracting(this)) {
                AppHelper.showTypefaceToastWithDuration(SettingsActivity.this, labels.get("msgStopMultipleDownloading"), Toast.LENGTH_SHORT);
            }

        } else {
            Intent intent = new Intent(SettingsActivity.this, DownloadPackageService.class);
            intent.putExtra("isImage", true);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("image_dialog_counter", true);
            edit.commit();
            startService(intent);
        }
    }

}
