/*
 * Checks, under Robolectric, that the home screen offers a newer image package once its last
 * recorded check is more than a month old. The test first signs in from the drawer header by
 * answering the sign-in request with RESULT_OK. It then backdates the last-check time in the
 * shared preferences and opens the category screen from the drawer, which runs the check again. It
 * waits for the update dialog and checks its text, the ticked image checkbox and the stored image
 * version. Finally it confirms that "Update" closes the dialog and starts DownloadPackageService
 * with isImage set.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's check for a newer image package (update_dialog_layout). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * JUnit runs this before each test, so every test starts with AppRun.newProcess.
     */
    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    @Test
    public void aMonthAfterTheLastCheckANewerImagePackageIsOffered() throws Exception {
        Activity home = AppRun.homeIn("German");
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        // Signed in from the drawer's header.
        ActionBarWithNavigationActivity.navHeaderTextView.performClick();
        // The header click starts an activity for a result, and receiveResult below needs this
        // same intent to deliver the answer.
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        // new Intent copies the sign-in intent, so giving the copy the kickoff class name leaves
        // the original unchanged for receiveResult.
        AppRun.open(new Intent(signIn).setClassName(home, "com.firebase.ui.auth.KickoffActivity"));
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        AppRun.idle();

        // The last check was 31 days ago: the home screen checks again and the server's image package is newer.
        prefs.edit().putLong("sp_date_last_lauch_audio_version", System.currentTimeMillis() - 31 * 86400000L).commit();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.category, 0);
        // The check runs on this newly opened activity, so the dialog and the started service are
        // looked for on again, not on home.
        Activity again = AppRun.open(shadowOf(home).getNextStartedActivity());
        // Waiting until the latest dialog contains btn_ok tells the update dialog apart from any
        // dialog that was shown earlier.
        AppRun.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // The expected label is taken from the app's own string map under lblAvailableUpdate, so
        // the assertion follows that map's text.
        assertTrue(AppRun.texts(update.getWindow().getDecorView()).contains(ActionBarHomeActivity.loadStringMap().get("lblAvailableUpdate")));
        assertTrue(((CheckBox) update.findViewById(R.id.checkbox_image_update)).isChecked());
        assertEquals(1, prefs.getLong("current_image_version", 0));

        // "Update" downloads the image package.
        update.findViewById(R.id.btn_ok).performClick();
        assertFalse(update.isShowing());
        // The download service is started from again, the activity that showed the dialog.
        Intent download = shadowOf(again).getNextStartedService();
        assertEquals(DownloadPackageService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra("isImage", false));
    }
}
