/*
 * Tests the tablet home screen, run at an 800dp width. On first start it shows a native-language
 * choice that leaves out English and Turkish. Picking French restarts the app through the splash
 * into a French home screen whose categories open the word list. Rows are picked by their text
 * with the HomePhoneActivityTest tap helper.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wide home screen (a tablet: the splash stores screenWidth >= 600). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class SingleTabActivityTest {

    @Before
    public void newProcess() {
        // A fresh process makes the first-run language dialog appear.
        AppRun.newProcess();
    }

    @Test
    public void firstRunNativeLanguageChoiceThenACategorysWords() throws Exception {
        Activity home = AppRun.home();
        assertEquals(SingleTabActivity.class, home.getClass());
        // The language choice is the latest dialog shown; its texts are the offered native
        // languages.
        Dialog choice = ShadowDialog.getLatestDialog();
        List<String> languages = AppRun.texts(choice.getWindow().getDecorView());
        assertTrue(languages.contains("French"));
        assertFalse(languages.contains("English"));
        assertFalse(languages.contains("Turkish"));

        HomePhoneActivityTest.tap((ListView) choice.findViewById(R.id.Base_list1), "French");
        Activity splash = AppRun.next(home);
        assertEquals(SplashActivity.class, splash.getClass());
        // The choice restarts the app through the splash, which reopens the wide home screen; the
        // language name is stored in lower case.
        Activity restarted = AppRun.next(splash);
        assertEquals(SingleTabActivity.class, restarted.getClass());
        assertEquals("french", home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0)
                .getString("base_language_name", ""));
        List<String> texts = AppRun.texts(restarted.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Catégories")); // the title, in French
        assertTrue(texts.contains("Animaux"));                       // Animals, in French

        HomePhoneActivityTest.tap(restarted.findViewById(R.id.lv_categories), "Animaux");
        Activity words = AppRun.next(restarted);
        assertEquals(WordsActivity.class, words.getClass());
        // The words screen receives the category name in the categoryName extra, exactly as it was
        // shown, in French.
        assertEquals("Animaux", words.getIntent().getStringExtra("categoryName"));
    }
}
