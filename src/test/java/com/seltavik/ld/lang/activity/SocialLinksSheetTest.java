/*
 * Opens the "Get in touch" bottom sheet from the drawer and checks that each social button starts
 * a view intent for its page. It then checks that, with no network, a button starts nothing and
 * shows the app's internet-error toast. The buttons and their expected pages are paired by index
 * in two arrays.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialLinksSheetTest {

    @Test
    public void getInTouchOpensEachPageAndSaysSoOffline() throws Exception {
        Activity home = AppRun.homeIn("German");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.get_in_touch, 0);
        AppRun.idle();
        // The sheet is a fragment found by its tag; the idle before it lets the fragment
        // transaction commit.
        View sheet = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bottom sheet").getView();
        assertTrue(AppRun.texts(sheet).contains("Get in touch"));

        int[] buttons = {R.id.fbBtn, R.id.twiterBtn, R.id.instaBtn, R.id.tumblrBtn};
        String[] pages = {"https://www.facebook.example/samplestudio/", "https://twitter.example/Sample_Studio",
                "https://www.instagram.example/sample_studio/?hl=en", "https://sample-studio.tumblr.example/"};
        // Each click's intent is read and removed from the started queue before the next button is
        // clicked.
        for (int i = 0; i < buttons.length; i++) {
            sheet.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], shadowOf(home).getNextStartedActivity().getDataString());
        }

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null puts the app offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sheet.findViewById(R.id.fbBtn).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // The expected text is taken from the app's own string map, so the check does not
        // hard-code the message.
        assertEquals(ActionBarHomeActivity.loadStringMap().get("msgInternetErrorAlert"), ShadowToast.getTextOfLatestToast());
    }
}
