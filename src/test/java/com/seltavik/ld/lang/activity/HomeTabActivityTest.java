/*
 * Tests the two-pane tablet home under Robolectric, with screen qualifiers of 800 by 1280 dp. Each
 * test reaches the ordinary home in German and then opens HomeTabActivity directly, with the
 * clear-top and single-top flags. The first test follows the panes from languages and categories
 * to a category's words. The second test pauses the background loads that the category button
 * starts, by taking over the AsyncTask executor. It then checks that btn_language is enabled again
 * after the load is cancelled, and also after it finishes while the activity is stopped.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two-pane tablet home (StaplesActivity opens it on a wide screen when its interstitial closes). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class HomeTabActivityTest {

    @Before
    public void newProcess() {
        // Each test begins from a fresh app state prepared by AppRun.
        AppRun.newProcess();
    }

    @Test
    public void languagesAndCategoriesPanesReachACategorysWords() throws Exception {
        Activity wideHome = AppRun.homeIn("German");
        Activity home = AppRun.open(new Intent(wideHome, HomeTabActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Languages on the left; the first one's categories on the right, each opening its words.
        assertTrue(AppRun.texts(home.findViewById(R.id.holder_left)).contains("Turkish"));
        ListView right = home.findViewById(R.id.holder_right).findViewById(R.id.lv_categories);
        HomePhoneActivityTest.tap(right, "Tiere");
        // Opening the words screen happens asynchronously, so the test waits for the started
        // activity before reading it.
        AppRun.waitFor("the words screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Activity words = AppRun.next(home);
        assertEquals(WordsActivity.class, words.getClass());
        // The categoryName extra carries the German name exactly as tapped in the pane.
        assertEquals("Tiere", words.getIntent().getStringExtra("categoryName"));

        // "Categories": the categories on the left, the first one's words on the right.
        home.findViewById(R.id.btn_category).performClick();
        // The words pane fills asynchronously; "dog" appearing is the sign that it has loaded.
        AppRun.waitFor("the words pane", () -> AppRun.texts(home.findViewById(R.id.holder_right)).contains("dog"));
        List<String> left = AppRun.texts(home.findViewById(R.id.holder_left));
        assertTrue(left.toString(), left.contains("Tiere") && left.contains("Essen"));
    }

    @Test
    public void aTabLoadCancelledOrEndingInTheBackgroundLeavesTheTabsWorking() throws Exception {
        Activity wideHome = AppRun.homeIn("German");
        Activity home = AppRun.open(new Intent(wideHome, HomeTabActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        List<Runnable> loads = new ArrayList<>();
        // Each AsyncTask's work is collected into loads instead of being run, so the tab load
        // stays pending until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        home.findViewById(R.id.btn_category).performClick();
        // Cancelling the progress dialog while the load is still queued is the case under test.
        ShadowDialog.getLatestDialog().cancel();
        AppRun.idle();
        assertTrue(home.findViewById(R.id.btn_language).isEnabled());

        // the load ends while the screen is in the background; back, the categories show
        home.findViewById(R.id.btn_category).performClick();
        // The controller lets the test move this activity through pause, stop, start and resume by
        // hand.
        ActivityController<?> controller = AppRun.controllers.get(home);
        controller.pause().stop();
        // The queued loads finish only now, while the activity is stopped.
        loads.forEach(Runnable::run);
        AppRun.idle();
        controller.start().resume();
        AppRun.waitFor("the words pane", () -> AppRun.texts(home.findViewById(R.id.holder_right)).contains("dog"));
        assertTrue(home.findViewById(R.id.btn_language).isEnabled());
    }
}
