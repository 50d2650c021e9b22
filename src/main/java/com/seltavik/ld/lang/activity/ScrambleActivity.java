/*
 * Hosts the scramble game and picks one of two fragments from the selCategory intent extra.
 * Category 1 gets ScrambleFragment with the challenge title, and any other value gets
 * ScrambleFragment2 with the game title. A banner ad and the toolbar are set up around the
 * fragment container. A back press opens a confirmation dialog, and its Yes button finishes the
 * activity.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.fragment.ScrambleFragment;
import com.seltavik.ld.lang.fragment.ScrambleFragment2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;

import java.util.HashMap;

public class ScrambleActivity extends ActionBarHomeActivity {

	private HashMap<String, String> strings;
	private Fragment currentFragment;
	private FragmentTransaction transaction;
	private String gameTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppHelper.installCrashLogger();
		// When AppHelper.stopDayOffset is 0 the user is redirected to the splash screen, and no
		// layout or fragment is set up.
		if (AppHelper.stopDayOffset==0)
		{
			AppHelper.redirectToSplash(this);
			finish();
			return;
		}
		setContentView(R.layout.activity_scramble);
		strings = loadStringMap();
		setupBannerAd();
        int category = getIntent().getIntExtra("selCategory", 0);
		
		// A missing selCategory defaults to 0, which selects ScrambleFragment2.
		if(category==1)
		{
			currentFragment=new ScrambleFragment();
			transaction=getSupportFragmentManager().beginTransaction();
			// The fragment is only committed on a fresh start; after a configuration change the
			// system restores the existing fragment.
			transaction.add(R.id.rl_fragment, currentFragment);
			gameTitle=strings.get("lblChallengeScramble");

			if (savedInstanceState == null) transaction.commit();
		}
		else
		{
			currentFragment=new ScrambleFragment2();
			transaction=getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.rl_fragment, currentFragment);
			if (savedInstanceState == null) transaction.commit();
			gameTitle=strings.get("lblGameScramble");
		}
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(gameTitle, toolbar);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Handler for the No button: it only closes the dialog, so the game keeps running.
	 */
	private static void cancelDialog(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	@Override
	public void onBackPressed()
	{
		// The dialog cannot be dismissed with the back key or by touching outside it, so the user
		// must choose Yes to leave or No to stay.
		new AlertDialog.Builder(this)
        .setMessage(strings.get("msgExit"))
        .setPositiveButton(strings.get("lblYesAlert"), (dialog, id) -> exitGame(dialog, id))
        .setNegativeButton(strings.get("lblNoAlert"), (dialog, id) -> cancelDialog(dialog, id))
        .setCancelable(false)
        .show();
	}

	private void exitGame (DialogInterface dialog, int id)
	{
		dialog.cancel();
		finish();
	}
	
	@Override
	public void onStart() {
		// Logs an analytics event on each start. Analytics exceptions are printed, and
		// super.onStart still runs.
		try {
			Analytics.getInstance(this);
			Analytics.getInstance(this);
			Analytics.logEvent("Scramble game/challenge");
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
