/*
 * Hosts the war-of-words game. selCategory 1 shows ArmyGameFragment under the
 * lblChallengeArmyOfCategories title; any other value shows ArmyGameFragment2 under
 * lblGameArmyOfCategories. The fragment is added only when savedInstanceState is null, so after a
 * configuration change the fragment restored by the FragmentManager stays and no second one is
 * stacked on it. Back opens a Yes/No exit dialog that cannot be cancelled.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.fragment.ArmyGameFragment;
import com.seltavik.ld.lang.fragment.ArmyGameFragment2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;

import java.util.HashMap;

public class WarOfWordsActivity extends ActionBarHomeActivity {
    private androidx.fragment.app.Fragment fragment;
    private HashMap<String, String> labels;
    private FragmentTransaction fragmentTransaction;
    private String title;

    private static void cancelDialog(DialogInterface d, int id) {
        d.cancel();
    }

    /**
     * Yes handler: cancels the dialog and finishes the activity.
     */
    private void confirmExit(DialogInterface d, int id) {
        d.cancel();
        finish();
    }

    @Override
    public void onBackPressed() {
        WarOfWordsActivity activity = this;
        // The dialog cannot be closed by touching outside; only Yes leaves the game.
        new AlertDialog.Builder(activity).setMessage(activity.labels.get("msgExit")).setPositiveButton(activity.labels.get("lblYesAlert"), (dialog, id) -> confirmExit(dialog, id)).setNegativeButton(activity.labels.get("lblNoAlert"), (dialog, id) -> cancelDialog(dialog, id)).setCancelable(false).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // A missing extra gives 0 and selects ArmyGameFragment2.
        int category = getIntent().getIntExtra("selCategory", 0);
        if(category == 1) {
            this.fragment = new ArmyGameFragment();
            this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            // On recreation the FragmentManager restores the earlier fragment into rl_fragment, so
            // the new instance above is left unused and the transaction is never committed.
            if(savedInstanceState == null) {
                this.fragmentTransaction.add(R.id.rl_fragment,this.fragment);
                this.fragmentTransaction.commit();
            }
            title = labels.get("lblChallengeArmyOfCategories");

        }
        else {
            this.fragment = new ArmyGameFragment2();
            this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            if(savedInstanceState == null) {
                this.fragmentTransaction.add(R.id.rl_fragment, this.fragment);
                this.fragmentTransaction.commit();
            }
            // The title is set on every creation, including restores, because the toolbar is set
            // up again with the layout.
            title = labels.get("lblGameArmyOfCategories");
        }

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
            Analytics.logEvent("War of words game/challenge");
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
