/*
 * Goes from home to Potpourri, opens its toolbar language menu and taps French, which is locked
 * and opens NewUpgradeSwitchLingoActivity with three offers. Watching a video shows a loading
 * dialog. After three seconds of main-looper time a toast reports that the video failed, and
 * French is not added to target_languages. Be Pro finishes this screen and opens
 * NewUpgradeActivity; pressing back there finishes it, and the stored target language id and name
 * read 7 and TURKISH.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewUpgradeSwitchLingoActivityTest {

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    @Test
    public void switchingToALockedLanguageByVideoFindsNoVideoAndKeepsTheTarget() throws Exception {
        Activity home = AppRun.homeIn("British English");
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.potpourri, 0);
        Activity potpourri = AppRun.next(home);
        // Idling runs the pending main-looper work on Potpourri before its toolbar item is
        // performed.
        AppRun.idle();
        ((Toolbar) potpourri.findViewById(R.id.custom_toolbar)).getMenu().performIdentifierAction(R.id.language_selection, 0);
        Activity selection = AppRun.next(potpourri);
        // Uses SingleLanguageBeProTest's list tap helper.
        SingleLanguageBeProTest.tap(selection.findViewById(R.id.lv_list), "French");
        Activity lingo = AppRun.next(selection);
        assertEquals(NewUpgradeSwitchLingoActivity.class, lingo.getClass());
        assertTrue(AppRun.texts(lingo.getWindow().getDecorView()).containsAll(List.of("Proceed to purchase", "Be Pro", "Watch now")));

        lingo.findViewById(R.id.btn_watch_vedio).performClick();
        AppRun.idle();
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Loading video..."));
        // Moving the main looper's clock on by three seconds runs the tasks posted with a delay
        // during the video load, after which the failure toast is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("The video could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The default of "" means the assertion also holds when the key was never written.
        assertFalse(prefs.getString("target_languages", "").contains("FRENCH"));

        // Be Pro leads to the upgrade page; leaving it unpaid puts the earlier target back
        lingo.findViewById(R.id.btn_bepro).performClick();
        Activity upgrade = AppRun.next(lingo);
        assertEquals(NewUpgradeActivity.class, upgrade.getClass());
        // Be Pro finishes the switch screen as soon as the upgrade page starts.
        assertTrue(lingo.isFinishing());
        upgrade.onBackPressed();
        assertTrue(upgrade.isFinishing());
        // The defaults 0 and "" would fail here, so these values must actually be stored after
        // leaving the upgrade page unpaid.
        assertEquals(7, prefs.getInt("target_language_id", 0));
        assertEquals("TURKISH", prefs.getString("target_language_name", ""));
    }
}
