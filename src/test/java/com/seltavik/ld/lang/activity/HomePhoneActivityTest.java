/*
 * Walks both lists on the phone home screen. A category tapped in lv_categories opens
 * SecondActivity with that category's words. A language tapped in lv_languages opens a
 * SecondActivity of categories, and tapping a category there opens WordsActivity with its name in
 * the categoryName extra. The tap helper, which other tests reuse, finds a row by its text and
 * clicks it.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The phone home screen: its pager's category and language pages reach a category's words. */
@RunWith(RobolectricTestRunner.class)
public class HomePhoneActivityTest {

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /** Taps the row of the list that shows the text. */
    static void tap(ListView list, String text) {
        // Idling first lets pending list work finish before the rows are counted.
        AppRun.idle();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built through the adapter rather than read from the list's children, so
            // rows that are not laid out are still searched.
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).contains(text)) {
                // The laid-out child is passed when one exists at index i, otherwise the freshly
                // built row; performItemClick fires the list's item listener with position i and
                // its id.
                list.performItemClick(list.getChildCount() > i ? list.getChildAt(i) : row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // The failure message lists every text in the list, which shows which row names were
        // actually there.
        throw new AssertionError(text + " not in " + AppRun.texts(list));
    }

    @Test
    public void categoryAndLanguagePagesReachACategorysWords() throws Exception {
        Activity home = AppRun.homeIn("German");
        assertEquals(HomePhoneActivity.class, home.getClass());

        tap(home.findViewById(R.id.lv_categories), "Tiere");
        Activity words = AppRun.next(home);
        assertEquals(SecondActivity.class, words.getClass());
        List<String> texts = AppRun.texts(words.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("cat") && texts.contains("dog"));

        tap(home.findViewById(R.id.lv_languages), "Turkish");
        Activity categories = AppRun.next(home);
        assertEquals(SecondActivity.class, categories.getClass());
        tap(categories.findViewById(R.id.lv_categories), "Tiere");
        // The test polls until categories has a started activity queued, and only then takes it
        // with AppRun.next.
        AppRun.waitFor("the words screen", () -> org.robolectric.Shadows.shadowOf(categories).peekNextStartedActivity() != null);
        Activity grid = AppRun.next(categories);
        assertEquals(WordsActivity.class, grid.getClass());
        assertEquals("Tiere", grid.getIntent().getStringExtra("categoryName"));
    }
}
