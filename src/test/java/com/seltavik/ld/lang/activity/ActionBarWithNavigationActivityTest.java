/*
 * Drives the home screen's navigation drawer, its header sign-in, the logout confirmation and the
 * toolbar options menus, checking which screen each item starts. Every step works on one
 * signed-out, first-run home screen with German chosen as the native language. Each drawer tap
 * consumes the intent it started, so the next check sees only what its own tap started. The
 * sign-in step gives the requested sign-in activity's RESULT_OK back to home and expects a current
 * user afterwards.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer and the options menu of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarWithNavigationActivityTest {

    @Before
    public void newProcess() {
        // Drops the static state left by earlier tests in this JVM, so the test starts as a fresh
        // install that is signed out.
        AppRun.newProcess();
    }

    private Activity home;

    /** Taps the drawer item and returns what it started. */
    private Intent tap(int item) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The item must be offered in the drawer before its action runs.
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        // Runs whatever the item's handler posted before the started intent is read.
        AppRun.idle();
        // This is null when the item starts nothing, as for a message or a bottom sheet.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Everything up to the last dot is removed, so "a.b.HomePhoneActivity" becomes
        // "HomePhoneActivity".
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void everyItemRoutesWhereTheCodeSays() throws Exception {
        home = AppRun.homeIn("German");

        assertEquals("HomePhoneActivity", screen(tap(R.id.category)));
        assertEquals("StaplesActivity", screen(tap(R.id.quick_list)));
        assertEquals("PotpurriActivity", screen(tap(R.id.potpourri)));
        assertEquals("GameActivity", screen(tap(R.id.game)));
        assertNull(tap(R.id.edubank)); // no favourites yet, signed out: a message
        // The message is the string map's msgFavoriteEmptyAlert text.
        assertEquals(ActionBarHomeActivity.loadStringMap().get("msgFavoriteEmptyAlert"), ShadowToast.getTextOfLatestToast().toString());
        assertEquals("BaseLanguageActivity", screen(tap(R.id.switch_lingo)));
        assertEquals("ContributeDialog", screen(tap(R.id.contribute)));
        assertEquals("SettingsActivity", screen(tap(R.id.setting)));
        Intent bePro = tap(R.id.bepro);
        assertEquals("NewUpgradeActivity", screen(bePro));
        assertEquals("Settings", bePro.getStringExtra("fromPage"));
        // Share and feedback start a chooser, and the intent the chooser offers is carried in
        // EXTRA_INTENT.
        Intent share = tap(R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        Intent rate = tap(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().startsWith("https://play.google.com/store/apps/details"));
        Intent feedback = tap(R.id.send_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", feedback.getType());
        assertTrue(tap(R.id.more_app).getDataString().startsWith("https://play.google.com/store/apps/dev"));
        assertNull(tap(R.id.get_in_touch));
        // Get in touch starts no activity; instead it adds a fragment tagged "bottom sheet".
        assertNotNull(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bottom sheet"));

        // Sign in from the drawer's header, then "logout" signs out again.
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.logout).isVisible());
        ActionBarWithNavigationActivity.navHeaderTextView.performClick();
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        // The sign-in request is rerouted to the sign-in library's KickoffActivity so that it
        // actually runs. Home is then handed RESULT_OK for that request.
        AppRun.open(new Intent(signIn).setClassName(home, "com.firebase.ui.auth.KickoffActivity"));
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        AppRun.idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        tap(R.id.logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout asks first; its positive button signs out, and the logout item hides again.
        AppRun.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(menu.findItem(R.id.logout).isVisible());

        // The options menu: search on the home screen, the language choice on the potpourri screen.
        Menu options = ((Toolbar) home.findViewById(R.id.custom_toolbar)).getMenu();
        options.performIdentifierAction(R.id.action_search, 0);
        assertEquals("SearchActivity", screen(shadowOf(home).getNextStartedActivity()));
        tap(R.id.potpourri);
        // The intent from the potpourri tap is dropped and the screen is built directly, so its
        // own toolbar menu can be used.
        Activity potpourri = AppRun.open(new Intent(home, PotpurriActivity.class));
        ((Toolbar) potpourri.findViewById(R.id.custom_toolbar)).getMenu().performIdentifierAction(R.id.language_selection, 0);
        assertEquals("PotpurriLanguageSelection", screen(shadowOf(potpourri).getNextStartedActivity()));
    }
}
