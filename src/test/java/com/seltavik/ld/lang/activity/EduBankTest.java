/*
 * Checks the drawer's EduBank entry against the user's favourite words. With no favourites it only
 * shows a toast and starts no screen. After two words are starred in the Animals grid, it opens
 * WordsActivity titled EduBank, listing exactly those words.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's EduBank: the favourites screen (WordsActivity in its favourites mode). */
@RunWith(RobolectricTestRunner.class)
public class EduBankTest {

    @Test
    public void eduBankListsTheFavouriteWordsOrSaysItIsEmpty() throws Exception {
        Activity home = WordsActivityTest.home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.edubank, 0);
        assertEquals("EduBank is empty. Tap the star on a word to add it.", ShadowToast.getTextOfLatestToast());
        // The empty case must start nothing, so the toast alone is expected.
        assertNull(shadowOf(home).getNextStartedActivity());

        RecyclerView words = WordsActivityTest.grid(home, "Animals").findViewById(R.id.lv_words);
        // The star buttons of grid rows 1 and 3 are tapped, which makes those two words
        // favourites.
        WordsActivityTest.row(words, 1).findViewById(R.id.btn_rating).performClick();
        WordsActivityTest.row(words, 3).findViewById(R.id.btn_rating).performClick();
        drawer.getMenu().performIdentifierAction(R.id.edubank, 0);
        // The same drawer item now starts a screen instead of showing the toast.
        Activity eduBank = AppRun.next(home);
        assertEquals(WordsActivity.class, eduBank.getClass());
        assertTrue(AppRun.texts(eduBank.findViewById(R.id.custom_toolbar)).contains("EduBank"));
        words = eduBank.findViewById(R.id.lv_words);
        // Only the two starred words are listed.
        assertEquals(2, words.getAdapter().getItemCount());
        // Each row shows the English word, its Turkish form and its pronunciation.
        assertEquals(Arrays.asList("dog", "köpek", "kur-pehk"), AppRun.texts(WordsActivityTest.row(words, 0)));
        assertEquals(Arrays.asList("cow", "inek", "ee-nehk"), AppRun.texts(WordsActivityTest.row(words, 1)));
    }
}
