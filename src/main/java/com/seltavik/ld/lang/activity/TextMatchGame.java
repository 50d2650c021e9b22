/*
 * Hosts the word-matching game inside the activity_scramble layout. It uses MatchTextGameFragment
 * with a challenge title when selCategory is 1 and MatchTextGameFragment2 otherwise. onCreate
 * opens the shared preferences and sends the user to the splash screen when
 * AppHelper.stopDayOffset is 0; otherwise it builds the fragment, the banner ad and the toolbar.
 * Back opens a Yes/No exit dialog that cannot be cancelled and takes its texts from the label map.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.fragment.MatchTextGameFragment;
import com.seltavik.ld.lang.fragment.MatchTextGameFragment2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;

import java.util.HashMap;

public class TextMatchGame extends ActionBarHomeActivity {
    private androidx.fragment.app.Fragment fragment;
    private SharedPreferences.Editor editor;
    /**
     * Label map from loadStringMap; onBackPressed reads msgExit, lblYesAlert and lblNoAlert from
     * it.
     */
    private HashMap<String, String> labels;
    private FragmentTransaction fragmentTransaction;
    private SharedPreferences preferences;

    private String title;

    private static void cancelDialog(DialogInterface d, int id) {
        d.cancel();
    }

    /**
     * Yes handler: cancels the dialog and finishes, returning to the previous screen.
     */
    private void confirmExit(DialogInterface d, int id) {
        d.cancel();
        finish();
    }

    @Override
    public void onBackPressed() {
        TextMatchGame game = this;
        new AlertDialog.Builder(game).setMessage(game.labels.get("msgExit")).setPositiveButton(game.labels.get("lblYesAlert"), (dialog, id) -> confirmExit(dialog, id)).setNegativeButton(game.labels.get("lblNoAlert"), (dialog, id) -> cancelDialog(dialog, id)).setCancelable(false).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are opened before the stopDayOffset guard, so they are loaded even when the
        // activity exits at once.
        this.preferences = this.getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        this.editor = this.preferences.edit();
        AppHelper.installCrashLogger();
        AppHelper.installCrashLogger();
        if(AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            this.finish();
            return;
        }

        super.setContentView(R.layout.activity_scramble);
        this.labels = loadStringMap();
        setupBannerAd();
        int category = getIntent().getIntExtra("selCategory", 0);
        // selCategory 1 picks MatchTextGameFragment and appends lblGameCategoryChallenge to the
        // title; 0 or a missing extra picks MatchTextGameFragment2 with the plain lblWordMatch
        // title.
        if(category == 1) {
            this.fragment = new MatchTextGameFragment();
            this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.rl_fragment, this.fragment);
            title = labels.get("lblWordMatch") + " " + labels.get("lblGameCategoryChallenge");
            // commit is asynchronous, so the fragment is attached on a later pass of the main
            // thread rather than before setupToolbar runs.
            fragmentTransaction.commit();
        }
        else {
            this.fragment = new MatchTextGameFragment2();
            this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.rl_fragment, this.fragment);
            title = labels.get("lblWordMatch");
            fragmentTransaction.commit();
        }

        // Must follow setContentView so custom_toolbar can be found.
        Toolbar toolBar = findViewById(R.id.custom_toolbar);
        super.setupToolbar(title, toolBar);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Analytics failures are caught and printed, so super.onStart always runs.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Word match game/challenge");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
