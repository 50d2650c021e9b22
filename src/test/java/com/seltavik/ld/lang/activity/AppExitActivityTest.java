/*
 * Checks the exit prompt reached by pressing Back on the home screen, answered Later once and Yes
 * once. Each round opens the prompt from the for-result request home made and taps a button. It
 * then delivers the prompt's result code and intent back to home, so home reacts as it would on a
 * device.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.view.View;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back on the home screen asks whether to exit: "Later" stays, "Yes" closes the app. */
@RunWith(RobolectricTestRunner.class)
public class AppExitActivityTest {

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /** Back on the home screen, then the exit screen's button; its answer goes back to the home screen. */
    private static void backThenTap(Activity home, int button) throws Exception {
        home.onBackPressed();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // Home asks for the prompt under request code 810, and the answer comes back under that
        // code.
        assertEquals(810, asked.requestCode);
        Activity exit = AppRun.open(asked.intent);
        assertEquals(AppExitActivity.class, exit.getClass());
        assertTrue(AppRun.texts(exit.getWindow().getDecorView()).contains(ActionBarHomeActivity.loadStringMap().get("msgExit")));
        exit.findViewById(button).performClick();
        assertTrue(exit.isFinishing());
        // The finished prompt's result is forwarded by hand; until this call, home never sees the
        // answer.
        shadowOf(home).receiveResult(asked.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        AppRun.idle();
    }

    @Test
    public void laterStaysYesCloses() throws Exception {
        Activity home = AppRun.homeIn("German");

        backThenTap(home, R.id.exitLater);
        assertFalse(home.isFinishing());
        // After Later, home's transparent overlay is hidden again.
        assertEquals(View.GONE, home.findViewById(R.id.transparent_view_phone).getVisibility());

        backThenTap(home, R.id.exitYes);
        assertTrue(home.isFinishing());
        // Besides finishing home, Yes stores isExit as true in the app's preferences.
        assertTrue(home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("isExit", false));
    }
}
