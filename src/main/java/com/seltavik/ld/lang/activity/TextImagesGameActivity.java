/*
 * Hosts the image-guessing game in one of two modes, picked by the selCategory intent extra. A
 * value of 1 adds TextImageGameFragment with a challenge title; any other value, including a
 * missing extra, adds TextImageGameFragment2. Labels from loadStringMap supply the toolbar title
 * and the exit dialog texts. Back asks for confirmation, and without a network connection first
 * cancels Picasso requests tagged TextImageGametag.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.fragment.TextImageGameFragment;
import com.seltavik.ld.lang.fragment.TextImageGameFragment2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class TextImagesGameActivity extends ActionBarHomeActivity {
    private androidx.fragment.app.Fragment fragment;
    private HashMap<String, String> labels;
    private FragmentTransaction fragmentTransaction;

    private String title;

    private static void cancelDialog(DialogInterface d, int id) {
        d.cancel();
    }

    /**
     * Yes handler: closes the dialog and finishes the activity, leaving the game.
     */
    private void confirmExit(DialogInterface d, int id) {
        d.cancel();
        finish();
    }

    @Override
    public void onBackPressed() {
        TextImagesGameActivity activity = this;
        // When offline, pending image loads under this tag are cancelled before the dialog
        // appears; when online they keep running while the user decides.
        if(!AppHelper.isNetworkConnected(activity)) {
            Picasso.get().cancelTag((Object) "TextImageGametag");
        }

        // setCancelable(false) forces a choice of Yes or No; tapping outside or pressing Back
        // again does not close the dialog.
        new AlertDialog.Builder(activity).setMessage(activity.labels.get("msgExit")).setPositiveButton(activity.labels.get("lblYesAlert"), (dialog, id) -> confirmExit(dialog, id)).setNegativeButton(activity.labels.get("lblNoAlert"), (dialog, id) -> cancelDialog(dialog, id)).setCancelable(false).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).edit();
        AppHelper.installCrashLogger();
        AppHelper.installCrashLogger();
        // With stopDayOffset 0 the user is sent to the splash screen and the game is never built.
        if(AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            this.finish();
            return;
        }

        super.setContentView(R.layout.activity_scramble);
        this.labels = loadStringMap();
        setupBannerAd();
        // A missing extra defaults to 0, which takes the else branch.
        int category = getIntent().getIntExtra("selCategory", 0);
        if(category == 1) {
            this.fragment = new TextImageGameFragment();
            this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            this.fragmentTransaction.add(R.id.rl_fragment, this.fragment);
            // If a label key is missing, string concatenation puts the text "null" into the title.
            title = labels.get("lblGuessVisualForWord") + " " + labels.get("lblGameCategoryChallenge");
            fragmentTransaction.commit();
        }
        else {
            this.fragment = new TextImageGameFragment2();
            this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.rl_fragment, this.fragment);
            title = labels.get("lblGuessVisualForWord");
            fragmentTransaction.commit();
        }

        // The toolbar is looked up after setContentView, since the view exists only once the
        // layout is inflated.
        Toolbar toolBar = findViewById(R.id.custom_toolbar);
        super.setupToolbar(title, toolBar);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Analytics failures are caught and printed, so the start lifecycle always continues.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Image game game/challenge");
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
