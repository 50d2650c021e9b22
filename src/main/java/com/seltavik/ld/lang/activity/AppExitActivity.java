/*
 * Shows a confirm-exit dialog with two buttons and, unless stored preferences turn ads off, a
 * medium-rectangle ad below them. Yes clears the static session flag on ActionBarHomeActivity,
 * saves isExit and finishes. Later only finishes. Both paths go through the overridden finish,
 * which returns a result intent whose IS_TO_APP_EXIT extra tells the launching screen whether exit
 * was confirmed.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.turkish.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

public class AppExitActivity extends Activity {
    private Button yesButton;
    /**
     * Set only by the Yes handler. It is read by finish to fill the result extra and by
     * onBackPressed.
     */
    private boolean exiting;
    private HashMap<String, String> labels;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Button laterButton;
    private AdRequest adRequest;
    AdView adView;
    LinearLayout adContainer;

    private void onLaterClicked(View view) {
        // The button is disabled before finishing so a second tap cannot act while the activity
        // closes. exiting stays false, so the result reports no exit.
        this.laterButton.setEnabled(false);
        finish();
    }

    private void onYesClicked(View view) {
        this.exiting = true;
        this.yesButton.setEnabled(false);
        // Clears the session flag held statically on ActionBarHomeActivity before the dialog
        // closes.
        ActionBarHomeActivity.sessionActive = false;
        this.prefsEditor.putBoolean("isExit", true);
        // apply writes asynchronously, so finish does not wait for the preference to reach disk.
        this.prefsEditor.apply();
        finish();
    }

    @Override
    public void finish() {
        // Because finish is overridden, every way of closing returns the same result intent. The
        // extra is false unless the Yes handler ran first.
        Intent intent = new Intent();
        intent.putExtra("IS_TO_APP_EXIT", this.exiting);
        setResult(-1, intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // back only closes the dialog once exit has been confirmed
        if (this.exiting) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call comes
        // ahead of super.onCreate. Clearing the background leaves only the layout to draw.
        getWindow().requestFeature(1);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_exit);
        this.labels = ActionBarHomeActivity.loadStringMap();
        this.prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        this.prefsEditor = this.prefs.edit();
        TextView exitTitle = (TextView) findViewById(R.id.exitTitle);
        TextView exitMsg = (TextView) findViewById(R.id.exitMsg);
        this.yesButton = (Button) findViewById(R.id.exitYes);
        this.laterButton = (Button) findViewById(R.id.exitLater);
        findViewById(R.id.main_parent_layout);
        // Without the string map the layout's own texts stay. With it, the title is fixed to
        // "Exit" while the message and button texts come from the map, and a missing key gives
        // null text.
        if (this.labels != null) {
            exitTitle.setText("Exit");
            exitMsg.setText(this.labels.get("msgExit"));
            this.yesButton.setText(this.labels.get("lblYesAlert"));
            this.laterButton.setText(this.labels.get("lblNoAlert"));
        }
        this.yesButton.setOnClickListener(view -> onYesClicked(view));
        this.laterButton.setOnClickListener(view -> onLaterClicked(view));
        try {
            adContainer = findViewById(R.id.adViewLayout);
            // Premium users get a zero-height container. Otherwise, unless the in-app remove-ads
            // flag is set, a new medium-rectangle AdView replaces any existing child. When that
            // flag is set, the container also collapses.
            if (prefs != null) {
                if (prefs.getBoolean("isPremium", false)) {
                    adContainer.getLayoutParams().height = 0;
                } else if (!prefs.getBoolean("to_check_remove_ads_inapp", false)) {
                    adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adContainer.removeAllViews();
                    adView = new AdView(this);
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView.setAdUnitId(getString(R.string.adUnitBannerId));
                    adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    adContainer.addView(adView);
                    try {
                        AdRequest.Builder builder = new AdRequest.Builder();
                        if (adView != null) {
                            // When non-personalized ads were chosen, the npa extra is attached to
                            // the request for the AdMob adapter.
                            if (prefs.getBoolean("is_ad_non_personalized", false)) {
                                Bundle extras = new Bundle();
                                extras.putString("npa", "1");
                                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                            }
                            adRequest = builder.build();
                        }
                        adView.loadAd(adRequest);
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                            }
                        });
                    } catch (Exception ignored) {
                        // If building or loading the ad throws, the container drops to zero height
                        // and is laid out again so no empty ad space remains.
                        if (adContainer != null) {
                            adContainer.getLayoutParams().height = 0;
                            adContainer.requestLayout();
                        }
                        ignored.printStackTrace();
                    }
                } else {
                    adContainer.getLayoutParams().height = 0;
                }
            }
        } catch (Exception ignored) {
            // Any other failure, such as the container view being absent, is logged, and the
            // dialog keeps working without an ad.
            ignored.printStackTrace();
        }
    }
}
