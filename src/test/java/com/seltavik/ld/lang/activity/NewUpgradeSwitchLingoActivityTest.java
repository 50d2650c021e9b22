package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewUpgradeSwitchLingoActivityTest {

    @Test
    public void explore() throws Exception {
        Activity home = SingleLanguageBeProTest.home("British English");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.potpourri, 0);
        Activity potpourri = AppRun.next(home);
        AppRun.idle();
        ((Toolbar) potpourri.findViewById(R.id.custom_toolbar)).getMenu().performIdentifierAction(R.id.language_selection, 0);
        Activity selection = AppRun.next(potpourri);
        ListView languages = selection.findViewById(R.id.lv_list);
        System.out.println("LANGS " + AppRun.texts(languages));
        SingleLanguageBeProTest.tap(languages, "French");
        Activity lingo = AppRun.next(selection);
        System.out.println("LINGO " + lingo.getClass() + AppRun.texts(lingo.getWindow().getDecorView()));
        lingo.findViewById(R.id.btn_watch_vedio).performClick();
        AppRun.idle();
        System.out.println("DIALOG " + AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        lingo.findViewById(R.id.btnclose).performClick();
        SharedPreferences prefs = lingo.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        System.out.println("PREFS " + prefs.getAll());
        System.out.println("FINISHED " + lingo.isFinishing());
    }
}
