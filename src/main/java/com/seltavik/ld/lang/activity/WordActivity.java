/*
 * Shows one word rendered in every language as a list, with audio playback over that list.
 * onCreate reads the word's id and names from the launching intent and loads the translations from
 * LanguageDatabase. The same list feeds both the WordAdapter and a TurboPlayListController, so the
 * rows and playback stay aligned. onPause stops that controller and releases its player. onStart
 * sends an analytics event.
 */
package com.seltavik.ld.lang.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.adapter.WordAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.TurboPlayListController;

import java.util.ArrayList;
import java.util.HashMap;

public class WordActivity extends ActionBarPopupActivity {
    private ArrayList<WordItem> words = null;
    private WordAdapter wordAdapter;
    private String categoryName;
    private String wordName;
    private TextView wordTextView;
    private int wordId;
    private HashMap<String, String> labels;
    private ListView wordListView;
    private boolean fromStaple = false;
    private boolean fromWod = false;

    private TurboPlayListController audioController;

    /**
     * Passes false to the ActionBarPopupActivity constructor.
     */
    public WordActivity() {
        super(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.installCrashLogger();

        // A zero AppHelper.stopDayOffset sends the user to the splash screen and finishes this
        // activity; the return stops any layout or data loading from running.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }

        setContentView(R.layout.activity_word);

        labels = loadStringMap();

        wordListView = (ListView) findViewById(R.id.lv_words);

        wordTextView = (TextView) findViewById(R.id.tv_word_txt);
        // The header text comes from the localized label map, not from a resource string.
        wordTextView.setText(labels.get("lblLanguages"));

        // A missing wordId extra yields -1, and that value is passed to the database query
        // unchanged.
        wordId = getIntent().getIntExtra("wordId", -1);
        categoryName = getIntent().getStringExtra("categoryName");
        wordName = getIntent().getStringExtra("wordName");
        fromStaple = getIntent().getBooleanExtra("fromStaple", false);
        fromWod = getIntent().getBooleanExtra("fromWod", false);

        /* Custom Toolbar */
        Toolbar customToolbar = findViewById(R.id.custom_toolbar);
        // The names are joined without a separator; a missing extra appears as the text "null" in
        // the title.
        setupToolbar(categoryName + wordName, customToolbar);

        // The static query runs only after getInstance has been called with this activity.
        LanguageDatabase.getInstance(WordActivity.this);
        // The result is always fetched with the word-of-the-day flag false and no category name,
        // whatever the fromWod extra says.
        words = LanguageDatabase.getWordsInAllLanguage(wordId, WordActivity.this, false, null);
        wordAdapter = new WordAdapter(words, this, wordName, labels);
        wordListView.setAdapter(wordAdapter);

        // bindViews is called only after the adapter is attached, because the controller receives
        // the list view, the adapter and the word list it plays through.
        audioController = new TurboPlayListController(this, words, wordListView, wordAdapter, wordId);
        audioController.bindViews();
    }

    @Override
    public void onPause() {
        // The player is released and nulled before stopPlayback, so audio does not continue while
        // the activity is paused.
        if (audioController != null) {
            if (audioController.mediaPlayer != null) {
                audioController.mediaPlayer.release();
                audioController.mediaPlayer = null;
            }
            audioController.stopPlayback();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // A failure in analytics is printed and swallowed, so super.onStart still runs.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Word detail in all language");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {

        // Any exception from the analytics calls is printed so that super.onStop is still reached.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

}
