package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadPackageServiceTest {

    private LocalServer server;

    /** The package server, serving packages made from the sample package the app unpacked. */
    private LocalServer server(Context context) throws Exception {
        server = new LocalServer(new File(context.getFilesDir(), "pkg_iLP_ldprodlangpkg"));
        server.start();
        return server;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Runs the download service for the intent the app started, as the system would, until the download is over. */
    static void download(Intent intent) throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        Robolectric.buildService(DownloadPackageService.class, intent).create().startCommand(0, 1);
        AppRun.waitFor("the download's end", () -> !prefs.getBoolean("isExtracting", false));
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.seltavik.ld.lang.turkish.com.squareup.picasso");
        Activity home = AppRun.homeIn("British English");
        Application app = home.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("SERVICE " + started + " " + started.getExtras());
        }
        server(home);
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        System.out.println("PREFS " + prefs.getAll());
        Activity grid = WordsActivityTest.grid(home, "Animals");
        RecyclerView words = grid.findViewById(R.id.lv_words);
        WordsActivityTest.row(words, 0).findViewById(R.id.btn_audio).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("PROMPT " + shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("SERVICE " + service + " " + service.getExtras());
        download(service);
        File voice = new File(prefs.getString("extractionPath", ""), "voice");
        System.out.println("VOICE " + Arrays.toString(voice.list()));
        System.out.println("PREFS " + prefs.getAll());
        for (LocalServer.Received r : server.received()) System.out.println("REQ " + r.method + " " + r.path + " " + r.range);
        java.util.List<org.robolectric.shadows.util.DataSource> played = WordsActivityTest.player();
        WordsActivityTest.row(words, 0).findViewById(R.id.btn_audio).performClick();
        System.out.println("PLAYED " + played);
    }
}
