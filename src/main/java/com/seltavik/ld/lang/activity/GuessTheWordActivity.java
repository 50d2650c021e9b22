/*
 * Hosts one of two guess-the-word fragments in rl_fragment. When the selCategory extra equals 1,
 * GuessWordFragment is shown with the challenge title; any other value, or no extra, picks
 * GuessWordFragment2 with the game title. Back always asks for confirmation before finishing, and
 * onStart logs an analytics event.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.fragment.GuessWordFragment;
import com.seltavik.ld.lang.fragment.GuessWordFragment2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;

import java.util.HashMap;

/**
 * Activity class representing the Guess the Word Page.
 */
public class GuessTheWordActivity extends ActionBarHomeActivity {

    private androidx.fragment.app.Fragment fragment;
    private androidx.fragment.app.FragmentTransaction transaction;
    private String title;
    private HashMap<String, String> labels;

    /**
     * Dismisses the dialog.
     */
    private static void dismissDialog(DialogInterface di, int i) {
        di.cancel();
    }

    private void confirmExit(DialogInterface di, int i) {
        // Yes button of the exit prompt; the prompt is non-cancellable, so only Yes or No close
        // it.
        di.cancel();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly here; it always asks first.
        new AlertDialog.Builder(this).setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"),
                        this::confirmExit)
                .setNegativeButton(labels.get("lblNoAlert"),
                        GuessTheWordActivity::dismissDialog)
                .setCancelable(false).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        // A zero stopDayOffset sends the user to the splash screen before the layout or fragments
        // are created.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        // The scramble layout supplies both rl_fragment and the custom toolbar.
        setContentView(R.layout.activity_scramble);
        labels = loadStringMap();
        setupBannerAd();
        // A missing extra reads as 0, so GuessWordFragment2 is the default.
        if (getIntent().getIntExtra("selCategory", 0) == 1) {
            fragment = new GuessWordFragment();
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.rl_fragment, fragment);
            // The transaction is committed through commit(); each branch adds one fragment into
            // rl_fragment.
            transaction.commit();
            title = labels.get("lblChallengeGuessTheWord");
        } else {
            fragment = new GuessWordFragment2();
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.rl_fragment, fragment);
            title = labels.get("lblGameGuessTheWord");
            transaction.commit();
        }
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(title, toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            Analytics.getInstance(GuessTheWordActivity.this);
            Analytics.getInstance(GuessTheWordActivity.this);
            Analytics.logEvent("Guess the word game/challenge");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(GuessTheWordActivity.this);
            Analytics.getInstance(GuessTheWordActivity.this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onStop();
    }
}
