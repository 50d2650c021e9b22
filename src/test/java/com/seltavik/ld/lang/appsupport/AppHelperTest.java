/*
 * Verifies the rating prompt tied to visits of the quick list opened from the navigation drawer.
 * The first two visits show nothing, and the third shows a dialog with the general rating message.
 * Pressing Rate closes it, opens the store page and keeps the next three visits free of the
 * prompt. Each visit is judged by comparing the latest dialog before and after the list opens.
 */
package com.seltavik.ld.lang.appsupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    /** Drawer -> quick list, and back; returns the rate prompt if that visit showed one. */
    private static Dialog visitQuickList(Activity home) throws Exception {
        // Kept so that a dialog raised by this visit can be told from one left over from an
        // earlier visit.
        Dialog before = ShadowDialog.getLatestDialog();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.quick_list, 0);
        Activity staples = AppRun.next(home);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Finishing the quick list returns to home, so the next visit starts from the same place.
        staples.finish();
        // Only a new, showing dialog that contains the rate message view counts as the prompt; any
        // other dialog, or none, yields null.
        return latest != before && latest.isShowing() && latest.findViewById(R.id.rateMsg) != null ? latest : null;
    }

    @Test
    public void ratePromptEveryThirdQuickListVisitUntilRated() throws Exception {
        Activity home = AppRun.homeIn("German");
        assertNull(visitQuickList(home));
        assertNull(visitQuickList(home));
        Dialog rate = visitQuickList(home);
        assertNotNull(rate);
        // The expected text is taken from the app's own string map under the key
        // msgAppiRaterGeneral rather than written as a literal.
        assertEquals(ActionBarHomeActivity.loadStringMap().get("msgAppiRaterGeneral"),
                ((TextView) rate.findViewById(R.id.rateMsg)).getText().toString());

        rate.findViewById(R.id.btnRate).performClick();
        assertFalse(rate.isShowing());
        // The Rate button must start an activity whose data is the store page address.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.turkish", store.getDataString());
        // rated: the next prompt waits 15 days, whatever the counter says
        for (int i = 0; i < 3; i++) assertNull(visitQuickList(home));
    }
}
