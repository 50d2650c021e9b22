/*
 * Tests the paid and video routes to unlocking content. A locked category opens the upgrade
 * screen, and a locked target language opens SingleLanguageBePro. With no billing store available,
 * purchases end in a toast and set no purchase flag. Rewarded ads are controlled through
 * RewardedAd.setTestRewardsGranted; the @After hook switches it off again so a granted reward
 * cannot leak into the next test. The tap and pickLanguage helpers find list rows by their visible
 * text, and texts gathers every text on a screen.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageChangeJob;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.RewardedAdsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleLanguageBeProTest {

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /**
     * What a new process starts with: none of the databases, labels, flags and the rewarded-ads manager an
     * earlier test left; the ads manager is made as the app makes it at its start.
     */

    @After
    public void noRewards() {
        // Resets the rewarded-video switch that the third test turns on for its own run.
        RewardedAd.setTestRewardsGranted(false);
    }

    /** Taps the row of the list that shows the text (a row with its own click listener, or a list item). */
    static void tap(ListView list, String text) {
        // Idling first lets pending loads fill the adapter; without it getCount could be zero and
        // the text would not be found.
        AppRun.idle();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter instead of being read from the visible children, so
            // rows outside the screen are found too; each row built is a new view, not the one on
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).contains(text)) {
                // A list with an item listener takes the click through performItemClick with the
                // row's position and id; otherwise the row's own click listener handles it.
                if (list.getOnItemClickListener() != null) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                } else {
                    row.performClick();
                }
                AppRun.idle();
                return;
            }
        }
        // Reached when no row shows the text, including when the list is empty.
        throw new AssertionError(text + " not in the list");
    }

    /** Home -> drawer "Switch Language" -> the language's row: the screen it opens. */
    static Activity pickLanguage(Activity home, String language) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.switch_lingo, 0);
        // Tapping a row in the languages list starts the screen for that language, which is the
        // unlock screen when the language is locked.
        Activity languages = AppRun.next(home);
        tap(languages.findViewById(R.id.Base_list1), language);
        return AppRun.next(languages);
    }

    static List<String> texts(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void lockedCategoryOffersBeProAndStaysLockedWhenTheStoreAnswersUnpaid() throws Exception {
        Activity home = AppRun.homeIn("British English");
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        tap(home.findViewById(R.id.lv_categories), "Professions");
        Activity upgrade = AppRun.next(home);
        assertEquals(NewUpgradeActivity.class, upgrade.getClass());
        // no price from the store: the code's fallback, 1.49 dollars
        assertTrue(texts(upgrade).containsAll(List.of("Unlock every word of this language.", "$ 1.49", "Be Pro")));

        // Play Billing has no store here: the purchase cannot start, nothing is unlocked
        upgrade.findViewById(R.id.btn_bepro).performClick();
        // Pressing Be Pro shows the store-unavailable toast and leaves both purchase flags false.
        assertEquals("The store is not available. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isTargetPurchased", false));
        assertFalse(prefs.getBoolean("inapp_purchase", false));

        // The premium flag also stays off, and closing the screen finishes it.
        assertFalse(prefs.getBoolean("isPremium", false));
        upgrade.findViewById(R.id.btnclose).performClick();
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void unlockingALanguageFindsNoStoreAndNoVideoAndLeavesTheTarget() throws Exception {
        Activity home = AppRun.homeIn("British English");
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        // French is locked for this British English user, so picking it opens the unlock screen,
        // which offers both a purchase and a video.
        Activity unlock = pickLanguage(home, "French");
        assertEquals(SingleLanguageBePro.class, unlock.getClass());
        assertTrue(texts(unlock).containsAll(List.of("$ 1.49", "Be Pro", "Watch now")));

        unlock.findViewById(R.id.btn_bepro).performClick();
        assertEquals("The store is not available. Please try again later.", ShadowToast.getTextOfLatestToast());

        // the ads stand-in finds no video: still loading, then "not loaded, try later"
        unlock.findViewById(R.id.btn_watch_vedio).performClick();
        AppRun.idle();
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Loading video..."));
        // Advancing the main looper's clock by three seconds lets the loading dialog give up and
        // show the failure toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("The video could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast());
        // Nothing about French is saved: it is not in the target list, and no video-watched
        // language id is stored.
        assertFalse(prefs.getString("target_languages", "").contains("FRENCH"));
        assertEquals(0, prefs.getInt("vedio_watch_target_language_id", 0));

        unlock.findViewById(R.id.btnclose).performClick();
        assertTrue(unlock.isFinishing());
        // Closing the screen leaves the earlier target in place, id 7 named TURKISH.
        assertEquals(7, prefs.getInt("target_language_id", 0));
        assertEquals("TURKISH", prefs.getString("target_language_name", ""));
    }

    @Test
    public void aWatchedVideoUnlocksTheLanguageForTwoDaysThenItIsLockedAgain() throws Exception {
        RewardedAd.setTestRewardsGranted(true); // the test's own call: a video that loads and rewards
        // The new process starts after rewards are switched on, so the ads manager created at
        // start-up sees them.
        AppRun.newProcess();
        Activity home = AppRun.homeIn("British English");
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        Activity unlock = pickLanguage(home, "French");
        // Two seconds of looper time lets the videos load before the watch button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the videos load
        unlock.findViewById(R.id.btn_watch_vedio).performClick();
        AppRun.idle();
        assertEquals("Switching the app to French...", ShadowToast.getTextOfLatestToast());
        // Searches all pending jobs for the trial-end service; its minimum latency must be 48 × 60
        // × 60 × 1000 = 172,800,000 ms, which is two days.
        JobInfo trialEnd = null;
        for (JobInfo job : home.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(LanguageChangeJob.TrialEndService.class.getName())) trialEnd = job;
        }
        assertEquals(48 * 60 * 60 * 1000L, trialEnd.getMinLatencyMillis());
        // After the toast, two more screen starts complete the switch; French then becomes the
        // target with id 5 and joins the target list.
        AppRun.next(AppRun.next(unlock));
        assertEquals(5, prefs.getInt("target_language_id", 0));
        assertTrue(prefs.getString("target_languages", "").contains("FRENCH"));

        // two days later the system runs the job
        Robolectric.buildService(LanguageChangeJob.TrialEndService.class).create().get().onStartJob(null);
        // Building the job service and calling onStartJob directly runs the trial's end at once;
        // the target falls back to id 7 and French leaves the list.
        assertEquals(7, prefs.getInt("target_language_id", 0));
        assertFalse(prefs.getString("target_languages", "").contains("FRENCH"));
        Activity again = pickLanguage(AppRun.home(), "French");
        // Picking French again reopens the unlock screen with the video row hidden.
        assertEquals(SingleLanguageBePro.class, again.getClass());
        // the video unlocks once only
        assertEquals(View.GONE, again.findViewById(R.id.ll_watch_vedio).getVisibility());
    }
}
