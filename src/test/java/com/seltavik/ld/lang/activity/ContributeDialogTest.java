/*
 * Exercises the crowdsourcing flows against a LocalServer started on the test machine. The flows
 * are: contributing a new word with an audio recording, suggesting an edit from a word's edit
 * button, and keeping a contribution in the pending queue when sending fails or the phone is
 * offline. Forms start sub-screens for a result, such as the category list and the e-mail prompt.
 * The answer helper opens each of these, lets a lambda act in it and feeds its result back to the
 * form, as Android would. Assertions then read what the server received: a multipart upload of the
 * recording, and a URL-encoded form whose field pairs sit inside CDATA sections. Each test starts
 * from a fresh process, and a started server is stopped afterwards.
 */
package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.model.LanguageModel;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.turkish.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contribute a word, suggest an edit, and the offline queue the home screen resends. */
@RunWith(RobolectricTestRunner.class)
public class ContributeDialogTest {

    /**
     * Set only by server(...). It stays null when a test never starts one, which is how the
     * refused-connection test runs without a server.
     */
    private LocalServer server;

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    @After
    public void stopServer() {
        // The null check lets tests that start no server pass through this teardown.
        if (server != null) server.stop();
    }

    /** The contribution server, on this machine. */
    private LocalServer server(Activity activity) throws Exception {
        // The server is given a directory under the activity's files directory. Tests only inspect
        // what it received, through received().
        server = new LocalServer(new File(activity.getFilesDir(), "pkg_iLP_ldprodlangpkg"));
        server.start();
        return server;
    }

    /** Opens the activity the screen started for a result, lets the user act in it, and hands its result back. */
    static Activity answer(Activity from, java.util.function.Consumer<Activity> act) throws Exception {
        // Taking the started request removes it from the shadow's queue, so a later call sees the
        // next request the screen makes.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity opened = AppRun.open(started.intent);
        act.accept(opened);
        // The first idle lets the opened screen finish setting its result before it is read.
        AppRun.idle();
        // Delivers the opened screen's result code and intent to the caller's onActivityResult, as
        // the system would when the screen closes. The second idle then lets the caller react to
        // that result.
        shadowOf(from).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        AppRun.idle();
        return opened;
    }

    /**
     * Sets the text directly, with no key events, so only listeners that react to text changes see
     * the typing.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void contributeAWordWithARecordingSendsItToTheServer() throws Exception {
        Activity home = WordsActivityTest.home();
        server(home);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.contribute, 0);
        // Peeking leaves the request queued on the home screen. This is harmless, because every
        // answer call afterwards reads the contribute screen's own queue.
        Activity contribute = AppRun.open(shadowOf(home).peekNextStartedActivityForResult().intent);

        // no category and no word: refused
        contribute.findViewById(R.id.btn_contribute).performClick();
        assertEquals("Please fill in the required fields.", ShadowToast.getTextOfLatestToast());

        // the category from the super categories' list
        contribute.findViewById(R.id.tv_category).performClick();
        // The category is chosen in a separate list screen that was started for a result. Its
        // answer is what fills tv_category.
        answer(contribute, list -> WordsActivityTest.tap(list.findViewById(R.id.lv_list), "Animals"));
        assertEquals("Animals", ((TextView) contribute.findViewById(R.id.tv_category)).getText().toString());
        type(contribute, R.id.txt_word, "fox");
        type(contribute, R.id.txt_phonetic, "tilki");
        type(contribute, R.id.txt_usage, "The fox runs.");

        // Reset clears the form
        contribute.findViewById(R.id.btn_reset).performClick();
        assertEquals("", ((TextView) contribute.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("", ((TextView) contribute.findViewById(R.id.txt_word)).getText().toString());
        assertEquals("", ((TextView) contribute.findViewById(R.id.txt_usage)).getText().toString());

        contribute.findViewById(R.id.tv_category).performClick();
        answer(contribute, list -> WordsActivityTest.tap(list.findViewById(R.id.lv_list), "Animals"));
        type(contribute, R.id.txt_word, "fox");
        type(contribute, R.id.txt_phonetic, "tilki");
        type(contribute, R.id.txt_rendring, "til-kee");
        type(contribute, R.id.txt_similar_words, "wolf");
        type(contribute, R.id.txt_opposite_words, "hen");
        type(contribute, R.id.txt_root, "fox");
        type(contribute, R.id.txt_usage, "The fox runs.");

        // record: the user allows the microphone, speaks, stops; then plays the recording back
        ToggleButton record = contribute.findViewById(R.id.toggle_btn_record);
        // The first click asks for RECORD_AUDIO. Recording is expected to begin only after the
        // grant reaches onRequestPermissionsResult, with 0, which is
        // PackageManager.PERMISSION_GRANTED.
        record.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(contribute).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(contribute.getApplication()).grantPermissions(request.requestedPermissions);
        contribute.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(record.isChecked());
        // The second click stops recording. Exactly one file must then exist in the app's podcasts
        // folder on external storage.
        record.performClick();
        File[] recorded = contribute.getExternalFilesDir(Environment.DIRECTORY_PODCASTS).listFiles();
        assertEquals(1, recorded.length);
        List<DataSource> played = WordsActivityTest.player();
        contribute.findViewById(R.id.toggle_btn_play).performClick();
        // After the play tap, the list from WordsActivityTest.player must hold just the
        // recording's file URI as a data source.
        assertEquals(Arrays.asList(DataSource.toDataSource(contribute, Uri.fromFile(recorded[0]))), played);
        // Two seconds of main-looper time pass before record is checked to be enabled again after
        // playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(record.isEnabled());

        // Contribute asks whom to credit: the user signs in there and the word goes to the server with the e-mail
        contribute.findViewById(R.id.btn_contribute).performClick();
        // Contribute opens a screen for a result that shows a dialog. Signing in starts its own
        // activity for a result. That activity is opened under the class name set here, and
        // RESULT_OK is then fed back to the e-mail screen.
        answer(contribute, email -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.signIn_btn).performClick();
            Intent signIn = shadowOf(email).getNextStartedActivityForResult().intent;
            try {
                AppRun.open(new Intent(signIn).setClassName(email, "com.firebase.ui.auth.KickoffActivity"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(email).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        });
        assertTrue(contribute.isFinishing());
        assertEquals("Thank you! Your contribution was sent.", ShadowToast.getTextOfLatestToast());
        // Sending is awaited with waitFor rather than idle. Two requests are expected: the
        // recording upload first, then the form.
        AppRun.waitFor("the contribution at the server", () -> server.received().size() == 2);
        List<LocalServer.Received> received = server.received();
        assertEquals("/uploads.example/dataUploader", received.get(0).path);
        // The upload is multipart. Its fltype part says "audio", and its file part names the
        // recorded file.
        assertTrue(received.get(0).text().contains("name=\"fltype\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\naudio\r\n"));
        assertTrue(received.get(0).text().contains("filename=\"" + recorded[0].getName() + "\""));
        assertEquals("/api.crowdsourcing.example/cs/csource/", received.get(1).path);
        // The form body is URL-encoded. After decoding, it carries the signed-in e-mail and each
        // form field as a key=value pair inside a CDATA section.
        String form = URLDecoder.decode(received.get(1).text(), "UTF-8");
        assertTrue(form.contains("email=local.user@example.com&"));
        for (String pair : new String[]{"category=Animals", "word=fox", "rendring=til-kee", "usage=The fox runs.", "phonetic=tilki",
                "root=fox", "similarWords=wolf", "oppositeWords=hen"}) {
            assertTrue(pair, form.contains("<![CDATA[" + pair + "]]>"));
        }
        // Once the contribution has been sent, the recording is expected to be deleted from
        // storage.
        assertFalse(recorded[0].exists()); // sent: the recording is removed
    }

    @Test
    public void suggestAnEditFromAWordsEditButtonSendsIt() throws Exception {
        Activity home = WordsActivityTest.home();
        server(home);
        Activity grid = WordsActivityTest.grid(home, "Animals");
        WordsActivityTest.row(grid.findViewById(R.id.lv_words), 0).findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();
        // The request code the grid uses to start the edit screen is pinned here.
        assertEquals(805, started.requestCode);
        Activity edit = AppRun.open(started.intent);
        assertEquals(EditWordDialog.class, edit.getClass());
        assertEquals("cat", ((TextView) edit.findViewById(R.id.txt_word)).getText().toString());

        // without a phonetic: refused; with it, the e-mail prompt (continued anonymously), then sent
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please fill in the required fields.", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.txt_phonetic, "kat");
        type(edit, R.id.txt_similar_words, "kitten");
        edit.findViewById(R.id.btn_submit).performClick();
        answer(edit, email -> ShadowDialog.getLatestDialog().findViewById(R.id.skip_btn).performClick());
        assertTrue(edit.isFinishing());
        // The edit screen's result intent must carry exist_contribute_counter set to true.
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("exist_contribute_counter", false));
        // (the grid's pictures are asked of the same server: only the form counts here)
        AppRun.waitFor("the edit at the server", () -> server.received().stream().anyMatch(r -> r.path.endsWith("/csource/")));
        String form = URLDecoder.decode(server.received().stream().filter(r -> r.path.endsWith("/csource/")).findFirst().get().text(), "UTF-8");
        // Skipping sign-in still sends an email field, with the value pinned here.
        assertTrue(form.contains("email=abcd&"));
        for (String pair : new String[]{"word=cat", "phonetic=kat", "similarWords=kitten"}) {
            assertTrue(pair, form.contains("<![CDATA[" + pair + "]]>"));
        }
    }

    @Test
    public void onlineAContributionTheServerDoesNotTakeIsKept() throws Exception {
        // With no server started the connection is refused. The failed send must still leave the
        // contribution queued as pending.
        Activity home = WordsActivityTest.home(); // no server runs: the connection is refused
        Activity search = SearchActivityTest.search(home);
        type(search, R.id.et_search_text, "quince");
        search.findViewById(R.id.btn_contribute).performClick();
        Activity contribute = AppRun.open(shadowOf(search).peekNextStartedActivityForResult().intent);
        contribute.findViewById(R.id.tv_category).performClick();
        answer(contribute, list -> WordsActivityTest.tap(list.findViewById(R.id.lv_list), "Food"));
        contribute.findViewById(R.id.btn_contribute).performClick();
        answer(contribute, email -> ShadowDialog.getLatestDialog().findViewById(R.id.skip_btn).performClick());
        AppRun.waitFor("the contribution kept in userDB", () -> DatabaseUtils.getPendingContributions().size() == 1);
        assertEquals("quince", DatabaseUtils.getPendingContributions().get(0).title);
    }

    @Test
    public void offlineTheContributionIsKeptAndTheHomeScreenSendsItWhenOnline() throws Exception {
        Activity home = WordsActivityTest.home();
        server(home);
        // a search finds nothing; its contribute button opens the form with the searched word
        Activity search = SearchActivityTest.search(home);
        type(search, R.id.et_search_text, "quince");
        search.findViewById(R.id.btn_contribute).performClick();
        Activity contribute = AppRun.open(shadowOf(search).peekNextStartedActivityForResult().intent);
        assertEquals("quince", ((TextView) contribute.findViewById(R.id.txt_word)).getText().toString());
        contribute.findViewById(R.id.tv_category).performClick();
        answer(contribute, list -> WordsActivityTest.tap(list.findViewById(R.id.lv_list), "Food"));

        // the phone loses its network
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so that it can be restored once the offline part of
        // the test is done.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network becomes the active one, so the form sees the phone as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        contribute.findViewById(R.id.btn_contribute).performClick();
        answer(contribute, email -> ShadowDialog.getLatestDialog().findViewById(R.id.skip_btn).performClick());
        AppRun.waitFor("the contribution kept in userDB", () -> DatabaseUtils.getPendingContributions().size() == 1);
        LanguageModel kept = DatabaseUtils.getPendingContributions().get(0);
        assertEquals("quince", kept.title);
        // The pending row keeps the whole encoded form in requestUrl. The resend later posts it
        // unchanged.
        assertTrue(URLDecoder.decode(kept.requestUrl, "UTF-8").contains("<![CDATA[word=quince]]>"));
        // While offline, nothing may reach the server.
        assertEquals(0, server.received().size());

        // online again: the home screen sends what is pending and marks it synced
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.category, 0);
        // Opening the screen that the drawer's category item starts is what the test expects to
        // set off the resend. waitFor then needs both a request at the server and an empty pending
        // list.
        AppRun.open(shadowOf(home).getNextStartedActivity());
        AppRun.waitFor("the contribution sent and marked synced", () -> server.received().size() > 0
                && DatabaseUtils.getPendingContributions().isEmpty());
        // Every request received must be the kept form, byte for byte, sent to the crowdsourcing
        // path.
        for (LocalServer.Received sent : server.received()) {
            assertEquals("/api.crowdsourcing.example/cs/csource/", sent.path);
            assertEquals(kept.requestUrl, sent.text());
        }
    }
}
