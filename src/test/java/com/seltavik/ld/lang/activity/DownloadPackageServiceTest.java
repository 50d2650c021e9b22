/*
 * Tests the audio and image package downloads end to end under Robolectric. Each test drives the
 * app's screens to a download prompt and serves the packages from a LocalServer that reads the
 * sample package the app unpacked. The test then runs the queued DownloadPackageService by hand
 * and checks the files under the extraction path and the flags in the app's preference file.
 * startServer must come after the app has started, so that the folder it serves exists, and before
 * the download is confirmed. download() only works once the app has queued a service start, and
 * the @After hook stops whatever server a test left running.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadPackageServiceTest {

    /**
     * Set only by startServer, so it stays null in tests that never serve packages.
     */
    private LocalServer server;
    private SharedPreferences prefs;

    @Before
    public void newProcess() {
        AppRun.newProcess();
        // This is the preference file the app keeps its download state in: isExtracting, complete,
        // downloadedFilePath, extractionPath and the version_<language> keys are all read from it
        // below.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
    }

    @After
    public void stopServer() {
        // The update-detection test never starts a server, so the field can be null here.
        if (server != null) server.stop();
    }

    /** The package server on this machine, serving packages made from the sample package the app unpacked. */
    private LocalServer startServer() throws Exception {
        // This folder exists only after AppRun.homeIn has run the app, which is why each test
        // starts the server after reaching the home screen.
        server = new LocalServer(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pkg_iLP_ldprodlangpkg"));
        server.start();
        return server;
    }

    /** Runs the download service the app started, as the system would, until the download is over. */
    private void download() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // This check makes sure the service started next is the one the app queued, with the
        // extras it put in the intent.
        assertEquals(DownloadPackageService.class.getName(), intent.getComponent().getClassName());
        // Robolectric runs onCreate and then onStartCommand with flags 0 and start id 1 on the
        // test thread; the work can go on elsewhere, hence the wait that follows.
        Robolectric.buildService(DownloadPackageService.class, intent).create().startCommand(0, 1);
        // Completion is read from the isExtracting flag going false; if the service never set it,
        // the default false ends the wait at once.
        AppRun.waitFor("the download's end", () -> !prefs.getBoolean("isExtracting", false));
    }

    private File voice(String name) {
        // Nothing is inserted between extractionPath and "voice/", so the stored path has to end
        // with a separator for the file to be found.
        return new File(prefs.getString("extractionPath", "") + "voice/" + name);
    }

    /** Home -> languages page -> Turkish -> a category: its words grid (storage access allowed), laid out. */
    private static RecyclerView words(Activity home, String category) throws Exception {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        SingleLanguageBeProTest.tap(home.findViewById(R.id.lv_languages), "Turkish");
        Activity categories = AppRun.next(home);
        SingleLanguageBeProTest.tap(categories.findViewById(R.id.lv_categories), category);
        Activity grid = AppRun.next(categories);
        // A null request means the grid asked for no permission, for example when it has already
        // been granted.
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        if (request != null) {
            shadowOf(grid).getNextStartedActivity(); // the system's permission dialog: the user allows
            shadowOf(grid.getApplication()).grantPermissions(request.requestedPermissions);
            // The array holds two results of 0, which is PackageManager.PERMISSION_GRANTED, one
            // for each of the two permissions the grid is expected to request.
            grid.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
            AppRun.idle();
        }
        RecyclerView words = grid.findViewById(R.id.lv_words);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null. A 480 by 2000 pixel area is enough
        // to bind the first rows.
        words.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        words.layout(0, 0, 480, 2000);
        return words;
    }

    @Test
    public void theAudioPackageAskedForByAWordIsDownloadedPlaysAndIsUpdatedWhenANewerOneIsOut() throws Exception {
        Activity home = AppRun.homeIn("British English");
        startServer();
        RecyclerView words = words(home, "Animals");
        // Adapter position 0 is the cat word, whose sound file is tr_cat.mp3.
        View cat = words.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_audio);
        cat.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Audio is missing for this language. Download it now?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming only queues the service start; idling lets that happen before download()
        // reads it.
        AppRun.idle();
        download();
        assertTrue(voice("tr_cat.mp3").isFile());
        assertTrue(voice("tr_wolf.mp3").isFile());
        assertEquals("1.0", prefs.getString("version_turkish", ""));

        List<DataSource> played = new ArrayList<>();
        // Every prepared source is recorded, and each one reports a duration of 500 ms with no
        // preparation delay, so playback can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        cat.performClick();
        // A second tap now plays exactly one source, the downloaded file, instead of showing the
        // prompt again.
        assertEquals(List.of(DataSource.toDataSource(home, Uri.fromFile(voice("tr_cat.mp3")))), played);

        // a month later the start asks the server for the package's version: a newer one is offered on the home screen
        server.setAudioVersion("Turkish", "1.1");
        // 31 * 86400000L is 2,678,400,000 ms, or 31 days. The L suffix keeps the product in long,
        // because as an int it would pass Integer.MAX_VALUE (2,147,483,647) and wrap around.
        prefs.edit().putLong("sp_date_last_lauch_audio_version", System.currentTimeMillis() - 31 * 86400000L).commit();
        Activity splash = AppRun.launch();
        // the home screen opens after the server's answer has come (on a slow network it opens before and offers nothing)
        AppRun.waitFor("the version answer", () -> SplashActivity.downloadedLanguageNames != null
                && SplashActivity.downloadedLanguageNames.contains("turkish"));
        Activity again = AppRun.next(splash);
        // The latest dialog is the update offer on the new home screen.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(update.getWindow().getDecorView()).contains("Turkish"));
        update.findViewById(R.id.btn_ok).performClick();
        assertFalse(update.isShowing());
        download();
        assertEquals("1.1", prefs.getString("version_turkish", ""));
        assertEquals(HomePhoneActivity.class, again.getClass());
    }

    @Test
    public void afterAnAppUpdateALanguageWhoseAudioWasNeverDownloadedIsMissingIt() throws Exception {
        AppRun.homeIn("British English");
        // A stored version of -1 is below any installed build's version code, so the next launch
        // handles an app update.
        prefs.edit().putInt("appVersion", -1).commit(); // the build now installed is newer
        Activity home = AppRun.next(AppRun.launch());
        View cat = words(home, "Animals").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_audio);
        cat.performClick();
        assertEquals("Audio is missing for this language. Download it now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theImagePackageCutOffIsResumedAtTheNextStart() throws Exception {
        Activity home = AppRun.homeIn("British English");
        startServer();
        byte[] images = server.file("/packages.example/image/pkg_iLP_ldprodlangpkg.zip");
        // The server cuts the next response after half of the zip's bytes; for a 1001-byte file
        // that is 500 bytes, by integer division.
        server.dropNextAfter(images.length / 2);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.setting, 0);
        Activity settings = AppRun.next(home);
        settings.findViewById(R.id.images_download).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download the image package?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        download();
        // A cut download leaves complete false and keeps the partial file, whose size must equal
        // the bytes sent.
        assertFalse(prefs.getBoolean("complete", false));
        File part = new File(prefs.getString("downloadedFilePath", ""));
        assertEquals(images.length / 2, part.length());

        // the next start goes on from where the download stopped
        AppRun.next(AppRun.launch());
        AppRun.waitFor("the resumed download", () -> prefs.getBoolean("complete", false));
        LocalServer.Received resumed = server.received().get(server.received().size() - 1);
        // The last request resumes with a Range header from the saved size, for example
        // "bytes=500-" for a 1000-byte zip.
        assertEquals("bytes=" + images.length / 2 + "-", resumed.range);
        assertTrue(voice("cat.png").isFile());
        // After extraction the partial file is deleted, so the next download cannot append to it.
        assertFalse(part.exists());
        // The same settings screen is reused, and it now reports the package as downloaded instead
        // of asking.
        settings.findViewById(R.id.images_download).performClick();
        assertEquals("The image package is downloaded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
