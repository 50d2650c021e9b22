/*
 * Runs the home screen's startup work and handles its update, exit and notification flows.
 * setupNavigation publishes the activity through static fields, loads preferences and strings, and
 * starts a one-time Firestore sync that fills the drawer's featured apps and a flyer. It may then
 * show a rate prompt, queue an audio download, upload pending contributions and open a word dialog
 * from the launch intent. fetchImageVersion compares a remote image version with the stored one
 * and then calls showUpdateDialogIfNeeded, whose dialog starts audio or image downloads through
 * DownloadPackageService. Back presses open an exit screen, and its result decides whether the
 * activity finishes.
 */
package com.seltavik.ld.lang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.adapter.ToggleAdapter;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.callback.SelectionCallback;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.model.LanguageModel;
import com.seltavik.ld.lang.service.SyncCrossAppFirebaseService;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.ContributionUploadTask;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HomeActivity extends ActionBarWithNavigationActivity implements SelectionCallback {
    /**
     * Set to this activity in setupNavigation so other code can reach it without a reference; it
     * stays pointing at the latest instance that ran setup.
     */
    public static SelectionCallback activeListener;
    public static Context appContext;
    /**
     * Shared by every instance because it is static; any method here that reads it assumes
     * setupNavigation has already run.
     */
    protected static SharedPreferences preferences;
    /**
     * Wall-clock time captured in setupNavigation and stored as the timestamp for "dateLastSend"
     * and "sp_date_last_lauch_audio_version".
     */
    private long currentTime;
    /**
     * Replaced by a fresh editor in sendContributions and onActivityResult; every other write goes
     * through the editor made in setupNavigation.
     */
    private SharedPreferences.Editor editor;

    private ArrayList<LanguageModel> pendingLanguages;
    /**
     * Key-to-text map filled by loadStringMap; every dialog label and toast here is looked up in
     * it by key.
     */
    private HashMap<String, String> translations;
    private boolean fromWordOfTheDay;
    private boolean fromGcm;
    private long sessionStartTime;

    public HomeActivity() {
    }

    public HomeActivity(byte marker) {
        super(true);
    }

    @Override
    public Void onSelectionReset() {
        return null;
    }

    @Override
    public final void setupNavigation() {
        super.setupNavigation();
        appContext = this;
        preferences = getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        activeListener = this;
        sessionStartTime = AppHelper.getTodayMillis();

        // Once a language has been chosen, the shared string map is rebuilt from the database,
        // whose init must come before the read.
        if (preferences.getBoolean("to_check_language_selected", false)) {
            ActionBarHomeActivity.stringMap = new HashMap<String, String>();
            DatabaseUtils.init(context);
            ActionBarHomeActivity.stringMap = DatabaseUtils.getKeyTextMap((ArrayList) null);
        }
        translations = loadStringMap();

        // The sync starts at most once per process: the flag is set before the service starts, so
        // later screens skip it even while the first sync is still running.
        if (AppHelper.isNetworkConnected(this) && appDetails == null
                && !GlobalApplication.adsInitialized && !GlobalApplication.firebaseInitialized) {
            GlobalApplication.firebaseInitialized = true;
            final Intent firebaseServiceIntent = new Intent(this, SyncCrossAppFirebaseService.class);
            SyncCrossAppFirebaseService.startSync(this, firebaseServiceIntent, result -> {
                // The stored apps: the featured ones fill the drawer's slots (of every later screen
                // too), and a flyer is shown while this screen is still open.
                DatabaseUtils.init(this);
                featuredApps = DatabaseUtils.getAppDetails("is_featured");
                appDetails = DatabaseUtils.getAppDetails("is_flyer");
                runOnUiThread(() -> {
                    // The database reads run in the sync callback, and only the view work moves to
                    // the UI thread; the isFinishing check stops the menu and flyer from touching
                    // a screen that is closing.
                    if (!isFinishing()) {
                        updateMoreAppsMenu(featuredApps);
                        showFlyerDialog(appDetails);
                    }
                });
            });
        }

        Long today = AppHelper.getTodayMillis();
        Long service_time = preferences.getLong("day_to_stop_time", 0);
        // "inapp_purchase" is cleared as soon as it is seen, so the prompt is tried once per set.
        // With no stored stop day the default 0 makes today >= 0 true, and the dialog shows at
        // once.
        if (!preferences.getBoolean("dontShowAgain", false) && preferences.getBoolean("inapp_purchase", false)) {
            editor.putBoolean("inapp_purchase", false).apply();
            if (today >= service_time) {
                editor.putBoolean("show_appriater", true);
                editor.apply();
                AppHelper.showRateDialog(this, 1);
            }
        }

        // The date string is only logged; currentTime must be set here, before sendContributions
        // reads it below.
        Date date = new Date();
        long tempDate = date.getTime();
        currentTime = tempDate;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = simpleDateFormat.format(tempDate);
        System.out.println("Date :- " + tempDate + " : " + dateString);

        if (!AppHelper.isDownloadInProgress(HomeActivity.this)
                && !AppHelper.isExtracting(HomeActivity.this)
                && AppHelper.isNetworkConnected(this)
                && preferences.getBoolean("to_check_language_selected", false)
                && !preferences.getBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", false)) {

            DatabaseUtils.init(HomeActivity.this);
            // The database names one language whose audio is not installed, or null/empty when
            // there is none.
            String langName = DatabaseUtils.getUninstalledAudioLanguage();
            System.out.println("lang name uninstalled audio : " + langName);
            if (langName != null && !langName.equalsIgnoreCase("")) {
                System.out.println("lang name audio :" + langName.replaceAll(" ", "") + " - "
                        + (AppHelper.selectedLanguage != null ? AppHelper.selectedLanguage.replaceAll(" ", "") : "") + " - "
                        + preferences.getString("target_language_name", "").replaceAll(" ", ""));
                // Names are compared without spaces and case-insensitively, so "New Language"
                // matches "newlanguage". A null selected language compares against "" so the
                // second check can still match the stored target language.
                if (langName.replaceAll(" ", "").equalsIgnoreCase(AppHelper.selectedLanguage != null ? AppHelper.selectedLanguage.replaceAll(" ", "") : "")
                        || langName.replaceAll(" ", "").equalsIgnoreCase(preferences.getString("target_language_name", "").replaceAll(" ", ""))) {

                    // The same download, extraction and network checks run again right before the
                    // service starts.
                    if (!AppHelper.isDownloadInProgress(HomeActivity.this)
                            && !AppHelper.isExtracting(HomeActivity.this)
                            && AppHelper.isNetworkConnected(this)) {

                        Intent downloadAudioIntent = new Intent(this, DownloadPackageService.class);
                        downloadAudioIntent.putExtra("productId", langName);
                        downloadAudioIntent.putExtra("isPackageOrAudio", false);
                        downloadAudioIntent.putExtra("isUpdateOrOriginal", false);
                        startService(downloadAudioIntent);
                    }
                }
            }
            editor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", false).apply();
        }
        sendContributions();
        setupBannerAd();

        fromWordOfTheDay = getIntent().getBooleanExtra("fromWod", false);
        fromGcm = getIntent().getBooleanExtra("fromGcm", false);

        if (fromWordOfTheDay && !preferences.getBoolean("word_of_the_day_dialog_showed", false)) {
            // Writing false back into the activity's own intent means a later read of "fromWod"
            // from the same intent skips the dialog.
            getIntent().putExtra("fromWod", false);
            Intent in = new Intent(this, WordDialog.class);
            in.putExtra("categoryName", translations.get("msgWordOfTheDay"));
            String word = getIntent().getStringExtra("wordName");
            in.putExtra("wordName", getIntent().getStringExtra("wordName"));
            in.putExtra("wordId", getIntent().getIntExtra("wordId", 0));
            String categoryName = getIntent().getStringExtra("wordCategoryName");
            System.out.println("Wod get category name : = " + categoryName);
            System.out.println("Wod word name : = " + word);
            in.putExtra("wordCategoryName", getIntent().getStringExtra("wordCategoryName"));
            in.putExtra("fromWod", true);
            in.putExtra("categoryType", "super category");
            startActivity(in);
        }

        // A zero "gcm_entity_id" (the default when the extra is absent) opens nothing; only the
        // flag is cleared.
        if (fromGcm) {
            getIntent().putExtra("fromGcm", false);
            if (getIntent().getIntExtra("gcm_entity_id", 0) != 0) {
                Intent in = new Intent(this, WordDialog.class);
                in.putExtra("categoryName", translations.get("msgWordOfTheDay"));
                in.putExtra("wordId", getIntent().getIntExtra("gcm_entity_id", 0));
                in.putExtra("fromGcm", true);
                startActivity(in);
            }
        }
    }

    /**
     * Needs setupNavigation to have set preferences, editor and currentTime first. Without a
     * signed-in user there is no Firestore read; the update check runs at once and the saved date
     * is reset to 0.
     */
    public final void fetchImageVersion() {
        // A one-element array lets the completion lambda write the version, since captured locals
        // must be effectively final.
        final long[] remoteImgVersion = new long[1];
        final FirebaseFirestore db;
        // Read the image version document from Firestore
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            final ArrayList<String> langList = new ArrayList<>();
            db = FirebaseFirestore.getInstance();
            db.collection("data_version").document("image").get(com.google.firebase.firestore.Source.DEFAULT)
                    .addOnCompleteListener((com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>) task -> {
                        // The completion listener also runs for failed tasks; the version then
                        // stays 0 and takes the else branch. Example: remote 5 and stored 3 set
                        // the update flag and store 5, while remote 3 and stored 3 only record
                        // currentTime.
                        if (task.isSuccessful()) {
                            final DocumentSnapshot snapshot = task.getResult();
                            remoteImgVersion[0] = (long) snapshot.getData().get("version");
                            System.out.println("image version" + (long) snapshot.getData().get("version"));
                        }
                        if (remoteImgVersion[0] > preferences.getLong("current_image_version", 0)) {
                            editor.putBoolean("is_image_update_available", true);
                            editor.putLong("current_image_version", remoteImgVersion[0]);
                        } else {
                            editor.putLong("sp_date_last_lauch_audio_version", currentTime);
                        }
                        editor.apply();
                        showUpdateDialogIfNeeded();
                    }).addOnFailureListener((com.google.android.gms.tasks.OnFailureListener) HomeActivity::onFetchError);
        } else {
            showUpdateDialogIfNeeded();
            editor.putLong("sp_date_last_lauch_audio_version", 0);
            editor.apply();
        }
    }

    /**
     * Has no body; a failed read is handled by the completion listener above.
     */
    private static void onFetchError(Exception exception) {
        // nothing to do here
    }

    /**
     * Starts one ContributionUploadTask per pending language and does nothing when offline.
     * "dateLastSend" is saved with commit(), which writes synchronously, even when the list is
     * empty.
     */
    private void sendContributions() {
        if (AppHelper.isNetworkConnected(this)) {
            DatabaseUtils.init(this);
            pendingLanguages = DatabaseUtils.getPendingContributions();
            // Without a stored id, every task gets the fixed default id.
            String userId = preferences.getString("user_id_for_contribute", "abcd");
            for (int i = 0; i < pendingLanguages.size(); i++) {
                new ContributionUploadTask(this, pendingLanguages.get(i), userId).execute();
            }
            editor = preferences.edit();
            editor.putLong("dateLastSend", currentTime);
            editor.commit();

        }
    }

    /**
     * A pending image update or a non-empty list of downloaded languages opens the same dialog;
     * the list is checked only when the image flag is false.
     */
    private void showUpdateDialogIfNeeded() {
        //check if image or audio package needs to be updated
        if (preferences.getBoolean("is_image_update_available", false)) {
            showUpdateDialog();
        } else if (SplashActivity.downloadedLanguageNames != null && SplashActivity.downloadedLanguageNames.size() > 0) {
            showUpdateDialog();
        }
    }

    //Show Update available dialog if Audio or Image is needed to be updated
    private void showUpdateDialog() {
        // Holds one entry per downloaded language. The OK handler reads the same instances later,
        // so any change to their selected field is seen there.
        final ArrayList<LanguageItem2> languages = new ArrayList<>();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.update_dialog_layout);
        final TextView title = dialog.findViewById(R.id.dialog_title);
        final TextView msg = dialog.findViewById(R.id.dialog_msg);
        final TextView audioLabel = dialog.findViewById(R.id.tv_audio_update);
        final TextView imageLabel = dialog.findViewById(R.id.tv_image_update);
        final ListView listUpdateAudioLang = dialog.findViewById(R.id.list_update_audio_lang);
        final Button btnOk = dialog.findViewById(R.id.btn_ok);
        final CheckBox checkBoxImageUpdate = dialog.findViewById(R.id.checkbox_image_update);
        final Button btnLater = dialog.findViewById(R.id.btn_later);
        final RelativeLayout imageUpdateLayout = dialog.findViewById(R.id.ll_image_update);
        title.setText(translations.get("lblAvailableUpdate"));
        msg.setText(translations.get("lblImage"));
        audioLabel.setText(translations.get("lblAudio"));
        imageLabel.setText(translations.get("lblDownloadImages"));
        btnOk.setText(translations.get("lblUpdate"));
        btnLater.setText(translations.get("lblLater"));
        //if list of languages having audio updates is available
        if (SplashActivity.downloadedLanguageNames != null && SplashActivity.downloadedLanguageNames.size() > 0) {
            for (int i = 0; i < SplashActivity.downloadedLanguageNames.size(); i++) {
                // The database is initialised before each static lookup by name against the stored
                // base language.
                LanguageDatabase.getInstance(appContext);
                LanguageItem2 languageItem = LanguageDatabase.getLanguageByName(SplashActivity.downloadedLanguageNames.get(i), preferences.getString("base_language_name", ""));
                System.out.println("lang name : " + languageItem.name);
                // Each language starts ticked, so all are updated unless the user clears one.
                languageItem.selected = Boolean.TRUE;
                languages.add(languageItem);
            }
            listUpdateAudioLang.setAdapter(new ToggleAdapter(this, languages));
        } else {
            audioLabel.setVisibility(View.GONE);
            listUpdateAudioLang.setVisibility(View.GONE);
        }

        if (preferences.getBoolean("is_image_update_available", false)) {
            imageUpdateLayout.setVisibility(View.VISIBLE);
            checkBoxImageUpdate.setChecked(true);
        } else {
            imageUpdateLayout.setVisibility(View.GONE);
            // The message line holds the "lblImage" text, so it is hidden together with the image
            // section.
            msg.setVisibility(View.GONE);
        }
        btnOk.setOnClickListener(v -> {
            // An unticked image box clears the flag first, so the image branches below are
            // skipped.
            if (!checkBoxImageUpdate.isChecked()) {
                editor.putBoolean("is_image_update_available", false).apply();
            }
            if (!AppHelper.isDownloadInProgress(HomeActivity.this)
                    && !AppHelper.isExtracting(HomeActivity.this)
                    && AppHelper.isNetworkConnected(this)) {

                if (preferences.getBoolean("toChangeAudioPackage", false)) {
                    editor.putBoolean("toChangeAudioPackage", false).apply();
                    DatabaseUtils.init(HomeActivity.this);
                    DatabaseUtils.prepareAudioUpdate();
                }
                // When the audio path is taken, the image download starts only if no languages
                // remain after removal.
                if (SplashActivity.downloadedLanguageNames != null && SplashActivity.downloadedLanguageNames.size() > 0) {

                    for (int i = 0; i < languages.size(); i++) {

                        if (!languages.get(i).selected) {
                            System.out.println("remove language name : " + languages.get(i).name);
                            for (int j = 0; j < SplashActivity.downloadedLanguageNames.size(); j++) {
                                System.out.println("remove language name : " + languages.get(i).name + " " + SplashActivity.downloadedLanguageNames.get(j));
                                LanguageDatabase.getInstance(HomeActivity.this);
                                String langName = LanguageDatabase.getLanguageName(languages.get(i).id);
                                System.out.println("remove language name : " + langName + " " + SplashActivity.downloadedLanguageNames.get(j));
                                if (SplashActivity.downloadedLanguageNames.get(j).equalsIgnoreCase(langName)) {
                                    // remove(j--) keeps the index on the element that moved down.
                                    // Example: in [A, B, C], removing B at 1 sets j to 0, the loop
                                    // adds one, and C is checked at index 1.
                                    SplashActivity.downloadedLanguageNames.remove(j--);
                                }
                            }
                        }
                    }
                    // The setup steps run in this order: save the languages, prepare, then queue
                    // the downloads. The database is re-initialised before each call. The service
                    // is then started with the first remaining language.
                    if (SplashActivity.downloadedLanguageNames != null && SplashActivity.downloadedLanguageNames.size() > 0) {
                        DatabaseUtils.init(HomeActivity.this);
                        DatabaseUtils.addAudioPackages(SplashActivity.downloadedLanguageNames);
                        DatabaseUtils.init(HomeActivity.this);
                        DatabaseUtils.prepareAudioUpdate();
                        DatabaseUtils.init(HomeActivity.this);
                        DatabaseUtils.addAudioPackages(SplashActivity.downloadedLanguageNames);

                        // The flag is saved before the service starts, and only the first
                        // remaining language is passed to it.
                        editor.putBoolean("download_audio_update", true).apply();
                        final Intent intent = new Intent(HomeActivity.this, DownloadPackageService.class);
                        intent.putExtra("productId", SplashActivity.downloadedLanguageNames.get(0));
                        intent.putExtra("isPackageOrAudio", false);
                        intent.putExtra("isUpdateOrOriginal", false);
                        startService(intent);
                    } else if (preferences.getBoolean("is_image_update_available", false)) {
                        // The flag is cleared before the image service starts, so the dialog does
                        // not offer the same update again.
                        editor.putBoolean("is_image_update_available", false).apply();
                        Intent downloadService = new Intent(HomeActivity.this, DownloadPackageService.class);
                        downloadService.putExtra("isImage", true);
                        startService(downloadService);
                        editor.putLong("sp_date_last_lauch_audio_version", HomeActivity.this.currentTime);
                        editor.apply();
                    }
                    // Clearing and nulling the shared list stops showUpdateDialogIfNeeded from
                    // opening this dialog again for the same languages.
                    SplashActivity.downloadedLanguageNames.clear();
                    SplashActivity.downloadedLanguageNames = null;
                    if (preferences.getBoolean("is_image_update_available", false)) {
                        editor.putLong("sp_date_last_lauch_audio_version", currentTime);
                        editor.apply();
                    }
                } else if (preferences.getBoolean("is_image_update_available", false)) {
                    editor.putBoolean("is_image_update_available", false).apply();
                    Intent downloadService = new Intent(HomeActivity.this, DownloadPackageService.class);
                    downloadService.putExtra("isImage", true);
                    startService(downloadService);
                    editor.putLong("sp_date_last_lauch_audio_version", HomeActivity.this.currentTime);
                    editor.apply();
                }
            } else if (!AppHelper.isNetworkConnected(this)) {
                AppHelper.showTypefaceToastWithDuration(HomeActivity.this, translations.get("msgInternetErrorAlert")
                        , 1);
            }
            // Runs on every OK path, just before the dialog is dismissed.
            editor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", false).apply();
            dialog.dismiss();
        });
        btnLater.setOnClickListener(v -> closeFlyer(dialog, v));

        // With the dialog not cancelable, the user must choose OK or Later.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Postpones the listed languages' audio updates and leaves the shared list in place. An image
     * update is marked for later, and the saved date is reset to 0.
     */
    private void closeFlyer(Dialog dialog, View v) {
        DatabaseUtils.init(HomeActivity.this);
        DatabaseUtils.postponeAudioUpdates(SplashActivity.downloadedLanguageNames);
        dialog.dismiss();
        if (preferences.getBoolean("is_image_update_available", false)) {
            editor.putBoolean("IMAGE_UPDATE_LATER", true);
        }
        editor.putLong("sp_date_last_lauch_audio_version", 0);
        editor.apply();
    }

    @Override
    public Void onAllSelected(boolean dataLoaded) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 810 && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("IS_TO_APP_EXIT", false)) {
                editor = preferences.edit();
                editor.putBoolean("isExit", true);
                editor.apply();
                if (!preferences.getBoolean("image_package_downloaded", false)) {
                    editor.putBoolean("IMAGE_UPDATE_LATER", false).apply();
                }
                if (translations != null) {
                    translations.clear();
                }
                finish();
            } else {
                if (HomeTabActivity.transparentView != null) {
                    HomeTabActivity.transparentView.setVisibility(View.GONE);
                }
                if (HomePhoneActivity.transparentView != null) {
                    HomePhoneActivity.transparentView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            if (HomeTabActivity.transparentView != null) {
                HomeTabActivity.transparentView.setVisibility(View.VISIBLE);
            }
            if (HomePhoneActivity.transparentView != null) {
                HomePhoneActivity.transparentView.setVisibility(View.VISIBLE);
            }
            startActivityForResult(new Intent().setClass(this, AppExitActivity.class), 810);
        }
    }
}
