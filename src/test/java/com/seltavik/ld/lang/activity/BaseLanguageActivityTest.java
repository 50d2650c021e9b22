/*
 * Drives the switch of the learnt language end to end under Robolectric, starting from a home
 * screen whose native language is German. The language list is reached through the navigation
 * drawer. Its rows are checked for which languages are listed, disabled or locked, and tapping a
 * row is expected to change the stored target language. A locked language must lead to an unlock
 * screen and leave the stored target unchanged. An unlocked one must restart the home screen with
 * the new target, which the test confirms on a word's detail screen. The potpourri screen's own
 * language choice is checked for the same locked behaviour.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.appsupport.LanguageDataListener;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Switching the learnt (target) language: the drawer's "switch language" screen and the potpourri language choice. */
@RunWith(RobolectricTestRunner.class)
public class BaseLanguageActivityTest {

    /**
     * Runs before every test, so each test begins from the state that AppRun.newProcess sets up
     * instead of screens or preferences left by an earlier test.
     */
    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /** Taps the row (a view with its own click listener) that shows the text. */
    private static void tapRow(ListView list, String text) {
        // Each row is built afresh from the adapter with a null convertView rather than taken from
        // the list's laid-out children, so rows that are off screen are found too. The row's own
        // click listener has to do the work, because clicking the view does not go through the
        // ListView's item click.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).contains(text)) {
                row.performClick();
                // Lets the work posted by the click run before the caller looks for the screen it
                // started.
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Finds a row the same way as tapRow but does not click it, so callers can check its enabled
     * state or its lock marker as the adapter builds it at call time.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).contains(text)) return row;
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Fires the drawer's switch-language menu item as a tap would. AppRun.next then hands back the
     * screen that item started.
     */
    private static Activity switchLanguage(Activity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.switch_lingo, 0);
        return AppRun.next(home);
    }

    @Test
    public void lockedLanguageLeadsToItsUnlockScreenAnUnlockedOneBecomesTheTarget() throws Exception {
        Activity home = AppRun.homeIn("German");
        // This preferences file holds the stored target language, which the later assertions read.
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);

        // The other languages, named in the native language; the native one last and not selectable.
        Activity languages = switchLanguage(home);
        ListView list = languages.findViewById(R.id.Base_list1);
        List<String> names = AppRun.texts(list);
        // The names are shown in the native language, German, and the current target, Turkish, is
        // expected to be missing from the list.
        assertTrue(names.toString(), names.contains("Spanisch") && names.contains("Hindi"));
        assertFalse(names.contains("Türkisch"));
        assertFalse(row(list, "Deutsch").isEnabled());

        // Hindi is locked: its unlock screen; leaving it keeps Turkish.
        assertEquals(View.VISIBLE, row(list, "Hindi").findViewById(R.id.lock).getVisibility());
        tapRow(list, "Hindi");
        Activity unlock = AppRun.next(languages);
        assertEquals(SingleLanguageBePro.class, unlock.getClass());
        unlock.onBackPressed();
        // Backing out of the unlock screen must leave both stored target fields at their Turkish
        // values.
        assertEquals(7, prefs.getInt("target_language_id", 0));
        assertEquals("TURKISH", prefs.getString("target_language_name", ""));

        // Spanish, unlocked as a purchase leaves it, becomes the target: the words now show in Spanish.
        LanguageDataListener unlocked = new LanguageDataListener(home);
        unlocked.open(home);
        unlocked.addLanguage("SPANISH");
        unlocked.save(home);
        // The list is opened again so that it is built after the unlock, and the Spanish row is no
        // longer locked.
        languages = switchLanguage(home);
        tapRow(languages.findViewById(R.id.Base_list1), "Spanisch");
        // The tap starts one screen, and that screen starts the home screen again, hence the two
        // nested next calls.
        Activity restarted = AppRun.next(AppRun.next(languages));
        assertEquals(HomePhoneActivity.class, restarted.getClass());
        HomePhoneActivityTest.tap(restarted.findViewById(R.id.lv_categories), "Tiere");
        Activity words = AppRun.next(restarted);
        HomePhoneActivityTest.tap(words.findViewById(R.id.lv_words), "cat");
        List<String> word = AppRun.texts(AppRun.next(words).getWindow().getDecorView());
        // After the switch, the word "cat" is expected to show its German and Spanish forms, and
        // no longer the Turkish one.
        assertTrue(word.toString(), word.contains("Katze") && word.contains("gato"));
        assertFalse(word.contains("kedi"));

        // The potpourri language choice: a locked language leads to its unlock screen too.
        Activity potpourri = AppRun.open(new Intent(restarted, PotpurriActivity.class));
        ((androidx.appcompat.widget.Toolbar) potpourri.findViewById(R.id.custom_toolbar)).getMenu()
                .performIdentifierAction(R.id.language_selection, 0);
        Activity choice = AppRun.next(potpourri);
        ListView potpourriLanguages = choice.findViewById(R.id.lv_list);
        // The potpourri list marks a locked language with its own view, rlLocked, and sends a tap
        // on it to a different unlock screen.
        assertEquals(View.VISIBLE, row(potpourriLanguages, "Hindi").findViewById(R.id.rlLocked).getVisibility());
        tapRow(potpourriLanguages, "Hindi");
        assertEquals(NewUpgradeSwitchLingoActivity.class, AppRun.next(choice).getClass());
    }
}
