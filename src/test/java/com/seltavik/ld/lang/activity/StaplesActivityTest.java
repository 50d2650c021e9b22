/*
 * Tests the quick list, which holds the user's own category "My words" and the package's
 * "Staples". It renames and deletes the user's category through the long-press menu. It opens both
 * kinds: a user category shows its tagged words and languages, and the staples open a pager of
 * words and languages that leads to a word screen. The staples screen runs under an
 * ActivityController, so the test can pause and resume it around the rename, which makes the list
 * reload.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaplesActivityTest {

    /** Long-presses the list's first row and picks the item of its menu. */
    private static void menu(ListView list, String item) {
        // Long-presses the first laid-out row, so the list must already show at least one row; the
        // context menu appears as an AlertDialog, whose list is tapped by text.
        list.showContextMenuForChild(list.getChildAt(0));
        AppRun.idle();
        PotpurriActivityTest.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), item);
        AppRun.idle();
    }

    /** One page of a category's pager: its words (lv_words) or its languages (lv_languages). */
    private static ListView page(Activity pager, int id) {
        // Pages are looked up by view id among the pager's children, so only pages the pager has
        // already created can be found.
        ViewPager pages = pager.findViewById(R.id.pager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getId() == id) return (ListView) pages.getChildAt(i);
        }
        throw new AssertionError("no page " + id);
    }

    @Test
    public void quickListRenamesDeletesAndOpensACategorysWords() throws Exception {
        Activity home = AppRun.home();
        PotpurriActivityTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1), "American English");
        // Picking the language restarts the app through the splash, so two next calls are needed
        // to reach the home screen.
        Activity phone = AppRun.next(AppRun.next(home));
        ((NavigationView) phone.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.quick_list, 0);
        Intent[] next = new Intent[1];
        // The quick list is started after background work, so the test polls for the intent; the
        // one-element array lets the lambda store it.
        AppRun.waitFor("quick list", () -> (next[0] = shadowOf(phone).getNextStartedActivity()) != null);
        // Kept as a controller: the list reloads when the screen resumes after the rename.
        ActivityController<StaplesActivity> controller = Robolectric.buildActivity(StaplesActivity.class, next[0]).setup();
        StaplesActivity staples = controller.get();
        AppRun.idle();
        ListView list = staples.findViewById(R.id.lv_categories);
        assertEquals(Arrays.asList("My words", "Staples"), AppRun.texts(list));

        // The user's own category: the words tagged to it, and their grid in a language.
        PotpurriActivityTest.tap(list, "My words");
        Activity mine = AppRun.next(staples);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Tap a word to see it in every language."));
        // "My words" holds two words; its Turkish grid shows both, with horse and its two Turkish
        // texts in the first row.
        assertEquals(2, page(mine, R.id.lv_words).getCount());
        PotpurriActivityTest.tap(page(mine, R.id.lv_languages), "Turkish");
        RecyclerView grid = WordsActivityTest.allowStorage(AppRun.next(mine)).findViewById(R.id.lv_words);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("horse", "at", "aht"), AppRun.texts(WordsActivityTest.row(grid, 0)));

        menu(list, "Rename");
        // Pausing before the rename screen opens and resuming after it finishes matches the real
        // lifecycle, so the list reloads with the new name.
        controller.pause();
        Activity rename = AppRun.next(staples);
        assertEquals(EditCatDialog.class, rename.getClass());
        ((EditText) rename.findViewById(R.id.txt_category_name)).setText("Travel words");
        rename.findViewById(R.id.btn_save).performClick();
        assertTrue(rename.isFinishing());
        controller.resume();
        AppRun.idle();
        assertEquals(Arrays.asList("Travel words", "Staples"), AppRun.texts(list));
        menu(list, "Delete");
        // Delete removes the row at once, with no confirmation step.
        assertEquals(Arrays.asList("Staples"), AppRun.texts(list));

        // The package's staples: a pager of its words and of the languages.
        PotpurriActivityTest.tap(list, "Staples");
        Activity pager = AppRun.next(staples);
        assertEquals(StapleWordActivity.class, pager.getClass());
        ListView words = page(pager, R.id.lv_words);
        // The staples pager lists twelve words; tapping cat opens a word screen titled with the
        // category and the word, showing kedi.
        assertEquals(12, words.getCount());
        assertTrue(AppRun.texts(page(pager, R.id.lv_languages)).contains("German"));
        PotpurriActivityTest.tap(words, "cat");
        Activity word = AppRun.next(pager);
        assertEquals(WordActivity.class, word.getClass());
        assertTrue(AppRun.texts(word.getWindow().getDecorView()).containsAll(Arrays.asList("Staples - cat", "kedi")));
    }
}
