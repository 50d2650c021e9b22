/*
 * Tests the first launch. The splash unpacks the package database and the user database into the
 * files folder and asks for consent. It then leads to the phone home screen, whose native-language
 * list leaves out English and Turkish. Picking German restarts through the splash and shows the
 * categories in German.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartUnpacksAsksConsentAndReachesTheCategories() throws Exception {
        Activity splash = AppRun.launch();
        // Start-up work runs in the background, so the test waits until the latest dialog contains
        // the consent-yes button before checking the unpacked files.
        AppRun.waitFor("consent dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_consent_yes) != null);
        File files = splash.getFilesDir();
        assertTrue(new File(files, "pkg_iLP_ldprodlangpkg/pkg_iLP_ldprodlangpkg.db").isFile());
        assertTrue(new File(files, "userDB.db").isFile());

        Activity home = AppRun.next(splash);
        assertEquals(HomePhoneActivity.class, home.getClass());
        Dialog choice = ShadowDialog.getLatestDialog();
        List<String> languages = AppRun.texts(choice.getWindow().getDecorView());
        assertTrue(languages.contains("German"));
        assertFalse(languages.contains("English"));
        assertFalse(languages.contains("Turkish"));

        ListView list = choice.findViewById(R.id.Base_list1);
        // Finds German among the list's laid-out children, so its row must be on screen; its
        // position is also passed as the row id to performItemClick.
        int german = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains("German")) german = i;
        }
        list.performItemClick(list.getChildAt(german), german, german);
        Activity restarted = AppRun.next(home);
        assertEquals(SplashActivity.class, restarted.getClass());
        Activity categories = AppRun.next(restarted);
        assertTrue(AppRun.texts(categories.getWindow().getDecorView()).contains("Tiere")); // Animals, in German
    }
}
