/*
 * Runs the app's launch sequence. onCreate prepares preferences, storage paths and version codes,
 * then starts a StartupTask that copies or unpacks the bundled databases, migrates them after a
 * version change, restores the learner's base and target languages and queues audio downloads.
 * When the task finishes, it may run a second background task that saves messages for a changed
 * base language, or ask the user to pick American or British English. The home screen opens only
 * after both onResume and the task's onPostExecute have run, passing through an ad consent dialog
 * when ConsentInformation reports the user in the EEA or of unknown location. State is shared
 * through one SharedPreferences file, fields such as the version codes, messagesSaved and
 * isLanguageReady, and static helpers such as LanguageDatabase and DatabaseUtils that each step
 * re-initialises before use.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.BaseLanguageDbHelper;
import com.seltavik.ld.lang.appsupport.LanguageDataListener;
import com.seltavik.ld.lang.appsupport.LanguageSwitcher;
import com.seltavik.ld.lang.model.CategoryStatus;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.notificationWod.WodNotificationScheduler;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.AudioDownloadTask;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.ExtractedDatabaseHelper;
import com.seltavik.ld.lang.utils.FileDownloadTask;
import com.seltavik.ld.lang.utils.LanguageChangeJob;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ZipExtractor;
import com.seltavik.ld.notificationFcm.FcmRegistrationIntentService;
import com.google.ads.consent.ConsentInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity owns prefs and prefsEditor for every step below. Many methods replace prefsEditor
 * with a fresh prefs.edit() and write with apply or commit, so a value written in one step can be
 * read back from prefs in the next.
 */
public class SplashActivity extends Activity {

    /**
     * Static, so it outlives this activity instance. StartupTask creates a new list on each
     * launch, and the two language pickers append the chosen name without creating the list, so
     * they rely on the task having run first.
     */
    public static ArrayList<String> downloadedLanguageNames;
	String extractionPath = "";
    private String filesPath = "";
	SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Set at the end of every onResume that does not exit. continueStartup only gets past its
	 * first check once this (or isReady) is true.
	 */
	private boolean resumed;
	/**
	 * Starts true, but onCreate sets it false before the startup task runs and onPostExecute sets
	 * it back. onResume does its language check and routing only while it is true, so a resume
	 * that comes before the task finishes does neither.
	 */
	private boolean initialized = true;
    /**
     * Keeps the previously stored version for the whole launch, even after doInBackground stores
     * the new code, so every later check in this run still sees the version change.
     */
    private int oldVersionCode = 0;
	private int newVersionCode;
    private ProgressBar progressBar;
	Context appContext;
	private boolean isHomeCalled = false;
	/**
	 * Set true by runLanguageChangeTask once messages for the base language are saved.
	 * continueStartup and onResume use it to hold the home screen back while a base-language
	 * change is pending, and reset it when they move on.
	 */
	private boolean messagesSaved = false;

    private boolean isReady;
	private boolean isLanguageCheckPending;
	/**
	 * Set only at the end of StartupTask.onPostExecute. continueStartup does nothing until it is
	 * true.
	 */
	private boolean isLanguageReady;
	private Dialog languageDialog;
	private ArrayList<LanguageItem> languageList;
	/**
	 * Word of the day category status read from the old database during an upgrade, before that
	 * database is replaced, and written back in onPostExecute.
	 */
	private ArrayList<LanguageItem2> wodCategories;
    private ArrayList<String> languageNamesToSetUp;
    private HashMap<String, String> translations;
    private boolean resumeFlag = true;
    StartupTask startupTask;
    private Currency currency;
    private final String gcmType = "GCM";
    private long launchTime;
    private float currencyPrice;
    private String currencySymbol = "$", currencyPriceText = "";
    private boolean hasCurrencyPrice = false;
    /**
     * oldTableMigrated marks the upgrade branch of doInBackground. onPostExecute repairs the base
     * and target ids only when it is set.
     */
    private boolean needsLanguageSetup = false, oldTableMigrated;
    private String installerPackage = null;
    /**
     * True when no main database path was stored yet. In doInBackground it keeps a first install
     * from flagging a new audio package, and in onPostExecute it resets the target language.
     */
    private boolean freshInstall = false;
    /**
     * True only when the main database exists and the version has not changed. In that case
     * doInBackground has already applied the pending base and target flags, so onPostExecute skips
     * them.
     */
    private boolean dbVersionCurrent = false;
    private ArrayList<String> pendingLanguages = new ArrayList<String>();
	private boolean isPurchaseChecked = false;
	private boolean isStartupDone = false;


    /**
     * Reads versionCode of the installed package. A NameNotFoundException is rethrown as a
     * RuntimeException, so onCreate does not handle a failure here.
     */
    private static int getVersionCode(Context activity) {
        try {
            return activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // unpacks the bundled language package database
    private void extractDatabase(Context context, File mainDBFile) {
        System.out.println("Extract DB called");
        // The voice folder sits under the extraction path, apart from the main database folder,
        // and is deleted together with the database before a new extract.
        File voiceFolder = new File(prefs.getString("extractionPath", ""), "voice");
        // On API 27 and above, the extracted database at <main path><dbName>/<dbName>.db is opened
        // through ExtractedDatabaseHelper and closed again before anything is deleted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ExtractedDatabaseHelper extractedDatabaseHelper = new ExtractedDatabaseHelper(getApplication(), prefs.getString("mainDBextractionPath", "") + prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/" + prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + ".db");
            extractedDatabaseHelper.getReadableDatabase().close();
        }
        // deleteFile returns true unless it throws. With an existing database this condition is
        // therefore normally true, and both items are removed before extraction. The else branch
        // is reached only when a delete throws.
        if (!mainDBFile.exists() ||
                (deleteFile(mainDBFile)
                        && deleteFile(voiceFolder))) {
            try {
                // The asset is the zip named after the stored dbName. On success, the metadata.xml
                // unpacked into the folder of that name under the main path is imported into the
                // database.
                if (extractAssetDb(prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + ".zip")) {
                    AppHelper.importPackageFromXml(prefs.getString("mainDBextractionPath", "") + prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + File.separator + "metadata.xml", context, prefs.getString("pkgId", "com.mediaagility.valleyoflanguages.turkish"), false);

                    // With the global package flag set, the visible languages are copied into the
                    // user database right after the import.
                    if (prefs.getBoolean("to_check_inapp_for_global_package", false)) {
                        refreshPurchasedLanguages();
                    }
                } else {
                    // Extraction failed, so partial output is removed and the activity reports the
                    // error and closes. This method runs on the StartupTask background thread, so
                    // the Toast and finish are posted to the UI thread.
                    deleteFile(mainDBFile);
                    deleteFile(voiceFolder);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                // Exceptions from extraction or import are only logged. The caller then goes on to
                // set up the database as if extraction had succeeded.
                System.out.println("exception at db extraction : " + e);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    /**
     * Applies the English variant picked in the dialog as the base language. For each entry whose
     * name matches, ignoring case, it stores the name, id and translation name, switches
     * LanguageDatabase's default language, records the name in LanguageSwitcher and marks it
     * active under its lowercase, space-free form (American English becomes americanenglish). If
     * no entry matches, nothing is written. Afterwards it runs runLanguageChangeTask when a
     * base-language change is pending, and continueStartup otherwise.
     */
    private void selectBaseLanguage(ArrayList<LanguageItem> languages, String languageName) {
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).name.equalsIgnoreCase(languageName)) {
                AppHelper.britishEnglish = languageName;
                prefsEditor.putString("base_language_name", languages.get(i).name);
                prefsEditor.putString("base_language_name", languages.get(i).name);
                prefsEditor.putInt("base_language_id", languages.get(i).id);
                prefsEditor.putString("base_language_translation_name", languages.get(i).translationName);
                prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED",
                        false).apply();
                prefsEditor.apply();
                System.out.println("change base lang : " + prefs.getString("base_language_translation_name", "") + " " + prefs.getInt("base_language_id", 0) + " " + prefs.getString("base_language_name", ""));
                LanguageDatabase.getInstance(SplashActivity.this);
                // The id is read back from prefs right after apply. apply updates the in-memory
                // preferences at once, so the value just written is returned here.
                LanguageDatabase.changeDefaultLanguage(prefs.getInt("base_language_id", 0), SplashActivity.this);
                LanguageDatabase.getInstance(SplashActivity.this);
                LanguageDatabase.loadDefaultLanguage(SplashActivity.this, "");

                LanguageSwitcher languageSwitcher = new LanguageSwitcher(SplashActivity.this);
                languageSwitcher.open(SplashActivity.this);
                LanguageDatabase.getInstance(SplashActivity.this);
                languageSwitcher.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("base_language_id", 0)));
                languageSwitcher.save(SplashActivity.this);
                downloadedLanguageNames.add(languages.get(i).name);
                DatabaseUtils.init(appContext);
                DatabaseUtils.setLanguageActive(languages.get(i).name.toLowerCase().replace(" ", ""));
            }
        }
        if (prefs.getBoolean("changeDefaultLanguageCalled", false)) {
            runLanguageChangeTask();
        } else {
            continueStartup();
        }
    }

    // enables the word of the day categories that are still present after an update
    private void updateWodCategories(ArrayList<CategoryStatus> wodStatuses, ArrayList<LanguageItem2> categories) {
        // Step one re-enables each stored status that is not selected and whose name matches a
        // current category code, ignoring case. The sets below are computed only if at least one
        // was re-enabled. Example: statuses A (off), B (on) and C, with categories A, B and D. A
        // is reset, the common set is {A, B}, B makes hasActiveCategory true, C counts as removed
        // and D as new.
        boolean categoryEnabled = false;
        for (int i = 0; i < wodStatuses.size(); i++) {
            for (int j = 0; j < categories.size(); j++) {
                if (wodStatuses.get(i).categoryName.equalsIgnoreCase(categories.get(j).code) && !wodStatuses.get(i).selected) {
                    LanguageDatabase.getInstance(this);
                    LanguageDatabase.resetWodStatus(wodStatuses.get(i).categoryName);
                    categoryEnabled = true;
                }
            }
        }
        if (categoryEnabled) {
            ArrayList<String> commonNames = new ArrayList<String>();
            ArrayList<String> statusNames = new ArrayList<String>();
            ArrayList<String> newCategoryNames = new ArrayList<String>();
            ArrayList<String> removedNames = new ArrayList<String>();
            for (int i = 0; i < wodStatuses.size(); i++) {
                statusNames.add(wodStatuses.get(i).categoryName);
                removedNames.add(wodStatuses.get(i).categoryName);
            }
            for (int i = 0; i < categories.size(); i++) {
                newCategoryNames.add(categories.get(i).code);
                commonNames.add(categories.get(i).code);
            }
            // retainAll compares with equals, so only names that match exactly, including case,
            // count as common here, unlike the equalsIgnoreCase checks around it.
            commonNames.retainAll(statusNames);
            boolean hasActiveCategory = false;
            for (int i = 0; i < commonNames.size(); i++) {
                for (int j = 0; j < wodStatuses.size(); j++) {
                    if (commonNames.get(i).equalsIgnoreCase(wodStatuses.get(j).categoryName) && wodStatuses.get(j).selected) {
                        hasActiveCategory = true;
                    }
                }
            }
            // removedNames holds the status names that are no longer among the categories. If the
            // saved word of the day category is one of them, the saved name is cleared.
            removedNames.removeAll(commonNames);
            System.out.println("wod list " + removedNames.size());
            for (int i = 0; i < removedNames.size(); i++) {
                String wodCategoryName = prefs.getString("wordOfTheDayCategoryName", "");
                System.out.println("wod list " + removedNames.get(i) + " " + wodCategoryName);
                if (wodCategoryName != null && !wodCategoryName.equalsIgnoreCase("") && wodCategoryName.equalsIgnoreCase(removedNames.get(i))) {
                    prefsEditor.putString("wordOfTheDayCategoryName", "");
                    prefsEditor.apply();
                }
            }
            // newCategoryNames holds the codes that have no stored status. They are enabled only
            // when some surviving category was already selected; in the example, D is reset
            // because B is selected.
            newCategoryNames.removeAll(commonNames);
            if (hasActiveCategory && newCategoryNames.size() > 0) {
                for (int i = 0; i < newCategoryNames.size(); i++) {
                    for (int j = 0; j < categories.size(); j++) {
                        if (newCategoryNames.get(i).equalsIgnoreCase(categories.get(j).code)) {
                            LanguageDatabase.getInstance(this);
                            LanguageDatabase.resetWodStatus(newCategoryNames.get(i));
                        }
                    }
                }
            }
        }
        // Runs in every case, whether or not any status changed above.
        DatabaseUtils.init(this);
        DatabaseUtils.refreshWodCategories();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then tries to close both streams on every
     * path, so callers hand over ownership of both. An exception during read or write is caught
     * here and does not reach the caller. Only a failing close is thrown, which
     * prepareDatabaseFile and copyAssetFile then report as false.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        try {
        	while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
        	os.close();
			is.close();  
		} catch (Exception e) {
			 os.close();
			 is.close();
		}finally{
			os.close();
			 is.close();
		}                
    }
    
    /**
     * Returns true whenever no exception is thrown: when the file was absent, when it was deleted,
     * and when File.delete returned false. Only an exception gives false, and extractDatabase's
     * branch choice depends on that result.
     */
    private static boolean deleteFile(File file){
		try {
			if(file.exists()){
				file.delete();
			}
			return true;
		} catch (Exception e) {
			System.out.println("exception at db extraction : "+ e);
		}
		
		return false;
	}
    /**
     * Unpacks a zip from the app's assets into the main database path. The output name is the text
     * before the first dot, so "pkg.zip" gives <main path>pkg, and an existing entry at that path
     * is deleted first. Returns false only when an IOException is thrown, for example for a
     * missing asset.
     */
    private boolean extractAssetDb(String filename){
        AssetManager assetManager = getAssets();
        InputStream in = null;
        try {
            in = assetManager.open(filename);
            File outFile = new File(prefs.getString("mainDBextractionPath", "") + filename.split("\\.")[0]);
            if(outFile.exists()){
                outFile.delete();
            }
            ZipExtractor zipExtractor = new ZipExtractor(in, prefs.getString("mainDBextractionPath", ""), filename);
            zipExtractor.extract();
           return true;
        } catch(IOException e) {
            e.printStackTrace();
            System.out.println("exception at db extraction : "+ e);
        }
               return false;	
}

    /**
     * Applies the English variant picked in the dialog as the target language, mirroring
     * selectBaseLanguage for the target keys. When no video target id is stored (0), the choice
     * also becomes default_language_id. When one is stored, a LanguageChangeJob is scheduled from
     * that language's last launch date. It always ends with continueStartup, even if no name
     * matched.
     */
    private void selectTargetLanguage(ArrayList<LanguageItem> languages, String languageName) {
        for (int i = 0; i < languages.size(); i++) {
            System.out.println(" change base lang : " + languages.get(i).name + " " + languageName);
            if (languages.get(i).name.equalsIgnoreCase(languageName)) {
                if (prefs.getInt("vedio_watch_target_language_id", 0) == 0) {
                    AppHelper.britishEnglish = languageName;
                    prefsEditor.putInt("default_language_id", languages.get(i).id);
                }
                prefsEditor.putString("target_language_name", languages.get(i).name);
                prefsEditor.putInt("target_language_id", languages.get(i).id);
                prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
                prefsEditor.apply();
                System.out.println("change base lang : " + prefs.getString("target_language_name", "") + " "
                        + prefs.getInt("target_language_id", 0) + " " + i);
                LanguageDatabase.getInstance(SplashActivity.this);
                LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id", 0), SplashActivity.this);
                LanguageDataListener targetListener = new LanguageDataListener(SplashActivity.this);
                targetListener.open(SplashActivity.this);
                LanguageDatabase.getInstance(SplashActivity.this);
                targetListener.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id", 0)));
                targetListener.save(SplashActivity.this);
                if (prefs.getInt("vedio_watch_target_language_id", 0) != 0) {
                    DatabaseUtils.init(appContext);
                    LanguageDatabase.getInstance(appContext);
                    // getLastLaunchDate must return text that parses as a long count of
                    // milliseconds; otherwise Long.parseLong throws NumberFormatException.
                    long dateLastLaunch = Long.parseLong(DatabaseUtils.getLastLaunchDate(LanguageDatabase.getLanguageNameById(prefs.getInt("vedio_watch_target_language_id", 0))));
                    System.out.println("dateLastLaunch= " + dateLastLaunch);
                    // two days after the last launch the job runs in two minutes
                    if (System.currentTimeMillis() >= dateLastLaunch + 172800000L) {
                        System.out.println("job service 2 min");
                        new LanguageChangeJob(120000L, appContext);
                    } else {
                        LanguageDatabase.getInstance(appContext);
                        String videoLanguageName = LanguageDatabase.getLanguageName(prefs.getInt("vedio_watch_target_language_id", 0));
                        // A video target stored as plain English is replaced by the newly chosen
                        // target id.
                        if (videoLanguageName != null && videoLanguageName.equalsIgnoreCase("english")) {
                            prefsEditor.putInt("vedio_watch_target_language_id",
                                    prefs.getInt("target_language_id", 0)).apply();
                            LanguageDatabase.getInstance(appContext);
                            System.out.println("chnage english to choose lang"
                                    + LanguageDatabase.getLanguageName(prefs.getInt("vedio_watch_target_language_id", 0)));
                        }
                        // This is the remaining delay to the two-day mark. If the last launch was
                        // one day ago, elapsed is 86,400,000 ms and remaining is 172,800,000 -
                        // 86,400,000 = 86,400,000 ms, so the job runs one day later.
                        long currentTimeMillis = System.currentTimeMillis();
                        long elapsed = currentTimeMillis - dateLastLaunch;
                        long remaining = 172800000L - elapsed;
                        System.out.println("job serviced1 - " + currentTimeMillis + "d2 - " + dateLastLaunch + " = " + elapsed
                                + "left time" + remaining);
                        new LanguageChangeJob(remaining, appContext);
                    }
                    // Records that a target-change job has been scheduled.
                    prefsEditor.putBoolean("job_schedule_change_target_lang", true).apply();
                }
                downloadedLanguageNames.add(languages.get(i).name);
                DatabaseUtils.init(appContext);
                DatabaseUtils.setLanguageActive(languages.get(i).name.toLowerCase().replace(" ", ""));
            }
        }
        continueStartup();
    }

    /**
     * Makes sure the named database exists under the main path. If it is absent, it is copied from
     * the asset of the same name. If it is present and the app was upgraded, its schema is
     * extended in place. Returns false only when opening or copying throws an IOException.
     */
    private boolean prepareDatabaseFile(String fileName){
        try {
            File mainDBFile = new File(prefs.getString("mainDBextractionPath", "") + fileName);
            if(!mainDBFile.exists()) {
                copyStream(this.getResources().getAssets().open(fileName),
                        new FileOutputStream(prefs.getString("mainDBextractionPath", "") + fileName));
            } else if(oldVersionCode < newVersionCode && mainDBFile.exists()) {
                // Each addColumn is wrapped on its own, so a column left from an earlier upgrade
                // does not stop the remaining steps.
                DatabaseUtils.init(this);
                DatabaseUtils.addTable("add_db_words");
                DatabaseUtils.addTable("edit_db_words");
                try{
                    DatabaseUtils.addColumn("installed_audio_package", "isUpdated", "boolean");
                } catch (Exception e) {
                    System.out.println("Column already exists in table");
                    e.printStackTrace();
                }
                try{
                    DatabaseUtils.addColumn("key_tag", "is_sync", "INTEGER");
                } catch (Exception e) {
                    System.out.println("Column already exists in table");
                    e.printStackTrace();
                }
                try {
                    DatabaseUtils.migrateSchema();
                }catch (Exception e){e.printStackTrace();}

                //cross_promotion table
                DatabaseUtils.addTable("cross_promotion");
                // CREATE TABLE if not exists makes this a no-op when the table is already there,
                // and any failure is ignored so the upgrade goes on.
                try {
                    DatabaseUtils.database.execSQL("CREATE TABLE if not exists [cross_promotion] (   [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,   [appName] varchar(255),   [imageUrl] VARCHAR(255),   [storeUrl] VARCHAR(255),   [description] VARCHAR(255),   [featuredApp] INTEGER,   [downloads] VARCHAR(255),   [ratings] VARCHAR(255),   [productLine] VARCHAR(255),   [status] INTEGER);");
                } catch (Exception e) {
                }


                //contribution table
                DatabaseUtils.addTable("contribution");
                try {
                    DatabaseUtils.database.execSQL("CREATE TABLE if not exists [contribution] (  [c_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,   [title] varchar(255),   [imagePath] VARCHAR(255),   [audioPath] VARCHAR(255),   [post_details] VARCHAR(255),   [c_date] VARCHAR(255),   [product_line] VARCHAR(255),   [cat_name] VARCHAR(255),   [status] INTEGER);");
                } catch (Exception e) {
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

	/**
	 * Copies one asset into the extraction path under the same name. FileOutputStream truncates an
	 * existing file, so the copy replaces it. Returns false only when opening the asset or the
	 * output throws.
	 */
	private boolean copyAssetFile(String fileName){
		try {
			InputStream is = this.getResources().getAssets().open(fileName);
			OutputStream os = new FileOutputStream(prefs.getString("extractionPath", "") + fileName);
			copyStream(is, os);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	} 

    /**
     * Switches default_language_id to the id of "AMERICAN ENGLISH" and records that language's
     * name in the LanguageDataListener store. showEnglishVariantDialog calls this when the stored
     * default is plain English.
     */
    private void setAmericanEnglishDefault() {

        LanguageDatabase.getInstance(appContext);
        prefsEditor.putInt("default_language_id",LanguageDatabase.getLanguageId("AMERICAN ENGLISH"))
                .apply();
        LanguageDatabase.getInstance(appContext);
        System.out.println("chnage english to american english1" + LanguageDatabase.getLanguageName(prefs.getInt("default_language_id", 0)));
        LanguageDataListener baseReferenceListener = new LanguageDataListener(this);
        baseReferenceListener.open(this);
        LanguageDatabase.getInstance(this);
        baseReferenceListener.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("default_language_id", 0)));
        baseReferenceListener.save(this);

    }

    /**
     * Gate before the home screen, called from several places. It goes on only after the startup
     * task has finished (isLanguageReady) and the activity has resumed, or isReady is set. With no
     * base-language change pending, it moves to the consent step at once. With a change pending
     * and messages not yet saved, it waits when online, because runLanguageChangeTask's
     * onPostExecute calls back here once the messages are saved. Offline, it shows a dialog that
     * closes the app. The isLanguageCheckPending branch follows the same rules.
     */
    private void continueStartup(){
        System.out.println("CallHomeActivity:- called");
        prefs = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                MODE_PRIVATE);
        if((resumed || isReady) && isLanguageReady){
            if(!prefs.getBoolean("changeDefaultLanguageCalled", false)) {
                messagesSaved =false;
                showConsentDialog();
            } else if(!messagesSaved){
                System.out.println("CallHomeActivityPart:- not called 1");
                if(AppHelper.isNetworkConnected(this)) {
                        return;
                } else {
                    // Offline with a pending change, the user can only close the app.
                    // NO_ENGLISH_LANGUAGE_SELECTED stays true in preferences, so a later launch
                    // routes through showEnglishVariantDialog once the messages are saved.
                    AlertDialog.Builder addNewLangAlertDialog = new AlertDialog.Builder(this);
                    addNewLangAlertDialog.setMessage("Requires internet connectivity. Please try again later.");
                    addNewLangAlertDialog.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    prefsEditor = prefs.edit();
                                    prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();
                                    prefsEditor.putBoolean("isExit", true);
                                    prefsEditor.commit();
                                    finish();
                                }
                            });
                    addNewLangAlertDialog.show();
                }
            } else {
                messagesSaved =false;
                showConsentDialog();
            }
        } else if(isLanguageCheckPending && isReady && isLanguageReady){
            if(prefs.getBoolean("changeDefaultLanguageCalled",false)){
                    if(!messagesSaved){
                        System.out.println("CallHomeActivityPart:- not called 2");
                        return;
                    }
                }
            messagesSaved = false;
            showConsentDialog();
        }
    }

    /**
     * Asks for ad personalisation consent once, and only when ConsentInformation reports the user
     * in the EEA or of unknown location and IS_CONSENT_ASKED is not yet set. Both buttons store
     * the choice as is_ad_non_personalized, set IS_CONSENT_ASKED so the dialog is not shown again,
     * and open the home screen. In every other case the home screen opens directly.
     */
    private void showConsentDialog(){
        System.out.println("CallHomeActivityPart:- called");
        prefs = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && !prefs.getBoolean("IS_CONSENT_ASKED",false)) {
            final Dialog consentDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
            consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            consentDialog.setContentView(R.layout.dialog_eea_consent);
            // The dialog cannot be cancelled, so pressing one of its buttons is the only way past
            // this step.
            consentDialog.setCancelable(false);
            Button btnConsentYes = (Button) consentDialog.findViewById(R.id.btn_consent_yes);
            Button btnConsentNo = (Button) consentDialog.findViewById(R.id.btn_consent_no);
            final TextView privacyTextView = (TextView)consentDialog.findViewById(R.id.tv_privacy_text);
            btnConsentYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefsEditor.putBoolean("is_ad_non_personalized", false)
                            .putBoolean("IS_CONSENT_ASKED",true).apply();
                    AppHelper.showTypefaceToastWithDuration(SplashActivity.this,getString(R.string.consent_goto_setting_text), Toast.LENGTH_LONG );
                    consentDialog.dismiss();
                    launchHomeScreen();
                }
            });
            btnConsentNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefsEditor.putBoolean("is_ad_non_personalized", true)
                            .putBoolean("IS_CONSENT_ASKED",true).apply();
                    AppHelper.showTypefaceToastWithDuration(SplashActivity.this,getString(R.string.consent_goto_setting_text),Toast.LENGTH_LONG );
                    consentDialog.dismiss();
                    launchHomeScreen();

                }
            });
            privacyTextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The privacy page opens in a Custom Tab only when the device has a network
                    // connection. Otherwise a short toast is shown and the dialog stays open.
                    if(AppHelper.isNetworkConnected(getApplicationContext()))
                    {
                        CustomTabsIntent.Builder advCustTabs = new CustomTabsIntent.Builder();
                        //for setting toolbar colors
                        advCustTabs.setToolbarColor(ContextCompat.getColor(SplashActivity.this, R.color.bg_action_bar)).setSecondaryToolbarColor(ContextCompat.getColor(SplashActivity.this, R.color.title_color)).enableUrlBarHiding();
                        advCustTabs.build().launchUrl(SplashActivity.this, Uri.parse("http://www.app-vendor.example/privacy.php"));
                        return;
                    }
                    Toast.makeText(getApplicationContext(),"Something is not right. Please try again later.",Toast.LENGTH_SHORT).show();
                }
            });
            consentDialog.show();
        } else {
            launchHomeScreen();
        }
    }


	/**
	 * Chooses the home activity from the width in dp that onCreate stored. A width of 600 or more
	 * opens SingleTabActivity and a smaller one opens HomePhoneActivity; for example, 1080 px at
	 * 480 dpi is stored as 360 and opens the phone layout. Extras from a word of the day or push
	 * notification are copied from the current intent, which onNewIntent keeps up to date. The
	 * splash activity itself is not finished here.
	 */
	private void launchHomeScreen() {
		Intent goTo = null;
		if(prefs.getInt("screenWidth", 0) >= 600) {
			goTo = new Intent(appContext, SingleTabActivity.class);
        }
		else{
			 goTo = new Intent(appContext, HomePhoneActivity.class);
		}

		// for wod notification...
		if(getIntent().getBooleanExtra("fromWod", false)){
			goTo.putExtra("fromWod", true);
			goTo.putExtra("wordName", getIntent().getStringExtra("wordName"));
			goTo.putExtra("wordCategoryName", getIntent().getStringExtra("wordCategoryName"));
			goTo.putExtra("wordId", getIntent().getIntExtra("wordId", 0));
		}

		// for gcm notification....
		if(getIntent().getBooleanExtra("fromGcm", false)){
			goTo.putExtra("fromGcm", true);
			goTo.putExtra("gcm_entity_id", getIntent().getIntExtra("gcm_entity_id", 0));
		}

        startActivity(goTo);
	}

    /**
     * Copies the languages that LanguageDatabase reports as visible into the user database. It
     * runs after extraction and on resume when a global or full target purchase flag is set.
     */
    private void refreshPurchasedLanguages(){
        LanguageDatabase.getInstance(appContext);
        ArrayList<LanguageItem> languageList = LanguageDatabase.getVisibleLanguages(appContext);
        DatabaseUtils.init(appContext);
        DatabaseUtils.saveLanguages(languageList);
    }

	/**
	 * Uses the same two-day schedule as selectTargetLanguage, here after an upgrade. Past the
	 * two-day mark, the LanguageChangeJob runs in 2 minutes (120,000 ms); otherwise it runs after
	 * the remaining time. A video target stored as plain English becomes the AMERICAN ENGLISH id,
	 * and the video target is registered with LanguageDataListener unless the target name is
	 * English.
	 */
	private void refreshVideoLanguageSchedule(){
        DatabaseUtils.init(appContext);
        LanguageDatabase.getInstance(appContext);
        long dateLastLaunch = Long.parseLong(DatabaseUtils.getLastLaunchDate(LanguageDatabase.getLanguageNameById(prefs.getInt("vedio_watch_target_language_id", 0))));
        System.out.println("dateLastLaunch= " + dateLastLaunch);
        // two days after the last launch the job runs in two minutes
        if (System.currentTimeMillis() >= dateLastLaunch + 172800000L) {
            System.out.println("job service 2 min");
            new LanguageChangeJob(120000L, appContext);
        } else {
            LanguageDatabase.getInstance(appContext);
            String videoLanguageName = LanguageDatabase.getLanguageName(prefs.getInt("vedio_watch_target_language_id", 0));
            if (videoLanguageName != null && videoLanguageName.equalsIgnoreCase("english")) {
                LanguageDatabase.getInstance(appContext);
                prefsEditor.putInt("vedio_watch_target_language_id", LanguageDatabase.getLanguageId("AMERICAN ENGLISH")).apply();
                LanguageDatabase.getInstance(appContext);
                System.out.println("chnage english to american english2"
                        + LanguageDatabase.getLanguageName(prefs.getInt("vedio_watch_target_language_id", 0)));
            }
            if (!prefs.getString("target_language_name", "").equalsIgnoreCase("english")) {
                LanguageDataListener targetListener = new LanguageDataListener(this);
                targetListener.open(this);
                LanguageDatabase.getInstance(this);
                targetListener.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("vedio_watch_target_language_id", 0)));
                targetListener.save(this);
            }
            long currentTimeMillis = System.currentTimeMillis();
            long elapsed = currentTimeMillis - dateLastLaunch;
            long remaining = 172800000L - elapsed;
            System.out.println("job serviced1 - " + currentTimeMillis + "d2 - " + dateLastLaunch + " = " + elapsed + "left time"
                    + remaining);
            new LanguageChangeJob(remaining, appContext);
        }
        // Set in both branches.
        prefsEditor.putBoolean("job_schedule_change_target_lang", true).apply();
	}

    /**
     * initSettings and initUserData each open DatabaseUtils and run migrateSchema. StartupTask
     * calls them one after the other, after setupDatabase.
     */
    public final void initSettings() {
        DatabaseUtils.init(this);
        DatabaseUtils.migrateSchema();
    }

    public final void initUserData() {
        DatabaseUtils.init(this);
        DatabaseUtils.migrateSchema();
    }

    /**
     * Runs DatabaseUtils.setupWordData and is called last, after the schema steps.
     */
    public final void initWordData() {
        DatabaseUtils.init(this);
        DatabaseUtils.setupWordData();
    }

    /**
     * Does the slow launch work off the UI thread. doInBackground prepares the databases, handles
     * the version change and queues audio; onPostExecute then repairs languages and routes on the
     * UI thread. The task reads and writes the activity's fields directly, so the version codes,
     * prefs and appContext set in onCreate must exist before execute is called.
     */
    final class StartupTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
            // Any exception in the steps below is logged and the method still returns, so
            // onPostExecute always runs.
            try {
                System.out.println("Async do in background called");
                // prepare user database
                prepareDatabaseFile("userDB.db");
                // store currency information for in app billing
                try {
					// An empty or null currencyPriceText means no price, so 1 and "$" are stored.
					// A positive parsed price keeps its value with the default locale's currency
					// symbol, while zero or a negative price becomes 1 and "$". Text that is not a
					// number throws NumberFormatException, which is logged, and nothing is stored.
					if (currencyPriceText != null && !currencyPriceText.isEmpty()) {
						hasCurrencyPrice = true;
						currencyPrice = Float.parseFloat(currencyPriceText);
					} else {
						hasCurrencyPrice = false;
					}
					if (hasCurrencyPrice) {
						if (currencyPrice <= 0) {
							currencyPrice = 1;
							currencySymbol = "$";
						} else {
							currency = Currency.getInstance(Locale.getDefault());
							currencySymbol = currency.getSymbol();
						}
						prefsEditor = prefs.edit();
						prefsEditor.putFloat("currencyPrice", currencyPrice);
						prefsEditor.putString("currencySymbol", currencySymbol);
						prefsEditor.commit();
					} else {
						currencyPrice = 1;
						currencySymbol = "$";
						prefsEditor = prefs.edit();
						prefsEditor.putFloat("currencyPrice", currencyPrice);
						prefsEditor.putString("currencySymbol", currencySymbol);
						prefsEditor.commit();
					}
				}
                catch (NumberFormatException e){
                    e.printStackTrace();
                }
                // update or install packages according to the release
                File mainDBFile = new File(prefs.getString("mainDBextractionPath", ""), prefs.getString("dbName", "pkg_iLP_ldprodlangpkg"));
                System.out.println("Current Version:- " + oldVersionCode);
                System.out.println("New Version :- " + newVersionCode);
                // Storing appVersion here makes the next launch compare as unchanged. The help
                // pages are recopied from assets on every version change, including a first
                // install.
                if (oldVersionCode < newVersionCode) {
                    copyAssetFile("disclaimer.html");
                    copyAssetFile("faq.html");
                    copyAssetFile("policy.html");
                    copyAssetFile("terms.html");
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("appVersion", newVersionCode);
                    prefsEditor.commit();
                }
                // Missing database: the bundled package is extracted, the schema is built, and
                // first_time_installed is set to true.
                if (!mainDBFile.exists()) {
                    try {
                        extractDatabase(getApplicationContext(), mainDBFile);
                        // setting up package in database
                        DatabaseUtils.init(SplashActivity.this);
                        DatabaseUtils.setupDatabase();
                        initSettings();
                        initUserData();
                        initWordData();
                        prefsEditor.putBoolean("first_time_installed", true).apply();
                        prefsEditor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", false)
                                .apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (oldVersionCode >= newVersionCode) {
                    dbVersionCurrent = true;
                    if(prefs.getBoolean("calling for base language", false)) {
                        // change default language to last used
                        LanguageDatabase.getInstance(appContext);
                        LanguageDatabase.loadDefaultLanguage(SplashActivity.this, null);
                        LanguageDatabase.getInstance(getApplicationContext());
                        String languageName = LanguageDatabase.getLanguageNameById(AppHelper.languageId);
                        DatabaseUtils.init(appContext);
                        DatabaseUtils.insertBaseLanguage(languageName, appContext);
                        //add language to database
                        BaseLanguageDbHelper baseReferenceListener = new BaseLanguageDbHelper(SplashActivity.this);
                        baseReferenceListener.open(SplashActivity.this);
                        LanguageDatabase.getInstance(SplashActivity.this);
                        baseReferenceListener.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("base_language_id", 0)));
                        baseReferenceListener.save(SplashActivity.this);
                    }

                    if (prefs.getBoolean("calling_for_target_language", false)) {
                        LanguageDatabase.getInstance(appContext);
                        LanguageDatabase.loadTargetLanguage(SplashActivity.this, null);
                        LanguageDatabase.getInstance(getApplicationContext());
                        String languageName = LanguageDatabase.getLanguageNameById(AppHelper.pageIndex);
                        DatabaseUtils.init(appContext);
                        DatabaseUtils.insertTargetLanguage(languageName, appContext);
                        //add language to database
                        LanguageDataListener baseReferenceListener = new LanguageDataListener(SplashActivity.this);
                        baseReferenceListener.open(SplashActivity.this);
                        LanguageDatabase.getInstance(SplashActivity.this);
                        baseReferenceListener.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id", 0)));
                        baseReferenceListener.save(SplashActivity.this);
                    }

                } else {
                    // Upgrade with an existing database: the current languages and word of the day
                    // status are read from the old database first, because extractDatabase deletes
                    // it.
                    oldTableMigrated = true;
                    try {
                        LanguageDatabase.getInstance(SplashActivity.this);
                        String oldTable = null;
                        LanguageDatabase.getInstance(SplashActivity.this);
                        // When a key_type table exists, its name is passed to the two loaders
                        // below; otherwise they get null.
                        boolean oldTableExists = LanguageDatabase.tableExists("key_type");
                        System.out.println("oldTableExists:- " + oldTableExists);
                        if (oldTableExists) {
                            oldTable = "key_type";
                        }
                        System.out.println("base lang name: " + prefs.getString("base_language_name", "") + " id :  " + AppHelper.languageId);
                        LanguageDatabase.getInstance(SplashActivity.this);
                        if (LanguageDatabase.isSuperCategoryType()) {
                            LanguageDatabase.getInstance(SplashActivity.this);
                            wodCategories = LanguageDatabase.getCategoryStatusList(prefs.getString("base_language_name", ""));
                        }
                        LanguageDatabase.getInstance(SplashActivity.this);
                        LanguageDatabase.loadDefaultLanguage(SplashActivity.this, oldTable);
                        LanguageDatabase.getInstance(SplashActivity.this);
                        LanguageDatabase.loadTargetLanguage(SplashActivity.this, oldTable);

                        // remember the languages in use before the update
                        prefsEditor = prefs.edit();
                        // Stored so that onPostExecute can check these ids against the new
                        // database.
                        prefsEditor.putInt("sp_base_language_id_on_update", AppHelper.languageId);
                        prefsEditor.putInt("sp_target_language_id_on_update", AppHelper.pageIndex);
                        prefsEditor.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The old files are replaced by a fresh extract and the database is rebuilt.
                    // NO_ENGLISH_LANGUAGE_SELECTED is set so that onPostExecute shows the English
                    // variant prompt, and first_time_installed is false because this is an update.
                    try {
                        extractDatabase(getApplicationContext(), mainDBFile);
                        DatabaseUtils.init(SplashActivity.this);
                        DatabaseUtils.setupDatabase();
                        initSettings();
                        initUserData();
                        needsLanguageSetup = true;
                        prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();
                        initWordData();
                        prefsEditor.putBoolean("first_time_installed", false).apply();
                        prefsEditor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", true)
                                .apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // downloadedLanguageNames is replaced on every launch, before any language is
                // added.
                downloadedLanguageNames = new ArrayList<String>();
                prefsEditor = prefs.edit();
                // An upgrade of an existing install flags a new audio package. Once stored, the
                // flag is read again on each launch below.
                if (!freshInstall && oldVersionCode < newVersionCode) {
                    prefsEditor.putBoolean("toChangeAudioPackage", true);
                    prefsEditor.apply();
                }
                // With the flag set, downloads are queued only when online. Without it, they are
                // queued when the launch time is at least 30 days (2,592,000,000 ms) after the
                // last audio version date. A stored date of 0 means there is none, and nothing is
                // queued.
                if (prefs.getBoolean("toChangeAudioPackage", false)) {
                    if(AppHelper.isNetworkConnected(getApplicationContext())) {
                        queueAudioDownloads();
                    }
                } else {
                    if (prefs.getLong("sp_date_last_lauch_audio_version", 0) != 0) {
                        long dateLastLaunch = prefs.getLong("sp_date_last_lauch_audio_version", 0);
                        System.out.println("Launch Date :- " + dateLastLaunch + " : " + new SimpleDateFormat("yyyy-MM-dd").format(dateLastLaunch));
                        // 30 days after the last audio version check
                        if (launchTime >= dateLastLaunch + 2592000000L) {
                            queueAudioDownloads();
                            System.out.println("Dialog:- 7 day after call");
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
		}

        /**
         * Builds the list of languages whose audio to fetch and starts one AudioDownloadTask for
         * each while the device stays online. The list holds the base language (skipped when it is
         * plain English), the target name, and every other active language that LanguageSwitcher
         * already holds, except the base id. Entries named plain English are dropped from the
         * scan. If that English entry was in the switcher and the target is not English, AMERICAN
         * ENGLISH is added to the switcher instead.
         */
        private void queueAudioDownloads(){
            languageNamesToSetUp = new ArrayList<String>();
            ArrayList<String> languageNamesToTranslate = new ArrayList<String>();
            String baseLanguage = prefs.getString("base_language_name", "");
            System.out.println("change base lang use :" + baseLanguage);
            // The second lookup gives British English only when the key is absent; a stored empty
            // string stays empty.
            if(baseLanguage == null || baseLanguage.equalsIgnoreCase("")){
                baseLanguage = prefs.getString("base_language_name", "British English");
            }
            if (!baseLanguage.equalsIgnoreCase("english")) {
                languageNamesToSetUp.add(baseLanguage);
            }
            String TARGET_KEY = "target_language_name";
            languageNamesToSetUp.add(prefs.getString(TARGET_KEY, ""));
            ArrayList<LanguageItem> l2Languages;
            LanguageDatabase.getInstance(appContext);
            l2Languages = LanguageDatabase.getActiveLanguagesWithTranslation(appContext, AppHelper.selectedLanguage);
            System.out.println("list size = " + l2Languages.size());
            LanguageSwitcher switcher = new LanguageSwitcher(appContext);
            switcher.open(appContext);
            for (int i = 0; i < l2Languages.size(); i++) {
                if (l2Languages.get(i).name.equalsIgnoreCase("english")) {
                    LanguageDatabase.getInstance(appContext);
                    if (switcher.containsLanguage(LanguageDatabase.getLanguageName(l2Languages.get(i).id)) && !prefs.getString("target_language_name", "").equalsIgnoreCase("english")) {

                        LanguageSwitcher baseReferenceListener = new LanguageSwitcher(SplashActivity.this);
                        baseReferenceListener.open(SplashActivity.this);
                        LanguageDatabase.getInstance(SplashActivity.this);
                        LanguageDatabase.getInstance(appContext);
                        baseReferenceListener.addLanguage(LanguageDatabase.getLanguageName(LanguageDatabase.getLanguageId("AMERICAN ENGLISH")));
                        baseReferenceListener.save(SplashActivity.this);

                    }
                    // remove(i--) keeps the index on the element that moved into slot i, so no
                    // entry is skipped.
                    l2Languages.remove(i--);
                } else {
                    LanguageDatabase.getInstance(appContext);
                    if(switcher.containsLanguage(LanguageDatabase.getLanguageName(l2Languages.get(i).id)) && l2Languages.get(i).id!=prefs.getInt("base_language_id", 0)) {
                        LanguageDatabase.getInstance(appContext);
                        languageNamesToSetUp.add(LanguageDatabase.getLanguageName(l2Languages.get(i).id));
                    }
                }

            }

            // The package list is stored in the user database only once; ADD_UPDATED_AUDIO_LIST_DB
            // keeps later runs from adding it again.
            if (!prefs.getBoolean("ADD_UPDATED_AUDIO_LIST_DB", false)) {
                DatabaseUtils.init(appContext);
                DatabaseUtils.addAudioPackages(languageNamesToSetUp);
                prefsEditor.putBoolean("ADD_UPDATED_AUDIO_LIST_DB", true).apply();
            }
            downloadedLanguageNames = new ArrayList<String>();
            if (languageNamesToSetUp != null && languageNamesToSetUp.size() > 0) {
                for (int lang = 0; lang < languageNamesToSetUp.size(); lang++) {
                    // Connectivity is checked for each language, so a connection lost midway only
                    // skips the remaining tasks.
                    if (AppHelper.isNetworkConnected(SplashActivity.this)) {
                        System.out.println("audio download lang name :- " + languageNamesToSetUp.get(lang).toLowerCase(Locale.ENGLISH));
                        AudioDownloadTask audioDownloadTask = new AudioDownloadTask(
                                SplashActivity.this, languageNamesToSetUp.get(lang).toLowerCase(Locale.ENGLISH));
                        audioDownloadTask.execute();
                    }
                }
            }
            // downloadedLanguageNames was replaced with an empty list just above, so this count
            // covers only names added to it since then.
            if (downloadedLanguageNames.size() == 0) {
                prefsEditor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", false)
                        .apply();
            } else {
                System.out.println("size of langNameListToDownload :- " + downloadedLanguageNames.size());
            }

        }


        /**
         * Runs on the UI thread after doInBackground. On a version change it migrates the schema
         * and, for an upgrade of an existing database, also repairs languages and word of the day
         * data. It then applies pending language flags, takes the target from the package
         * database, sets isLanguageReady and picks the next step: the message task, the English
         * prompt or continueStartup. A pending file download found on disk is resumed last.
         */
        @Override
        protected void onPostExecute(Void result) {
            initialized = true;
            if (oldVersionCode < newVersionCode) {
                if (oldTableMigrated) {
                    // These are the ids saved before re-extraction, defaulting to 1 for base and 2
                    // for target. A base id missing from the new database becomes 1. A missing
                    // target becomes 3 when the base is 2 and 2 otherwise, so the two ids differ.
                    int lId1 = prefs.getInt("sp_base_language_id_on_update", 1);
                    int lId2 = prefs.getInt("sp_target_language_id_on_update", 2);
                    LanguageDatabase.getInstance(SplashActivity.this);
                    if (!LanguageDatabase.hasLanguage(lId1)) {
                        System.out.println("Default language (id:" + prefs.getInt("sp_base_language_id_on_update", 1) + ") not exists after update & setting default to english");
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("sp_base_language_id_on_update", 1).apply();
                        lId1 = 1;
                    }

                    LanguageDatabase.getInstance(SplashActivity.this);
                    if (!LanguageDatabase.hasLanguage(lId2)) {
                        prefsEditor = prefs.edit();
                        if (lId1 == 2) {
                            prefsEditor.putInt("sp_target_language_id_on_update", 3).apply();
                            lId2 = 3;
                        } else {
                            prefsEditor.putInt("sp_target_language_id_on_update", 2).apply();
                            lId2 = 2;
                        }
                    }
                    LanguageDatabase.getInstance(SplashActivity.this);
                    boolean l1RelaceFlag = false;
                    // Second check, with languageExists. If the base is still missing, it becomes
                    // 2 when the target is 1 and 1 otherwise, so base 5 with target 1 becomes 2.
                    // Only a replaced base is reloaded and written to the user database and to
                    // BaseLanguageDbHelper.
                    if (!LanguageDatabase.languageExists(lId1)) {
                        if (lId2 == 1) {
                            lId1 = 2;
                        } else {
                            lId1 = 1;
                        }
                        l1RelaceFlag = true;
                    }

                    LanguageDatabase.getInstance(SplashActivity.this);
                    LanguageDatabase.changeDefaultLanguage(lId1, SplashActivity.this);
                    if (l1RelaceFlag) {
                        LanguageDatabase.getInstance(appContext);
                        LanguageDatabase.loadDefaultLanguage(SplashActivity.this, null);
                        LanguageDatabase.getInstance(getApplicationContext());
                        String languageName = LanguageDatabase.getLanguageNameById(lId1);
                        DatabaseUtils.init(appContext);
                        DatabaseUtils.insertTargetLanguage(languageName, appContext);
                        DatabaseUtils.init(appContext);
                        DatabaseUtils.insertBaseLanguage(languageName, appContext);

                        BaseLanguageDbHelper baseReferenceListener = new BaseLanguageDbHelper(SplashActivity.this);
                        baseReferenceListener.open(SplashActivity.this);
                        LanguageDatabase.getInstance(SplashActivity.this);
                        baseReferenceListener.addLanguage(LanguageDatabase.getLanguageName(lId1));
                        baseReferenceListener.save(SplashActivity.this);
                    }

                    // The video schedule is refreshed only when a video target is stored and the
                    // target name is not English.
                    if (prefs.getInt("vedio_watch_target_language_id", 0) != 0 && !prefs.getString("target_language_name", "").equalsIgnoreCase("english")) {
                        refreshVideoLanguageSchedule();
                    }
                    // Writes back the category status that doInBackground read from the old
                    // database.
                    if (wodCategories != null && wodCategories.size() > 0) {
                        LanguageDatabase.getInstance(appContext);
                        LanguageDatabase.updateCategoryActive(wodCategories);
                    }
                    // An empty word of the day table is filled from the base language's
                    // categories. Otherwise the statuses are merged by updateWodCategories, and
                    // each current category is written back with 1 for a non-zero status and 0 for
                    // status 0.
                    if (DatabaseUtils.isWodCategoryTableEmpty()) {
                        LanguageDatabase.getInstance(appContext);
                        ArrayList<LanguageItem2> categories = LanguageDatabase.getCategoryList(prefs.getString("base_language_name", ""));
                        System.out.println("list of categories size : " + categories.size());
                        DatabaseUtils.init(appContext);
                        DatabaseUtils.insertWodCategories(categories);
                    } else {
                        DatabaseUtils.init(appContext);
                        ArrayList<CategoryStatus> wodStatuses = DatabaseUtils.getWodCategories();
                        LanguageDatabase.getInstance(appContext);
                        ArrayList<LanguageItem2> categories = LanguageDatabase.getCategoryList(prefs.getString("base_language_name", ""));
                        System.out.println("update list of Wod categories splash : " + wodStatuses.size() + " " + categories.size());
                        updateWodCategories(wodStatuses, categories);
                        LanguageDatabase.getInstance(appContext);
                        ArrayList<LanguageItem2> updatedCategories = LanguageDatabase.getCategoryList(prefs.getString("base_language_name", ""));
                        for (int i = 0; i < updatedCategories.size(); i++) {
                            LanguageItem2 category = updatedCategories.get(i);
                            if (category.status == 0) {
                                System.out.println("update list of Wod categories splash: " + category.name + "0");
                                DatabaseUtils.init(appContext);
                                DatabaseUtils.updateWodCategory(category.id, category.name, category.code, category.status, 0);
                            } else {
                                System.out.println("update list of Wod categories  splash: " + category.name + "1");
                                DatabaseUtils.init(appContext);
                                DatabaseUtils.updateWodCategory(category.id, category.name, category.code, category.status, 1);
                            }
                        }
                    }
                    // Purchase flags: when neither full package nor premium is set, only a
                    // remove-ads purchase is mapped to ads_free_purchased. When either is set,
                    // premium, remove-ads and words-free are all set.
                    if (!prefs.getBoolean("to_check_if_full_package_inapp", false)
                            && !prefs.getBoolean("isPremium", false)) {
                        if (prefs.getBoolean("to_check_remove_ads_inapp", false)) {
                            prefsEditor.putBoolean("ads_free_purchased", true);
                            prefsEditor.apply();
                        }
                    } else {
                        prefsEditor.putBoolean("isPremium", true);
                        prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                        prefsEditor.putBoolean("ads_words_free_purchased", true);
                        prefsEditor.apply();
                    }
                    LanguageDatabase.getInstance(SplashActivity.this);
                    boolean l2ReplaceFlag = false;
                    // The target fallback mirrors the base one: the target becomes 2 when the base
                    // is 1, and 1 otherwise.
                    if (!LanguageDatabase.languageExists(lId2)) {
                        if (lId1 == 1) {
                            lId2 = 2;
                        } else {
                            lId2 = 1;
                        }
                        l2ReplaceFlag = true;
                    }
                    LanguageDatabase.getInstance(SplashActivity.this);
                    LanguageDatabase.changeTargetLanguage(lId2, SplashActivity.this);
                    if (l2ReplaceFlag) {
                        LanguageDatabase.getInstance(appContext);
                        LanguageDatabase.loadTargetLanguage(SplashActivity.this, null);
                        LanguageDatabase.getInstance(getApplicationContext());
                        String languageName = LanguageDatabase.getLanguageNameById(lId2);
                        DatabaseUtils.init(appContext);
                        DatabaseUtils.insertTargetLanguage(languageName, appContext);
                        LanguageDataListener targetListener = new LanguageDataListener(SplashActivity.this);
                        targetListener.open(SplashActivity.this);
                        LanguageDatabase.getInstance(SplashActivity.this);
                        targetListener.addLanguage(LanguageDatabase.getLanguageName(lId2));
                        targetListener.save(SplashActivity.this);
                    }
                    // A global package purchase registers every language name, upper-cased in the
                    // English locale, as both a target and a base language. A full target purchase
                    // registers them as targets only.
                    if (prefs.getBoolean("to_check_inapp_for_global_package", false)) {
                        LanguageDatabase.getInstance(SplashActivity.this);
                        ArrayList<String> languageNames = LanguageDatabase.getAllLanguageNames();
                        LanguageDataListener targetListener = new LanguageDataListener(SplashActivity.this);
                        targetListener.open(SplashActivity.this);
                        for (int i = 0; i < languageNames.size(); i++) {
                            targetListener.addLanguage(languageNames.get(i).toUpperCase(Locale.ENGLISH));
                        }
                        targetListener.save(SplashActivity.this);
                        BaseLanguageDbHelper baseListener = new BaseLanguageDbHelper(SplashActivity.this);
                        baseListener.open(SplashActivity.this);
                        for (int i = 0; i < languageNames.size(); i++) {
                            baseListener.addLanguage(languageNames.get(i).toUpperCase(Locale.ENGLISH));
                        }
                        baseListener.save(SplashActivity.this);
                    } else if (prefs.getBoolean("inapp_for_full_target_package", false)) {
                        LanguageDatabase.getInstance(SplashActivity.this);
                        ArrayList<String> languageNames = LanguageDatabase.getAllLanguageNames();
                        LanguageDataListener targetListener = new LanguageDataListener(SplashActivity.this);
                        targetListener.open(SplashActivity.this);
                        for (int i = 0; i < languageNames.size(); i++) {
                            targetListener.addLanguage(languageNames.get(i).toUpperCase(Locale.ENGLISH));
                        }
                        targetListener.save(SplashActivity.this);
                    }
                }
                // Runs on every version change, including a first install.
                try {
                    DatabaseUtils.init(SplashActivity.this);
                    DatabaseUtils.migrateSchema();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set once and never cleared in this class.
            if (!prefs.getBoolean("first_time_translation_at_splash", false)) {
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("first_time_translation_at_splash", true);
                prefsEditor.commit();
            }
            // For a first install or an upgrade, doInBackground did not apply the pending base and
            // target flags, so they are applied here. The base branch writes the same name as both
            // target and base.
            if (!dbVersionCurrent) {
                if (prefs.getBoolean("calling for base language", false)) {
                    LanguageDatabase.getInstance(appContext);
                    LanguageDatabase.loadDefaultLanguage(SplashActivity.this, null);
                    LanguageDatabase.getInstance(getApplicationContext());
                    String languageName = LanguageDatabase.getLanguageNameById(prefs.getInt("base_language_id", 1));
                    DatabaseUtils.init(appContext);
                    DatabaseUtils.insertTargetLanguage(languageName, appContext);
                    DatabaseUtils.init(appContext);
                    DatabaseUtils.insertBaseLanguage(languageName, appContext);
                    BaseLanguageDbHelper baseListener = new BaseLanguageDbHelper(SplashActivity.this);
                    baseListener.open(SplashActivity.this);
                    LanguageDatabase.getInstance(SplashActivity.this);
                    baseListener.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("base_language_id", 0)));
                    baseListener.save(SplashActivity.this);
                }
                if (prefs.getBoolean("calling_for_target_language", false)) {
                    LanguageDatabase.getInstance(appContext);
                    LanguageDatabase.loadTargetLanguage(SplashActivity.this, null);
                    LanguageDatabase.getInstance(getApplicationContext());
                    String languageName = LanguageDatabase.getLanguageNameById(prefs.getInt("target_language_id", 2));
                    DatabaseUtils.init(appContext);
                    DatabaseUtils.insertTargetLanguage(languageName, appContext);
                    LanguageDataListener targetListener = new LanguageDataListener(SplashActivity.this);
                    targetListener.open(SplashActivity.this);
                    LanguageDatabase.getInstance(SplashActivity.this);
                    targetListener.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id", 0)));
                    targetListener.save(SplashActivity.this);
                }
            }
            // setting target language....
            LanguageDatabase.getInstance(appContext);
            // A fresh install starts on the app's own target (id 7); later launches keep the target
            // chosen since. The target id and name are then read back from the package database
            // and saved over the preferences.
            if (freshInstall) {
                LanguageDatabase.changeTargetLanguage(7, appContext);
            }
            LanguageDatabase.getInstance(appContext);
            // The id and name read here overwrite "target_language_id" and "target_language_name"
            // with the package database's current target.
            int fmTargetLaguageId = LanguageDatabase.languageExists(appContext, "pkg_iLP_ldprodlangpkg");
            LanguageDatabase.getInstance(appContext);
            // toLowerCase uses the device locale, so the stored name can differ by device; on a
            // Turkish locale, "ENGLISH" becomes "englısh" with a dotless i.
            String fmActiveLanguageName = LanguageDatabase.getTargetLanguageName(appContext).toLowerCase();
            prefsEditor = prefs.edit();
            prefsEditor.putInt("target_language_id", fmTargetLaguageId);
            prefsEditor.putString("target_language_name", fmActiveLanguageName);
            System.out.println("Target Language Id = " + fmTargetLaguageId);
            prefsEditor.commit();
            LanguageDatabase.getInstance(appContext);
            LanguageDatabase.loadTargetLanguage(SplashActivity.this, null);
            LanguageDatabase.getInstance(getApplicationContext());
            String languageName = LanguageDatabase.getLanguageNameById(prefs.getInt("target_language_id", 2));
            DatabaseUtils.init(appContext);
            DatabaseUtils.insertTargetLanguage(languageName, appContext);
            LanguageDataListener baseReferenceListener = new LanguageDataListener(SplashActivity.this);
            baseReferenceListener.open(SplashActivity.this);
            LanguageDatabase.getInstance(SplashActivity.this);
            baseReferenceListener.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id", 0)));
            baseReferenceListener.save(SplashActivity.this);
            System.out.println("boolean after english translation:- "
                    + prefs.getBoolean("first_time_translation_at_splash", true));

            // From here on, continueStartup can pass its first check once the activity has
            // resumed.
            isLanguageReady = true;
            // Routing order: a pending base-language change comes first, then the English variant
            // prompt, then the normal path.
            if (prefs.getBoolean("changeDefaultLanguageCalled", false)) {
                System.out.println("Native Lang change Async works");
                runLanguageChangeTask();
            } else if (prefs.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false)) {
                showEnglishVariantDialog();
            } else {
                continueStartup();
            }

            // A download whose file path was saved and whose file still exists is handed to
            // FileDownloadTask again.
            String downloadedFilePath = prefs.getString("downloadedFilePath", "");
            if(downloadedFilePath!=null && !downloadedFilePath.equalsIgnoreCase("")){
                File downloadedFile = new File(downloadedFilePath);
                if(downloadedFile.exists()) {
                    FileDownloadTask fileDownloadTask = new FileDownloadTask(appContext, downloadedFilePath);
                    fileDownloadTask.execute();
                }
            }



			super.onPostExecute(result);
		}

	}
	
	/**
	 * Loads the message list for the current base language (AppHelper.languageId) in the
	 * background and saves it to the user database. The lookup uses the name with spaces removed,
	 * so "British English" would become "BritishEnglish". Success sets messagesSaved and clears
	 * changeDefaultLanguageCalled with commit; onPostExecute then shows the English prompt or
	 * calls continueStartup. An empty list shows a toast and leaves the flag set, so startup
	 * waits. An exception finishes the activity.
	 */
	public final void runLanguageChangeTask(){
		new AsyncTask<Void, Void, Void>(){
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					//saving messages in database
					ArrayList image_arrayList = new ArrayList();
                    LanguageDatabase.getInstance(appContext);
                    String baseLanguageName = LanguageDatabase.getLanguageName(AppHelper.languageId);
                    System.out.println("base lang name: " + baseLanguageName);
                    String baseLanguage = baseLanguageName.replace(" ", "");
                    LanguageDatabase.getInstance(appContext);
					image_arrayList = LanguageDatabase.getMessageList(baseLanguage);
					// Only a non-empty list counts as success. commit writes the cleared flag
					// before onPostExecute reads preferences.
					if (image_arrayList.size()>0) {
						System.out.println("size of image_arrayList "+image_arrayList.size());
						DatabaseUtils.init(appContext);
						DatabaseUtils.saveImages(image_arrayList);
						messagesSaved = true;
						prefsEditor = prefs.edit();
						prefsEditor.putBoolean("changeDefaultLanguageCalled", false);
						prefsEditor.commit();
					} else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(SplashActivity.this, "Unable to download Language messages, please try again!", Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					SplashActivity.this.finish();
				}
				return null;
			}
			
			// When the task is cancelled, startup continues only if the version did not change and
			// no English prompt is pending.
			@Override
			protected void onCancelled() {
				super.onCancelled();
				if(oldVersionCode >= newVersionCode && !prefs.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false)){
					continueStartup();
				}
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (messagesSaved){
					if (prefs.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false)) {
						showEnglishVariantDialog();
						return;
					}
					continueStartup();
				}
			}

		}.execute();
	}
	
	/**
	 * Resolves plain English into a variant. If neither base nor target is named English, no
	 * dialog is needed: a default language of English is switched to American English, the base is
	 * registered with LanguageSwitcher, the flag is cleared and startup continues. Otherwise a
	 * dialog that cannot be cancelled lists American and British English with their display names,
	 * using texts from the key text map.
	 */
	public final void showEnglishVariantDialog(){
        if(!prefs.getString("base_language_name", "").equalsIgnoreCase("english") && !prefs.getString("target_language_name", "").equalsIgnoreCase("english")){

            //added for updating other language with former language ....
            String currentDefaultLanguage = LanguageDatabase.getInstance(appContext).getLanguageName(prefs.getInt("default_language_id", 0));
            if(null!=currentDefaultLanguage && currentDefaultLanguage.equalsIgnoreCase("english")){
                setAmericanEnglishDefault();
            }

            LanguageSwitcher switcher = new LanguageSwitcher(SplashActivity.this);
            switcher.open(SplashActivity.this);
            LanguageDatabase.getInstance(SplashActivity.this);
            switcher.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("base_language_id", 0)));
            switcher.save(SplashActivity.this);
            prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED",
                    false).apply();
            continueStartup();

        }else {
            DatabaseUtils.init(getApplicationContext());
            translations = DatabaseUtils.getKeyTextMap(null);
            languageDialog = new Dialog(SplashActivity.this);

            languageDialog.setContentView(R.layout.dialog_select_new_english_lang);
            final TextView alert = (TextView) languageDialog.findViewById(R.id.alert);
            final TextView msg = (TextView) languageDialog.findViewById(R.id.msg);
            final TextView lang1 = (TextView) languageDialog.findViewById(R.id.tv_lang1);
            final TextView lang2 = (TextView) languageDialog.findViewById(R.id.tv_lang2);

            final CheckBox checkbox1 = (CheckBox) languageDialog.findViewById(R.id.checkbox1);
            final CheckBox checkbox2 = (CheckBox) languageDialog.findViewById(R.id.checkbox2);
            Button continueBtn = (Button) languageDialog.findViewById(R.id.continue_btn);
            languageList = new ArrayList<LanguageItem>();
            LanguageDatabase.getInstance(appContext);
            languageList = LanguageDatabase.getActiveLanguagesWithTranslation(SplashActivity.this, prefs.getString("base_language_name", ""));
            // Without a translation map, the layout's own texts stay.
            if (translations != null && translations.size() > 0) {
                msg.setText(translations.get("lblupdateMsgEnglishLang"));
                alert.setText(translations.get("lblupdateTitleEnglishLang"));
                continueBtn.setText(translations.get("lblContinueAlert"));
            }
            for (int j = 0; j < languageList.size(); j++) {
                if (languageList.get(j).name.equalsIgnoreCase("American English")) {
                    lang1.setText(languageList.get(j).displayName);
                } else if (languageList.get(j).name.equalsIgnoreCase("British English")) {
                    lang2.setText(languageList.get(j).displayName);
                }
            }

            // The two check boxes act as a single choice: ticking one clears the other, and both
            // may be left clear.
            checkbox1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkbox1.isChecked()) {
                        checkbox1.setChecked(true);
                        if (checkbox2.isChecked()) {
                            checkbox2.setChecked(false);
                        }
                    } else {
                        checkbox1.setChecked(false);
                    }
                }
            });

            checkbox2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkbox2.isChecked()) {
                        checkbox2.setChecked(true);
                        if (checkbox1.isChecked()) {
                            checkbox1.setChecked(false);
                        }
                    } else {
                        checkbox2.setChecked(false);
                    }
                }
            });
            // The handler is fixed when the dialog is built. A non-English target means the base
            // is English, so the choice sets the base; otherwise it sets the target. In both cases
            // British English is picked only when box 2 is ticked and box 1 is not. Every other
            // state, including neither box ticked, picks American English.
            continueBtn.setOnClickListener((!prefs.getString("target_language_name", "").equalsIgnoreCase("english"))
                    ? new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!checkbox1.isChecked() && checkbox2.isChecked()) {
                        selectBaseLanguage(languageList, "British English");
                    } else {
                        selectBaseLanguage(languageList, "American English");
                    }
                    needsLanguageSetup = false;
                    prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED",
                            false).apply();
                    languageDialog.dismiss();
                }
            }
                    : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkbox1.isChecked()) {
                        selectTargetLanguage(languageList, "American English");
                    } else if (!checkbox2.isChecked()) {
                        selectTargetLanguage(languageList, "American English");
                    } else {
                        selectTargetLanguage(languageList, "British English");
                    }
                    prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED",
                            false).apply();
                    needsLanguageSetup = false;
                    languageDialog.dismiss();
                }
            });
            languageDialog.setCancelable(false);
            if (getApplicationContext() != null) {
                languageDialog.show();
            }
        }
	}


	/**
	 * Stores isExit as false with commit before closing, so a later onResume does not finish
	 * straight away. This also replaces a true that a caller wrote just before.
	 */
	@Override
	public void finish() {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		System.out.println("Splash- App exit call");
		prefsEditor.putBoolean("isExit", false);
		prefsEditor.commit();
		super.finish();
	}

	/**
	 * Sets up what StartupTask needs, in this order: the layout and progress bar, preferences and
	 * appContext, the old and new version codes, upgrade flags, a one-time name rewrite on Turkish
	 * devices, and the storage paths. It then starts StartupTask, registers for push messages
	 * once, stores the screen width, and schedules the word of the day notification.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		System.out.println("Splash on create call");
		super.onCreate(savedInstanceState);
        try {
            installerPackage = getPackageManager().getInstallerPackageName(getPackageName());
        }catch (Exception e){e.printStackTrace();}

		AppHelper.stopDayOffset=1;
		initialized = false;

        AppHelper.installCrashLogger();
		if(AppHelper.stopDayOffset==0){
			AppHelper.redirectToSplash(SplashActivity.this);
			SplashActivity.this.finish();
		}
		else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_splash);
            progressBar = (ProgressBar)findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);

            prefs = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                    MODE_PRIVATE);
			prefsEditor = prefs.edit();
			appContext = getApplicationContext();
			// Integer.MIN_VALUE is the value when nothing is stored, so a first install counts as
			// an upgrade.
			oldVersionCode = prefs.getInt("appVersion", Integer.MIN_VALUE);
			newVersionCode = getVersionCode(this);

            // Any version change re-enables the first-time word of the day scheduling at the end
            // of onCreate.
            if(oldVersionCode < newVersionCode){
                prefsEditor.putBoolean("wod_call_for_first_time", true).apply();
                prefsEditor.putBoolean("UPDATE_LANG_AUDIO_DIAGOL_NOT_SHOW", false).apply();
            }

			String devicelang = Resources.getSystem().getConfiguration().locale.getLanguage();
			System.out.println("device lang : - " + devicelang);
			// on Turkish devices the stored language names are normalised to plain upper case
			if( (oldVersionCode < newVersionCode) && devicelang.equalsIgnoreCase("tr")) {
				LanguageSwitcher potpurriSwitcher = new LanguageSwitcher(this);
				potpurriSwitcher.open(this);
				// The stored names are moved into a local map, the switcher's lists are cleared,
				// and each name is rebuilt. It is lower-cased in the device and English locales,
				// upper-cased in English, decomposed with NFD and stripped of combining marks, so
				// "Türkçe" becomes "TURKCE". Names that end up the same are added only once.
				if(potpurriSwitcher.size() > 0) {
					HashMap<String, String> languageHashMap = new HashMap<String, String>();
					languageHashMap = potpurriSwitcher.languageMap;
					potpurriSwitcher.languageNames = null;
					potpurriSwitcher.languageMap = null;
					for (Map.Entry<String, String> entry : languageHashMap.entrySet()) {
						String lowerCase = entry.getValue().toLowerCase();
						System.out.println("key and value lower:- " + lowerCase);
						String lowerCaseEn = lowerCase.toLowerCase(Locale.ENGLISH);
						System.out.println("key and value lower en:- " + lowerCaseEn);
						String upperCase = Normalizer.normalize(lowerCaseEn.toUpperCase(Locale.ENGLISH), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
						System.out.println("key and value upper:- " + upperCase);
						if (potpurriSwitcher.languageMap == null) {
							potpurriSwitcher.languageNames = new ArrayList<String>();
							potpurriSwitcher.languageMap = new HashMap<String, String>();
						}
						System.out.println("Potpurri language addTargetLanguageToArray:- " + upperCase);
						if (potpurriSwitcher.languageMap.get(upperCase) == null) {
							potpurriSwitcher.languageNames.add(upperCase);
							potpurriSwitcher.languageMap.put(upperCase, upperCase);
							System.out.println("Potpurri language addTargetLanguageToArray:- " + upperCase);
						}
					}
					potpurriSwitcher.save(this);
					System.out.println("key and value size:- " + potpurriSwitcher.size());
				}
				// The same rewrite is applied to the LanguageDataListener store.
				LanguageDataListener potpurriBaseLanguageSwitcher = new LanguageDataListener(this);
				potpurriBaseLanguageSwitcher.open(this);

				if(potpurriBaseLanguageSwitcher.size() > 0){
					HashMap<String, String> languageHashMap = new HashMap<String, String>();
					languageHashMap = potpurriBaseLanguageSwitcher.languageMap;
					potpurriBaseLanguageSwitcher.languageNames = null;
					potpurriBaseLanguageSwitcher.languageMap = null;
					for (Map.Entry<String, String> entry : languageHashMap.entrySet()) {
						String lowerCase = entry.getValue().toLowerCase();
						System.out.println("key and value lower:- " + lowerCase);
						String lowerCaseEn = lowerCase.toLowerCase(Locale.ENGLISH);
						System.out.println("key and value lower en:- " + lowerCaseEn);
						String upperCase = Normalizer.normalize(lowerCaseEn.toUpperCase(Locale.ENGLISH), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
						System.out.println("key and value upper:- " + upperCase);
						if (potpurriBaseLanguageSwitcher.languageMap == null) {
							potpurriBaseLanguageSwitcher.languageNames = new ArrayList<String>();
							potpurriBaseLanguageSwitcher.languageMap = new HashMap<String, String>();
						}
						System.out.println("Potpurri language addTargetLanguageToArray:- " + upperCase);
						if (potpurriBaseLanguageSwitcher.languageMap.get(upperCase) == null) {
							potpurriBaseLanguageSwitcher.languageNames.add(upperCase);
							potpurriBaseLanguageSwitcher.languageMap.put(upperCase, upperCase);
							System.out.println("Potpurri language addTargetLanguageToArray:- " + upperCase);
						}
					}
					potpurriBaseLanguageSwitcher.save(this);
					System.out.println("key and value size:- " + potpurriBaseLanguageSwitcher.size());
				}
			}

			// No stored main path means a first run. Extraction then goes to the app's external
			// files directory and the main database to its internal files directory. If external
			// storage is not mounted, both paths are stored empty and the check below finishes the
			// activity.
			if(prefs.getString("mainDBextractionPath", "").equalsIgnoreCase("")){
				freshInstall = true;
				if(android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					System.out.println("SD Card monuted....");
					extractionPath = getExternalFilesDir(null).toString() + "/";
					filesPath = getFilesDir().toString() + "/";
						System.out.println("Extraction Path- "+extractionPath);
				}
				else{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setMessage(R.string.msg_installation);
					alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
							SplashActivity.this.finish();
						}
					});
					alertDialog.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();

						}
					});
					alertDialog.show();
				} 
			    prefsEditor = prefs.edit();
				prefsEditor.putString("extractionPath", extractionPath);
				prefsEditor.putString("mainDBextractionPath", filesPath);
				prefsEditor.commit();
			}
			else{
                freshInstall = false;
				System.out.println("path found: "+prefs.getString("extractionPath", ""));
				System.out.println("MainDB Path found: "+prefs.getString("mainDBextractionPath", ""));

			}
			// set before the startup task, whose background work compares it with the last audio check
			launchTime = System.currentTimeMillis();
			if(prefs.getString("extractionPath", "").equalsIgnoreCase("")
					&& prefs.getString("mainDBextractionPath", "").equalsIgnoreCase("")){
				SplashActivity.this.finish();
			}
			else{
                // isExtracting is reset only when no download is in progress.
                if (!AppHelper.isDownloadInProgress(this)) {
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("isExtracting", false);
                    prefsEditor.apply();
                }
                System.out.println("MainDB Path is: "+prefs.getString("mainDBextractionPath", ""));

                // The task starts only after the paths, version codes and launchTime are set,
                // because doInBackground reads them.
                startupTask = new StartupTask();
				startupTask.execute();
			}
			
			ActionBarHomeActivity.activity = null;

			try {
				// Cheking Network conncetion
				boolean isConnected= AppHelper.isNetworkConnected(this);
				if (isConnected) {
					// The push registration service is enqueued only when online and only while
					// fcm_token_generated_new is unset. Job id 1001 identifies this work to
					// JobIntentService.
					if(!prefs.getBoolean("fcm_token_generated_new", false)){
					Intent intent = new Intent();
					JobIntentService.enqueueWork(appContext,FcmRegistrationIntentService.class, 1001, intent );
				}
				}

			}catch (Exception e){
				e.printStackTrace();
			}

                // setting screen width for its responsiveness.
				if(prefs.getInt("screenWidth",0)==0)
				{
					Display display = this.getWindowManager().getDefaultDisplay();     
					int width = 0;
					Point point = new Point();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
						display.getSize(point);
						width = point.x;
					} else {
						width = display.getWidth();
					}
					// Width in dp is pixels / (densityDpi / 160), so 1600 px at 320 dpi gives 800
					// dp, for which launchHomeScreen opens SingleTabActivity. The width is
					// computed only once, and a stored non-zero width is kept.
					int currentScreenWidthDp = Math.round(width / (getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f));
					prefsEditor = prefs.edit();
			        prefsEditor.putInt("screenWidth",currentScreenWidthDp);
					prefsEditor.commit();
				}

            // Scheduled when notifications are enabled and the first-time flag is set; both
            // default to true when absent.
            if(prefs.getBoolean("sp_show_wod_notification", true) && prefs.getBoolean("wod_call_for_first_time", true)){
                new WodNotificationScheduler(this).scheduleNotification();
                System.out.println("job schedular call for notification.");
            }


        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Replaces the intent so that launchHomeScreen copies the newest notification extras.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		ActionBarHomeActivity.activity = null;
	}

	/**
	 * The English variant dialog is dismissed on pause; onResume shows it again while
	 * NO_ENGLISH_LANGUAGE_SELECTED is set.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Dialog dialog = languageDialog;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * A stored isExit flag finishes the activity at once. Otherwise, once the startup task has
	 * finished, it reapplies pending target and base changes when to_check_language_selected is
	 * set, counts the purchased targets, refreshes purchased languages for global or full
	 * packages, sets resumed and routes. While the task is still running, only resumed and the
	 * purchase refresh take effect, and onPostExecute's call to continueStartup carries on from
	 * there.
	 */
	@Override
	protected void onResume() {
		if (resumeFlag) {
			if (prefs.getBoolean("isExit", false)) {
				System.out.println("Splash- App exit call (resume) ");
				finish();
			} else {
				if (initialized && prefs.getBoolean("to_check_language_selected", false)) {
					LanguageDatabase.getInstance(this);
					ArrayList<String> languageNames = LanguageDatabase.getAllLanguageNames();
					if (prefs.getBoolean("calling_for_target_language", false)) {
						LanguageDatabase.getInstance(appContext);
						LanguageDatabase.loadTargetLanguage(this, null);
						LanguageDatabase.getInstance(getApplicationContext());
						String languageName = LanguageDatabase.getLanguageNameById(AppHelper.pageIndex);
						DatabaseUtils.init(appContext);
						DatabaseUtils.insertTargetLanguage(languageName, appContext);
						LanguageDataListener targetListener = new LanguageDataListener(this);
						targetListener.open(this);
						LanguageDatabase.getInstance(this);
						targetListener.addLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id", 0)));
						targetListener.save(this);
						// Counts how many of all language names the target store holds and saves
						// the count as target_lang_purchased_count.
						int purchasedCount = 0;
						for (int i = 0; i < languageNames.size(); i++) {
							if (targetListener.containsLanguage(languageNames.get(i))) {
								purchasedCount++;
							}
						}
						prefsEditor.putInt("target_lang_purchased_count", purchasedCount);
						prefsEditor.commit();
					}
					if (prefs.getBoolean("calling for base language", false)) {
						LanguageDatabase.getInstance(appContext);
						LanguageDatabase.loadDefaultLanguage(this, null);
						LanguageDatabase.getInstance(getApplicationContext());
						String languageName = LanguageDatabase.getLanguageNameById(AppHelper.languageId);
						DatabaseUtils.init(appContext);
						DatabaseUtils.insertBaseLanguage(languageName, appContext);
					}
					if (prefs.getBoolean("changeDefaultLanguageCalled", false)) {
						System.out.println("Native Lang change Async works");
						runLanguageChangeTask();
					}
				}
				if (prefs.getBoolean("to_check_inapp_for_global_package", false)
						|| prefs.getBoolean("inapp_for_full_target_package", false)) {
					refreshPurchasedLanguages();
				}
				resumed = true;
				if (initialized) {
					System.out.println("Splash onResume called");
					// Routing mirrors onPostExecute, except that with a base-language change
					// pending it goes on only once messagesSaved is true.
					if (prefs.getBoolean("changeDefaultLanguageCalled", false)) {
						if (messagesSaved) {
							showConsentDialog();
						}
					} else if (prefs.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false)) {
						showEnglishVariantDialog();
					} else {
						showConsentDialog();
					}
				}
			}
		}
		super.onResume();
	}

	/**
	 * Logs a splash page analytics event on each start.
	 */
	@Override
	protected void onStart() {
		if (resumeFlag) {
			try {
				Analytics.getInstance(this);
				Analytics.getInstance(this);
				Analytics.logEvent("Splash page");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStart();
	}

	/**
	 * Hides the progress bar once the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		ProgressBar bar = progressBar;
		if (bar != null) {
			bar.setVisibility(View.INVISIBLE);
		}
		if (resumeFlag) {
			try {
				Analytics.getInstance(this);
				Analytics.getInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

}
