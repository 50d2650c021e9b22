/*
 * Tests signing in and out from the drawer and from the email-choice screen, and how starred words
 * move between the local database and Firestore. The signIn helper takes the intent a screen
 * started for a result, runs the FirebaseUI kickoff activity with it and delivers that activity's
 * result back. It must therefore be called right after the click that starts sign-in. The cloud
 * helper reads a Firestore document by path and returns its fields, or null when the document is
 * absent. Each test begins from a new process, so no user, preferences or favourites carry over.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in and out (FirebaseUI / Firebase Auth stand-ins) and the favourites kept in the cloud (Firestore stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Prefix of the signed-in user's favourite documents; each document is named language_ plus
     * the word's entity id, for example language_102 for "dog".
     */
    private static final String FAVOURITES = "user_contribution/language/user_collection/local-user-1/favourite_collection/";

    @Before
    public void newProcess() {
        // Every test here assumes a signed-out start with no favourites.
        AppRun.newProcess();
    }

    static Map<String, Object> cloud(String path) {
        // Task.getResult throws if the task has not completed, so this helper relies on the read
        // having finished by the time it is called.
        return FirebaseFirestore.getInstance().document(path).get(Source.DEFAULT).getResult().getData();
    }

    /** The screen started the sign-in; the sign-in screen signs the user in and its result comes back. */
    static void signIn(Activity from) throws Exception {
        // Pops the intent the screen started for a result; the kickoff activity is opened with a
        // copy of it, so the extras reach the sign-in flow.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity kickoff = AppRun.open(new Intent(started.intent).setClassName(from, "com.firebase.ui.auth.KickoffActivity"));
        // Passing the kickoff's result code and data to the starting screen runs that screen's
        // onActivityResult as a real sign-in would; idling then lets the follow-up work finish.
        shadowOf(from).receiveResult(started.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
        AppRun.idle();
    }

    @Test
    public void signInFromTheDrawerSyncsFavouritesAndSignOutClearsThem() throws Exception {
        Activity home = WordsActivityTest.home();
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        // signed out, the user stars "dog" (102): kept locally, not yet in the cloud
        Activity search = SearchActivityTest.search(home);
        // Starring a word while signed out leaves exactly one favourite waiting to be synced.
        WordDialogTest.open(search, "dog").findViewById(R.id.btn_edubank).performClick();
        AppRun.idle();
        assertEquals(1, DatabaseUtils.getUnsyncedFavourites().size());

        ActionBarWithNavigationActivity.navHeaderTextView.performClick();
        signIn(home);
        // After sign-in, the drawer header shows the user's name, preferences hold the user id and
        // the login flag, and a login profile with the email is written to the cloud.
        assertEquals("Local User", ActionBarWithNavigationActivity.navHeaderTextView.getText().toString());
        assertEquals("local-user-1", prefs.getString("FIREBASE_USER_ID", null));
        assertTrue(prefs.getBoolean("IS_FIREBASE_LOGIN", false));
        assertEquals("local.user@example.com", cloud("user_detail/local-user-1/profile/login_info").get("email"));
        // The sync runs in the background, so the test waits until nothing is pending; the entity
        // id comes back from Firestore as a long, hence 102L.
        AppRun.waitFor("favourites synced", () -> DatabaseUtils.getUnsyncedFavourites().isEmpty());
        assertEquals(102L, cloud(FAVOURITES + "language_102").get("entity_id"));

        // sign out, after its confirmation: the user and the local favourites are gone
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Sign-out first asks for confirmation; the test presses that alert's positive button.
        menu.performIdentifierAction(R.id.logout, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Sign in", ActionBarWithNavigationActivity.navHeaderTextView.getText().toString());
        assertFalse(menu.findItem(R.id.logout).isVisible());
        // Signing out clears the local favourites, so word 102 is no longer starred, while its
        // cloud document is left in place.
        assertFalse(DatabaseUtils.isFavourite(102));

        // signing in again brings the cloud's favourites back
        ActionBarWithNavigationActivity.navHeaderTextView.performClick();
        signIn(home);
        // The second sign-in reads the favourites back from the cloud; they arrive already synced,
        // so none is pending.
        AppRun.waitFor("favourites read back", () -> DatabaseUtils.isFavourite(102));
        assertTrue(DatabaseUtils.getUnsyncedFavourites().isEmpty());
    }

    @Test
    public void signInFromTheEmailChoiceOfAFirstStar() throws Exception {
        Activity home = WordsActivityTest.home();
        Activity grid = WordsActivityTest.grid(home, "Animals");
        // signed out, the first star of "cat" (101) keeps it locally and offers to sign in
        WordsActivityTest.row(grid.findViewById(R.id.lv_words), 0).findViewById(R.id.btn_rating).performClick();
        // Confirms the alert shown on a first star while signed out, which leads to the
        // email-choice screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity choice = AppRun.next(grid);
        assertEquals(SelectionDialogEmailID.class, choice.getClass());

        ShadowDialog.getLatestDialog().findViewById(R.id.signIn_btn).performClick();
        // Here sign-in returns to the email-choice screen, which then finishes with RESULT_OK and
        // the signed-in email in its value extra.
        signIn(choice);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals("local.user@example.com", shadowOf(choice).getResultIntent().getStringExtra("value"));
        SharedPreferences prefs = choice.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        assertEquals("local-user-1", prefs.getString("FIREBASE_USER_ID", null));
        assertTrue(prefs.getBoolean("IS_FIREBASE_LOGIN", false));
        // Sign-in also writes an app record, with its name, into the user's app collection in the
        // cloud.
        assertEquals("Speak Turkish", cloud("user_detail/local-user-1/app_collection/127").get("app_name"));
        assertEquals("Local User", ActionBarWithNavigationActivity.navHeaderTextView.getText().toString());
        AppRun.waitFor("favourites synced", () -> DatabaseUtils.getUnsyncedFavourites().isEmpty());
        assertEquals("cat", cloud(FAVOURITES + "language_101").get("entity_name"));
    }

    @Test
    public void aStarSetOrClearedWhileSignedInIsWrittenToTheCloud() throws Exception {
        Activity home = WordsActivityTest.home();
        ActionBarWithNavigationActivity.navHeaderTextView.performClick();
        signIn(home);
        Activity search = SearchActivityTest.search(home);
        // While signed in, a star is written straight to the cloud, so nothing is left pending
        // locally.
        WordDialogTest.open(search, "horse").findViewById(R.id.btn_edubank).performClick();
        AppRun.idle();
        assertEquals(103L, cloud(FAVOURITES + "language_103").get("entity_id"));
        assertEquals("horse", cloud(FAVOURITES + "language_103").get("entity_name"));
        assertTrue(DatabaseUtils.isFavourite(103));
        assertTrue(DatabaseUtils.getUnsyncedFavourites().isEmpty());

        // Opening the word again and pressing the same button clears the star and deletes its
        // cloud document, so cloud returns null.
        WordDialogTest.open(search, "horse").findViewById(R.id.btn_edubank).performClick();
        AppRun.idle();
        assertNull(cloud(FAVOURITES + "language_103"));
        assertFalse(DatabaseUtils.isFavourite(103));
    }
}
