/*
 * Shows a table of words for one category across several languages, with audio playback over the
 * table. onCreate works out premium access from preferences and a one-hour rewarded-video window,
 * reads the category from the intent and starts TableLoadTask. The task shows a progress dialog,
 * builds a Word matrix and a PotpourriTableAdapter in the background, then on the main thread
 * attaches the adapter to the TableFixHeaders view and creates a TurboPlayController2 for the same
 * data. onPause releases both audio controllers' players and resets the first controller's play
 * controls.
 */
package com.seltavik.ld.lang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.adapter.PotpourriTableAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.LanguageSwitcher;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.AudioPlayerController;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.TurboPlayController2;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.HashMap;

public class PotpurriTableActivity extends ActionBarPopupActivity {
    private int categoryId = 0;
    private String categoryName;
    private String categoryNameEnglish;
    private LanguageSwitcher dbHelper;
    private boolean fullTargetPurchased;
    private Boolean isPremium;
    private TableLoadTask loadTask;
    private HashMap<String, String> loadedLabels;
    private ProgressDialog progressDialog;
    private Boolean showLanguagePage;
    private TurboPlayController2 tableAudio;
    /**
     * Created in the background task, read in onPostExecute; stays null if building the matrix
     * throws.
     */
    private PotpourriTableAdapter<Word> tableAdapter;
    /**
     * Rows and columns of words built by LanguageDatabase; the adapter and the audio controller
     * both get this same array.
     */
    private Word[][] tableData;
    private TableFixHeaders tableView;
    private AudioPlayerController tdAudio;
    /**
     * Same preferences file as the language selection screen, opened through the application
     * context.
     */
    private SharedPreferences throttler;
    private boolean videoRew;
    /**
     * Keys and values are both the upper-cased language name, so the map works as a set of
     * languages for buildWordMatrixFromMap.
     */
    private HashMap<String, String> wordMap;

    /**
     * Its lifecycle order matters: onPreExecute creates the progress dialog, refresh builds the
     * data, and onPostExecute attaches it and dismisses the dialog.
     */
    final class TableLoadTask extends AsyncTask<Void, Void, Void> {
        public TableLoadTask() {
        }

        /**
         * Picks the language set and builds the word matrix off the main thread. Any exception
         * leaves tableData and tableAdapter null, and onPostExecute then fails inside its own
         * catch, which closes the progress dialog.
         */
        private Void refresh() {
            // Read once, so both branches and the matrix builder use the same pending language.
            String pendingLanguage = AppHelper.pendingLanguage;
            try {
                // With the full-package flag, the map gets every language that has translations,
                // minus the selected language, plus the pending one. Example: French and Spanish
                // available, selected "French", pending "German" gives {SPANISH, GERMAN}. If
                // pending equals selected, it is put back after the removal.
                if (PotpurriTableActivity.this.throttler.getBoolean("to_check_if_full_package_inapp", false)) {
                    ArrayList<LanguageItem> allLanguages = LanguageDatabase.getInstance(PotpurriTableActivity.this).getAllLanguagesWithTranslation(PotpurriTableActivity.this, AppHelper.selectedLanguage);
                    for (int i = 0; i < allLanguages.size(); i++) {
                        PotpurriTableActivity.this.wordMap.put(allLanguages.get(i).name.toString().toUpperCase(), allLanguages.get(i).name.toString().toUpperCase());
                    }
                    // Removal upper-cases selectedLanguage like the keys above.
                    PotpurriTableActivity.this.wordMap.remove(AppHelper.selectedLanguage.toUpperCase());
                    PotpurriTableActivity.this.wordMap.put(pendingLanguage.toUpperCase(), pendingLanguage.toUpperCase());
                } else {
                    PotpurriTableActivity.this.wordMap.put(pendingLanguage.toUpperCase(), pendingLanguage.toUpperCase());
                }
                // The language-page path builds from the switcher's stored languages with ENGLISH
                // removed first; the other path builds from wordMap alone.
                if (PotpurriTableActivity.this.showLanguagePage.booleanValue()) {
                    PotpurriTableActivity.this.dbHelper.removeLanguage("ENGLISH");
                    PotpurriTableActivity.this.tableData = LanguageDatabase.getInstance(PotpurriTableActivity.this.getApplicationContext()).buildWordMatrix(PotpurriTableActivity.this.categoryNameEnglish, PotpurriTableActivity.this.dbHelper, PotpurriTableActivity.this.isPremium, pendingLanguage, AppHelper.selectedLanguage);
                    System.out.println(" wordDesc : " + PotpurriTableActivity.this.tableData.length);
                } else {
                    PotpurriTableActivity.this.tableData = LanguageDatabase.getInstance(PotpurriTableActivity.this.getApplicationContext()).buildWordMatrixFromMap(PotpurriTableActivity.this.categoryNameEnglish, PotpurriTableActivity.this.wordMap, PotpurriTableActivity.this.isPremium);
                }
                // Only the lookup and adapter creation happen here; attaching the adapter to the
                // view is left to onPostExecute on the main thread.
                PotpurriTableActivity.this.tableView = (TableFixHeaders) PotpurriTableActivity.this.findViewById(R.id.table);
                PotpurriTableActivity.this.tableAdapter = new PotpourriTableAdapter<>(PotpurriTableActivity.this, PotpurriTableActivity.this.tableData, PotpurriTableActivity.this.loadedLabels);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override // android.os.AsyncTask
        protected final Void doInBackground(Void[] params) {
            return refresh();
        }

        @Override // android.os.AsyncTask
        protected final void onPostExecute(Void result) {
            try {
                PotpurriTableActivity.this.tableView.setAdapter(PotpurriTableActivity.this.tableAdapter);
                PotpurriTableActivity.this.tableAudio = new TurboPlayController2(PotpurriTableActivity.this, PotpurriTableActivity.this.tableData, PotpurriTableActivity.this.tableAdapter, PotpurriTableActivity.this.tableView);
                PotpurriTableActivity.this.tableAudio.initViews();
                PotpurriTableActivity.this.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                PotpurriTableActivity.this.progressDialog.dismiss();
            }
        }

        @Override // android.os.AsyncTask
        protected final void onPreExecute() {
            PotpurriTableActivity activity = PotpurriTableActivity.this;
            activity.progressDialog = ProgressDialog.show(activity, null, (CharSequence) activity.loadedLabels.get("msgDataLoading"), true);
            PotpurriTableActivity.this.progressDialog.setCancelable(true);
            PotpurriTableActivity.this.progressDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }
    }

    public PotpurriTableActivity() {
        super(false);
        this.loadTask = null;
        this.categoryName = "";
        this.categoryNameEnglish = "";
        this.wordMap = new HashMap<>();
        this.videoRew = false;
        this.fullTargetPurchased = false;
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.throttler = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        AppHelper.installCrashLogger();
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        new ArrayList();
        this.dbHelper = new LanguageSwitcher(this);
        this.dbHelper.open(this);
        long currentTimeMillis = System.currentTimeMillis();
        // Defaults to 0 when no video was watched. Example: stored 1,000,000 ms and now 4,500,000
        // ms is within 4,600,000, so premium applies; at 4,700,000 it does not.
        long lastWatchTime = this.throttler.getLong("rewarded_video_watch_time", 0L);
        System.out.println("Current time video: " + currentTimeMillis + ":" + lastWatchTime);
        // a rewarded video unlocks premium content for one hour
        if (currentTimeMillis <= lastWatchTime + 3600000) {
            this.videoRew = true;
        }
        setContentView(R.layout.activity_potpurri_table);
        this.loadedLabels = loadStringMap();
        setupBannerAd();
        // The stored premium flag is overridden to true by either a recent rewarded video or a
        // full target purchase.
        this.isPremium = Boolean.valueOf(this.throttler.getBoolean("isPremium", false));
        if (this.throttler.getBoolean("isTargetPurchased", false)) {
            this.fullTargetPurchased = true;
        }
        if (this.videoRew || this.fullTargetPurchased) {
            this.isPremium = true;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.loadedLabels.get("lblPotpourriTitle"));
        sb.append(" - ");
        // A missing categoryName extra is appended as the text "null".
        sb.append(getIntent().getStringExtra("categoryName"));
        setupToolbar(sb.toString(), (Toolbar) findViewById(R.id.custom_toolbar));
        this.categoryId = getIntent().getIntExtra("categoryId", 0);
        this.categoryName = getIntent().getStringExtra("categoryName");
        // The English category name is the key both matrix builders use.
        this.categoryNameEnglish = getIntent().getStringExtra("categoryNameEnglish");
        // Chooses which branch refresh takes to build the matrix.
        this.showLanguagePage = Boolean.valueOf(getIntent().getBooleanExtra("boolean_to_show_potpurri_language_page", false));
        this.loadTask = new TableLoadTask();
        // AsyncTask.execute runs onPreExecute on this thread before returning, so progressDialog
        // exists when the listener is set just below.
        this.loadTask.execute(new Void[0]);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public final void onCancel(DialogInterface dialog) {
                // Cancelling the dialog stops the task and closes the screen, instead of leaving
                // an empty table.
                PotpurriTableActivity.this.loadTask.cancel(true);
                PotpurriTableActivity.this.finish();
            }
        });
    }

    @Override // android.app.Activity
    public void onPause() {
        if (this.tdAudio != null) {
            if (this.tdAudio.mediaPlayer != null) {
                this.tdAudio.mediaPlayer.release();
                this.tdAudio.mediaPlayer = null;
            }
            this.tdAudio.isPlaying = false;
            this.tdAudio.playbackState.started = Boolean.FALSE;
            this.tdAudio.playbackState.paused = Boolean.FALSE;
            AppHelper.resetAudioButton(this.tdAudio.context, this.tdAudio.playButton);
            this.tdAudio.playButton.setBackgroundResource(R.drawable.btn_audio_play);
            if (this.tdAudio.labels.get("lblPlay") != null) {
                this.tdAudio.playLabel.setText(this.tdAudio.labels.get("lblPlay"));
            }
            this.tdAudio.playButton.setChecked(false);
            this.tdAudio.playCount = 1;
            this.tdAudio.playIndex = 0;
        }
        if (this.tableAudio != null) {
            if (this.tableAudio.player != null) {
                this.tableAudio.player.release();
                this.tableAudio.player = null;
            }
            // stopPlayback runs after the player is released, so the controller also stops its own
            // playback.
            this.tableAudio.stopPlayback();
        }
        super.onPause();
    }

    @Override // android.app.Activity
    public void onStart() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Potpurri table page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override // android.app.Activity
    public void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
