/*
 * Plays Sound Champ, Sound Dice and Pronounce through to their score cards, with German as the
 * native language and Turkish as the target, and also covers the case where the clip files are
 * absent. start() lays an empty file for each word's clip. It also installs a media-info provider
 * that records each known clip the player opens and makes every source last one second. played
 * then holds what the user heard, and heardWord() maps its last entry back to the German word.
 * Time moves only by advancing the main looper's clock, so each elapse stands for playback or for
 * a game delay.
 */
package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audio games from the games menu: Sound Champ, Sound Dice, Pronounce, their score card, and the missing-audio paths. */
@RunWith(RobolectricTestRunner.class)
public class AudioGamesTest {

    /** The clips the player was given, in order (the device's media player: every clip lasts 1 s). */
    private final List<String> played = new ArrayList<>();

    /**
     * Maps each created clip's data source to its file name. This lets the provider record word
     * clips and skip the game's other sounds.
     */
    private final Map<DataSource, String> clips = new HashMap<>();

    private Activity home;

    /**
     * The app's word database, opened read-only on first use by db().
     */
    private SQLiteDatabase db;

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /** First run, native language chosen; with clips: the audio package's clips (placeholders) in <extractionPath>voice/. */
    private void start(boolean withClips) throws Exception {
        home = AppRun.homeIn("German");
        // The clips go in a voice folder under the extraction path that the app keeps in its
        // preferences.
        File voice = new File(prefs().getString("extractionPath", ""), "voice");
        voice.mkdirs();
        try (Cursor c = db().rawQuery("select [turkish] from masterword", null)) {
            // withClips is checked first, so without clips no row is read and no file is made,
            // while the voice folder is created either way.
            while (withClips && c.moveToNext()) {
                // Each Turkish value holds the clip's file name after "example=".
                File clip = new File(voice, c.getString(0).split("example=")[1]);
                clip.createNewFile();
                clips.put(DataSource.toDataSource(home, Uri.fromFile(clip)), clip.getName());
            }
        }
        // Every source gets a 1000 ms duration, so a clip ends after elapse(1000).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (clips.containsKey(source)) played.add(clips.get(source));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private android.content.SharedPreferences prefs() {
        return home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.openDatabase(new File(home.getFilesDir(), "pkg_iLP_ldprodlangpkg/pkg_iLP_ldprodlangpkg.db").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
        }
        return db;
    }

    /** The German word whose Turkish clip is the last one played (what the user hears). */
    private String heardWord() {
        String clip = played.get(played.size() - 1);
        // The leading % makes LIKE match Turkish values that end with the clip's name.
        try (Cursor c = db().rawQuery("select [german] from masterword where [turkish] like ?", new String[]{"%example=" + clip})) {
            c.moveToFirst();
            // In the German value, the part before any "|" holds the word after "=". A value
            // shaped "k=w|…" yields "w".
            return c.getString(0).split("\\|")[0].split("=")[1];
        }
    }

    /** Home -> games FAB -> the audio list's row; returns the games menu. */
    private Activity tapGame(String name) throws Exception {
        home.findViewById(R.id.fab).performClick();
        Activity games = AppRun.next(home);
        ExpandableListView audio = games.findViewById(R.id.elv_audio);
        int row = 0;
        while (!name.equals(audio.getExpandableListAdapter().getChild(0, row))) row++;
        // the row, scrolled into view (flat position: the group header is 0)
        View rowView = audio.getExpandableListAdapter().getChildView(0, row, false, null, audio);
        // The child view is built from the adapter, so the click has a view even when the row is
        // off screen. The flat position skips the group header: row 2 is flat position 3.
        audio.performItemClick(rowView, row + 1, audio.getItemIdAtPosition(row + 1));
        return games;
    }

    /** ... -> level screen -> Start: the game the row names. */
    private Activity openGame(String name) throws Exception {
        // The row opens the level screen first, and its Start button opens the game.
        Activity level = AppRun.next(tapGame(name));
        level.findViewById(R.id.btn_start).performClick();
        return AppRun.next(level);
    }

    private static void elapse(int millis) {
        // Runs every delayed main-looper message due within the given time, such as a clip's end
        // or the move to the next question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void soundChamp() throws Exception {
        start(true);
        AudioGameSample1 game = (AudioGameSample1) openGame("Sound Champ");
        // The first question appears only after the game's setup finishes, so the test polls for
        // it.
        AppRun.waitFor("the first question", () -> text(game, R.id.tv_question).startsWith("1."));
        assertTrue("the clip plays by itself", game.isSoundPlaying);
        elapse(1000);
        assertFalse(game.isSoundPlaying);
        String word = heardWord();
        String clip = played.get(played.size() - 1);
        Button right = null, wrong = null;
        // The button whose text matches the heard word, ignoring case, is the right one. wrong
        // ends up as the last button that does not match.
        for (int id : new int[]{R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4}) {
            Button b = game.findViewById(id);
            if (b.getText().toString().equalsIgnoreCase(word)) right = b; else wrong = b;
        }
        wrong.performClick();
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        // A wrong pick counts one attempt and disables its button.
        assertFalse(wrong.isEnabled());
        right.performClick();
        elapse(500);
        View board = game.findViewById(R.id.ll_parent);
        // Half a second after the right pick, the board is still shown; by 1100 ms the second
        // question is up.
        assertTrue("the board stays visible", board.isShown() && right.isShown());
        elapse(600);
        assertTrue(text(game, R.id.tv_question).startsWith("2."));
        assertEquals("5", text(game, R.id.tv_score)); // right at the second tap: 10 / 2
        // Skipping questions 2 to 5 ends the five-question round and opens the score card.
        for (int i = 0; i < 4; i++) {
            game.findViewById(R.id.btn_skip).performClick();
            AppRun.idle();
        }
        Activity card = AppRun.next(game);
        assertEquals(AudioQuizScoreCardActivity.class, card.getClass());
        assertEquals("5.0", text(card, R.id.tv_score));
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
        ListView answers = card.findViewById(R.id.lv_answers);
        assertEquals(5, answers.getCount());
        View first = answers.getAdapter().getView(0, null, answers);
        assertEquals(word, AppRun.texts(first).get(0));
        int before = played.size();
        first.findViewById(R.id.iv_sound).performClick();
        // The row's sound button plays that question's clip, exactly once.
        assertEquals("the row replays its clip", Arrays.asList(clip), played.subList(before, played.size()));
        card.findViewById(R.id.btn_retry).performClick();
        assertEquals(AudioGameSample1.class, AppRun.next(card).getClass());
    }

    @Test
    public void soundDice() throws Exception {
        start(true);
        Activity game = openGame("Sound Dice");
        AppRun.waitFor("the first question", () -> text(game, R.id.tv_question).startsWith("1."));
        String question = text(game, R.id.tv_question);
        int[] buttons = {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4};
        int[] labels = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4};
        int right = -1;
        for (int i = 0; i < 4; i++) {
            assertFalse(game.findViewById(labels[i]).isShown());
            game.findViewById(buttons[i]).performClick();
            assertTrue("a played clip shows its label", game.findViewById(labels[i]).isShown());
            if (i == 0) {
                // While the first clip plays, tapping another button only shows a toast.
                game.findViewById(buttons[1]).performClick();
                assertEquals("Stop the audio first.", ShadowToast.getTextOfLatestToast());
            }
            elapse(1000);
            // The question quotes the right word, so the right button is the one whose clip is
            // that word.
            if (question.contains("'" + heardWord() + "'")) right = i;
        }
        // This picks any index other than the right one: with right at 3, it gives 0.
        int wrong = (right + 1) % 4;
        game.findViewById(labels[wrong]).performClick();
        assertEquals("Wrong!", text(game, labels[wrong]));
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        game.findViewById(labels[right]).performClick();
        assertEquals("Right!", text(game, labels[right]));
        elapse(1100);
        assertTrue(text(game, R.id.tv_question).startsWith("2."));
        assertEquals("5", text(game, R.id.tv_score)); // one wrong pick before the right one: 10 / 2
        for (int i = 0; i < 4; i++) {
            game.findViewById(R.id.btn_skip).performClick();
            AppRun.idle();
        }
        Activity card = AppRun.next(game);
        assertEquals("5.0", text(card, R.id.tv_score));
        ListView answers = card.findViewById(R.id.lv_answers);
        assertEquals(5, answers.getCount());
        assertTrue(question.contains("'" + AppRun.texts(answers.getAdapter().getView(0, null, answers)).get(0) + "'"));
        card.findViewById(R.id.btn_retry).performClick();
        assertEquals(AudioGameSample2.class, AppRun.next(card).getClass());
    }

    /** Taps the microphone and lets the device's recognizer hear the given words. */
    private static void say(Activity game, String words) {
        game.findViewById(R.id.outside_imageview).performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("tr-TR", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        // The given words lead the result list, ahead of a second candidate.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words, "other")));
        recognizer.triggerOnResults(results);
    }

    @Test
    public void pronounce() throws Exception {
        start(true);
        Activity game = openGame("Pronounce");
        AppRun.waitFor("the first question", () -> text(game, R.id.tv_question).startsWith("1."));
        // The game asks for the microphone once the first question is up. The grant is set, and
        // the result callback is called by hand with request code 503.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.onRequestPermissionsResult(503, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        String question = text(game, R.id.tv_question); // "1. Say 'Kedi' in 'Turkish'."
        // The word between the first pair of quotes, lower-cased with Turkish rules, is said back
        // as the right answer.
        say(game, question.split("'")[1].toLowerCase(new Locale("tr")));
        assertEquals("11", text(game, R.id.tv_score)); // 10 + 1 right so far
        elapse(600);
        assertTrue(text(game, R.id.tv_question).startsWith("2."));
        // Any word other than the asked one counts as wrong.
        say(game, "merhaba");
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        assertEquals("9", text(game, R.id.tv_score)); // 11 - 2.5
        elapse(600);
        // Skipping questions 3 to 5 leads to the card.
        for (int i = 0; i < 3; i++) {
            game.findViewById(R.id.btn_skip).performClick();
            AppRun.idle();
        }
        Activity card = AppRun.next(game);
        assertEquals("9.0", text(card, R.id.tv_score));
        ListView answers = card.findViewById(R.id.lv_answers);
        assertEquals(5, answers.getCount());
        // The card's first row is the first question's word; both sides are lower-cased with
        // Turkish rules before they are compared.
        assertEquals(question.split("'")[1].toLowerCase(new Locale("tr")),
                AppRun.texts(answers.getAdapter().getView(0, null, answers)).get(0).toLowerCase(new Locale("tr")));
        card.findViewById(R.id.btn_retry).performClick();
        assertEquals(AudioSpeechGame.class, AppRun.next(card).getClass());
    }

    @Test
    public void missingAudioAsksForTheDownloadAndAQueuedDownloadKeepsTheGamesClosed() throws Exception {
        // No clip files exist, so opening Sound Champ ends in the download prompt.
        start(false);
        openGame("Sound Champ");
        AppRun.waitFor("the download prompt", () -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Audio is missing for this language. Download it now?"));

        // an audio update queued for the target language (as the update check leaves it)
        DatabaseUtils.init(home);
        // Queues a Turkish audio package as pending. The games menu then refuses Sound Dice with a
        // toast, finishes, and starts nothing.
        DatabaseUtils.addAudioPackages(new ArrayList<>(Arrays.asList("TURKISH")));
        Activity games = tapGame("Sound Dice");
        assertEquals("A download is already running.", ShadowToast.getTextOfLatestToast());
        assertTrue(games.isFinishing());
        assertEquals(null, shadowOf(games).getNextStartedActivity());
    }
}
