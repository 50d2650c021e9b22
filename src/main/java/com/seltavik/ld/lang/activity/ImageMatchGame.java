/*
 * Runs the image match game. It checks start-up state, loads labels and a banner, and chooses the
 * challenge or the plain match fragment from the selCategory extra. The toolbar title follows the
 * same choice. Back presses lead only to a confirmation dialog whose texts come from the label map
 * filled in onCreate. Start and stop report to Analytics.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.fragment.ImageMatchGameFragment;
import com.seltavik.ld.lang.fragment.ImageMatchGameFragment2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class ImageMatchGame extends ActionBarHomeActivity {
    /**
     * Label texts by key, loaded in onCreate; the exit dialog reads msgExit, lblYesAlert and
     * lblNoAlert from it.
     */
    private HashMap<String, String> strings;
    private Fragment fragment;
    private FragmentTransaction fragmentTransaction;
    private String title;

    /**
     * Yes in the exit dialog: dismisses it and finishes the activity.
     */
    private void confirmExit(DialogInterface arg0, int arg1) {
        arg0.cancel();
        finish();
    }

    private static void cancelDialog(DialogInterface arg0, int arg1) {
        arg0.cancel();

    }

    @Override
    public void onBackPressed() {

        // Offline, image loads tagged ImageMatchGametag are cancelled first; online they keep
        // going.
        if (!AppHelper.isNetworkConnected(this)){
            Picasso.get().cancelTag((Object) "ImageMatchGametag");
        }
        // The dialog cannot be dismissed by back or outside taps, and the default back handling is
        // skipped, so only the yes button closes the screen.
        new AlertDialog.Builder(this).setMessage(strings.get("msgExit")).setPositiveButton(strings.get("lblYesAlert"), (arg0, arg1) -> confirmExit(arg0,arg1)).setNegativeButton(strings.get("lblNoAlert"), (arg0, arg1) -> cancelDialog(arg0,arg1)).setCancelable(false).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SharedPreferences pref = context
                .getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                        0);
        SharedPreferences.Editor editor = pref.edit();
        AppHelper.installCrashLogger();
        AppHelper.installCrashLogger();
        // With stopDayOffset at 0 the splash screen is opened instead and no game view is built.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();

        } else {
            setContentView(R.layout.activity_scramble);
            strings = loadStringMap();
            setupBannerAd();

            Intent intent = getIntent();
            int category_code = intent.getIntExtra("selCategory", 0);
            // Only selCategory 1 gives the challenge fragment and the longer title. Every other
            // value, including 0 when the extra is absent, gives ImageMatchGameFragment2.
            if (category_code == 1) {
                fragment = new ImageMatchGameFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.rl_fragment, fragment);
                title= strings.get("lblIMageMatch")+" "+strings.get("lblGameCategoryChallenge");
            } else {
                fragment = new ImageMatchGameFragment2();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.rl_fragment, fragment);
                title=strings.get("lblIMageMatch");
            }
            // The transaction is committed once, on a fresh start only, after either branch has
            // added its fragment into rl_fragment.
            if (savedInstanceState == null) {
                // On a restored start the fragment built above is never committed, so it is
                // dropped and the fragment already held by the fragment manager stays.
                fragmentTransaction.commit();
            }

            Toolbar toolbar = findViewById(R.id.custom_toolbar);
            setupToolbar(title,toolbar);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Exceptions from Analytics are printed and ignored so onStart still reaches super; the
        // event name matches the one the image quiz logs.
        try {
            Analytics.getInstance(this);

            Analytics.getInstance(this);

            Analytics.logEvent("Image game game/challenge");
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
}
