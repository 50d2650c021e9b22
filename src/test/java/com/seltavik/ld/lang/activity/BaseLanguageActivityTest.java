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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseLanguageActivityTest {

    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).contains(text)) { row.performClick(); AppRun.idle(); return; }
        }
        throw new AssertionError(text);
    }

    @Test
    public void explore() throws Exception {
        Activity home = AppRun.homeIn("German");
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.switch_lingo, 0);
        Activity languages = AppRun.next(home);
        tapRow(languages.findViewById(R.id.Base_list1), "Spanisch");
        Activity unlock = AppRun.next(languages);
        System.out.println("UNLOCK " + unlock.getClass());
        unlock.onBackPressed();
        AppRun.idle();
        System.out.println("AFTER BACK " + prefs.getInt("target_language_id", -1) + " " + prefs.getString("target_language_name", "?") + " finished=" + languages.isFinishing());

        LanguageDataListener bought = new LanguageDataListener(home);
        bought.open(home);
        bought.addLanguage("FRENCH");
        bought.save(home);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.switch_lingo, 0);
        languages = AppRun.next(home);
        tapRow(languages.findViewById(R.id.Base_list1), "FranzöSisch");
        System.out.println("DB after tap " + com.seltavik.ld.lang.utils.LanguageDatabase.getTargetLanguageName(home) + " prefs " + prefs.getAll());
        Activity splash = AppRun.next(languages);
        System.out.println("DB after splash " + com.seltavik.ld.lang.utils.LanguageDatabase.getTargetLanguageName(home));
        System.out.println("SPLASH " + splash.getClass());
        Activity home2 = AppRun.next(splash);
        System.out.println("HOME2 " + home2.getClass() + " " + prefs.getInt("target_language_id", -1) + " " + prefs.getString("target_language_name", "?"));
        HomePhoneActivityTest.tap(home2.findViewById(R.id.lv_categories), "Tiere");
        Activity second = AppRun.next(home2);
        System.out.println("WORDS " + AppRun.texts(second.getWindow().getDecorView()));
        HomePhoneActivityTest.tap(second.findViewById(R.id.lv_words), "cat");
        Activity word = AppRun.next(second);
        System.out.println("WORD " + word.getClass() + AppRun.texts(word.getWindow().getDecorView()));
    }
}
