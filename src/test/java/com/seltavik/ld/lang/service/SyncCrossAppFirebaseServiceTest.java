/*
 * Tests the cross-promotion sync under Robolectric. The home screen schedules
 * SyncCrossAppFirebaseService with JobScheduler, and the test runs the service's work directly
 * instead of waiting for the scheduler. It then waits for the drawer's featured-app items to fill.
 * The checks cover that the two synced apps show by name, that the third slot stays hidden, and
 * that each drawer item and the flyer dialog open the app's store page.
 */
package com.seltavik.ld.lang.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Cross-promotion: the publisher's other apps read from the cloud (Firestore stand-in, FirestoreSeed) into the drawer and the flyer. */
@RunWith(RobolectricTestRunner.class)
public class SyncCrossAppFirebaseServiceTest {

    @Before
    public void newProcess() {
        AppRun.newProcess();
        // The static flag is set back to false before each test, so the app goes through its
        // initialisation again.
        GlobalApplication.firebaseInitialized = false;
    }

    @Test
    public void theHomeScreensSyncFillsTheFeaturedAppsAndShowsAFlyer() throws Exception {
        Activity home = AppRun.home(); // the first home screen, its native-language choice open
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();

        // the home screen queued the sync job; the system runs its work
        JobScheduler jobs = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1270 has to match the id the home screen schedules the sync with, or
        // getPendingJob returns nothing to check.
        assertEquals(SyncCrossAppFirebaseService.class.getName(), jobs.getPendingJob(1270).getService().getClassName());
        // Calling onHandleWork on the test thread runs the sync at once, in place of the system
        // scheduler.
        Robolectric.buildService(SyncCrossAppFirebaseService.class).create().get()
                .onHandleWork(new Intent(home, SyncCrossAppFirebaseService.class));
        // The drawer items are updated after the sync's results arrive, so the test waits for the
        // first one to turn visible.
        AppRun.waitFor("featured apps", () -> menu.findItem(R.id.more_app1).isVisible());

        assertEquals("Speak French", menu.findItem(R.id.more_app1).getTitle().toString());
        assertEquals("Speak Spanish", menu.findItem(R.id.more_app2).getTitle().toString());
        // Only two apps come back from the sync, so the third slot keeps its hidden state.
        assertFalse(menu.findItem(R.id.more_app3).isVisible());
        menu.performIdentifierAction(R.id.more_app2, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.languages.spanish",
                shadowOf(home).getNextStartedActivity().getDataString());

        Dialog flyer = ShadowDialog.getLatestDialog();
        // The flyer's picture has loaded once its progress bar is gone; tapping before then is not
        // tested.
        AppRun.loaded(() -> flyer.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        flyer.findViewById(R.id.flyer).performClick();
        // Tapping the flyer dismisses it and opens the same store page as the second drawer item.
        assertFalse(flyer.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.languages.spanish",
                shadowOf(home).getNextStartedActivity().getDataString());
    }
}
