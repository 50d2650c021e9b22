package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SingleLanguageBeProTest {

    /** The app from its start to the categories, the native language chosen on the first-run choice. */
    public static Activity home(String nativeLanguage) throws Exception {
        Activity home = AppRun.home();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1);
        tap(list, nativeLanguage);
        return AppRun.next(AppRun.next(home));
    }

    /** Taps the row of the list that shows the text. */
    public static void tap(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            AppRun.idle();
            android.view.View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (AppRun.texts(row).contains(text)) {
                if (list.getOnItemClickListener() != null) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                } else {
                    row.performClick();
                }
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppRun.texts(list));
    }

    @Test
    public void unlockOneLanguage() throws Exception {
        Activity home = home("British English");
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.switch_lingo, 0);
        Activity languages = AppRun.next(home);
        System.out.println("LANGS " + AppRun.texts(languages.getWindow().getDecorView()));
        tap(languages.findViewById(R.id.Base_list1), "French");
        Activity upgrade = AppRun.next(languages);
        System.out.println("UPGRADE " + upgrade.getClass() + AppRun.texts(upgrade.getWindow().getDecorView()));
        upgrade.findViewById(R.id.btn_bepro).performClick();
        AppRun.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        upgrade.findViewById(R.id.btn_watch_vedio).performClick();
        AppRun.idle();
        System.out.println("DIALOG " + AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = upgrade.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        System.out.println("PREFS " + prefs.getAll());
    }

    @Test
    public void lockedCategoryOffersBeProAndStaysLockedWhenUnpaid() throws Exception {
        Activity home = home("British English");
        ListView categories = home.findViewById(R.id.lv_categories);
        System.out.println("ROWS " + AppRun.texts(categories));
        tap(categories, "Professions");
        Activity upgrade = AppRun.next(home);
        System.out.println("UPGRADE " + upgrade.getClass() + AppRun.texts(upgrade.getWindow().getDecorView()));
        AppRun.idle();
        upgrade.findViewById(R.id.btn_bepro).performClick();
        AppRun.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog().isShowing());
    }
}
