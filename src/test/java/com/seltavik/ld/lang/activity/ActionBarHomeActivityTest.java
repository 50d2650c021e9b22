package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads never fill in these tests. The home banner, the word-list and game interstitials, and the
 * exit banner each carry on without one.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarHomeActivityTest {

    @Before
    public void newProcess() {
        // Each test starts from a fresh install.
        AppRun.newProcess();
        // the game sounds (res/raw) open as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Lets the ads stand-in answer the loads asked for so far (it never fills one). */
    private static void adsAnswer() {
        // Moves the clock 2 s so the delayed ad answers arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void adsNeverLoadSoEveryScreenCarriesOnWithoutThem() throws Exception {
        Activity home = AppRun.homeIn("British English");
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        // the home screen's banner fails to load: its space collapses
        adsAnswer();
        // A height of 0 shows that the failed banner's space has collapsed.
        assertEquals(0, home.findViewById(R.id.adViewLayout).getLayoutParams().height);

        // leaving a words list the third time would show an interstitial: none loaded, the list just closes
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        SingleLanguageBeProTest.tap(home.findViewById(R.id.lv_languages), "Turkish");
        Activity categories = AppRun.next(home);
        SingleLanguageBeProTest.tap(categories.findViewById(R.id.lv_categories), "Animals");
        // The same intent is reopened each visit, so every visit is a new words screen.
        Intent animals = shadowOf(categories).getNextStartedActivity();
        for (int visit = 1; visit <= 3; visit++) {
            Activity words = AppRun.open(animals);
            adsAnswer();
            words.onBackPressed();
            assertTrue(words.isFinishing());
        }
        // The word-list counter is read from the same preferences file.
        assertEquals(4, prefs.getInt("for_word_list_interstitial_counter", 0)); // a shown ad would start it again at 0

        // a game's third start would show an interstitial: none loaded, the game starts at once
        home.findViewById(R.id.fab).performClick();
        Activity games = AppRun.next(home);
        ExpandableListView textGames = games.findViewById(R.id.elv_text);
        // getChildAt(2) only finds the row while it is on screen.
        textGames.performItemClick(textGames.getChildAt(2), 2, textGames.getItemIdAtPosition(2));
        Intent level = shadowOf(games).getNextStartedActivity();
        for (int visit = 1; visit <= 3; visit++) {
            Activity levels = AppRun.open(level);
            adsAnswer();
            levels.findViewById(R.id.btn_start).performClick();
            // The game opens on each of the three starts.
            assertTrue(AppRun.next(levels) != null);
        }
        assertEquals(4, prefs.getInt("for_quiz_interstitial_counter", 0));

        // the exit dialog's banner stays empty; Yes still leaves the app
        home.onBackPressed();
        // Back on home starts the exit screen.
        Activity exit = AppRun.next(home);
        assertEquals(AppExitActivity.class, exit.getClass());
        adsAnswer();
        // The banner is the first child; having no children means nothing was loaded into it.
        AdView banner = (AdView) ((ViewGroup) exit.findViewById(R.id.adViewLayout)).getChildAt(0);
        assertEquals(0, banner.getChildCount());
        exit.findViewById(R.id.exitYes).performClick();
        assertTrue(exit.isFinishing());
        // This extra in the result tells home to close the app.
        assertTrue(shadowOf(exit).getResultIntent().getBooleanExtra("IS_TO_APP_EXIT", false));
    }
}
