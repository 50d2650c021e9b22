package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioGamesTest {

    /** The clips the player was given, in order (the device's media player: every clip lasts 1 s). */
    private final List<String> played = new ArrayList<>();

    private final Map<DataSource, String> clips = new HashMap<>();

    private Activity home;

    /** First run, native language chosen; the audio package's clips (placeholders) in <extractionPath>voice/. */
    private void start() throws Exception {
        home = AppRun.home();
        ListView choice = ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1);
        int german = -1;
        for (int i = 0; i < choice.getCount(); i++) {
            if (AppRun.texts(choice.getChildAt(i)).contains("German")) german = i;
        }
        choice.performItemClick(choice.getChildAt(german), german, german);
        home = AppRun.next(AppRun.next(home));
        File voice = new File(prefs().getString("extractionPath", ""), "voice");
        voice.mkdirs();
        try (Cursor c = db().rawQuery("select [turkish] from masterword", null)) {
            while (c.moveToNext()) {
                File clip = new File(voice, c.getString(0).split("example=")[1]);
                clip.createNewFile();
                clips.put(DataSource.toDataSource(home, Uri.fromFile(clip)), clip.getName());
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (clips.containsKey(source)) played.add(clips.get(source));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private android.content.SharedPreferences prefs() {
        return home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    }

    private SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(new File(home.getFilesDir(), "pkg_iLP_ldprodlangpkg/pkg_iLP_ldprodlangpkg.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
    }

    /** The German word whose Turkish clip is the last one played (what the user hears). */
    private String heardWord() {
        String clip = played.get(played.size() - 1);
        try (Cursor c = db().rawQuery("select [german] from masterword where [turkish] like ?", new String[]{"%example=" + clip})) {
            c.moveToFirst();
            return c.getString(0).split("\\|")[0].split("=")[1];
        }
    }

    /** Home -> games FAB -> audio list row -> level screen -> Start: the game the row names. */
    private Activity openGame(String name) throws Exception {
        home.findViewById(R.id.fab).performClick();
        Activity games = AppRun.next(home);
        ExpandableListView audio = games.findViewById(R.id.elv_audio);
        int row = 0;
        while (!name.equals(audio.getExpandableListAdapter().getChild(0, row))) row++;
        // the row, scrolled into view (flat position: the group header is 0)
        View rowView = audio.getExpandableListAdapter().getChildView(0, row, false, null, audio);
        audio.performItemClick(rowView, row + 1, audio.getItemIdAtPosition(row + 1));
        Activity level = AppRun.next(games);
        level.findViewById(R.id.btn_start).performClick();
        return AppRun.next(level);
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void soundChamp() throws Exception {
        start();
        AudioGameSample1 game = (AudioGameSample1) openGame("Sound Champ");
        AppRun.waitFor("the first question", () -> text(game, R.id.tv_question).startsWith("1."));
        assertTrue("the clip plays by itself", game.isSoundPlaying);
        wait(1000);
        assertFalse(game.isSoundPlaying);
        String word = heardWord();
        Button right = null, wrong = null;
        for (int id : new int[]{R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4}) {
            Button b = game.findViewById(id);
            if (b.getText().toString().equalsIgnoreCase(word)) right = b; else wrong = b;
        }
        wrong.performClick();
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        assertFalse(wrong.isEnabled());
        right.performClick();
        wait(500);
        View board = game.findViewById(R.id.ll_parent);
        assertTrue("the board stays visible", board.isShown() && right.isShown());
        wait(600);
        assertTrue(text(game, R.id.tv_question).startsWith("2."));
        assertEquals("5", text(game, R.id.tv_score)); // right at the second tap: 10 / 2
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
        assertEquals(word, AppRun.texts(answers.getAdapter().getView(0, null, answers)).get(0));
        card.findViewById(R.id.btn_retry).performClick();
        assertEquals(AudioGameSample1.class, AppRun.next(card).getClass());
    }

    @Test
    public void soundDice() throws Exception {
        start();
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
                game.findViewById(buttons[1]).performClick();
                assertEquals("Stop the audio first.", ShadowToast.getTextOfLatestToast());
            }
            wait(1000);
            if (question.contains("'" + heardWord() + "'")) right = i;
        }
        int wrong = (right + 1) % 4;
        game.findViewById(labels[wrong]).performClick();
        assertEquals("Wrong!", text(game, labels[wrong]));
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        game.findViewById(labels[right]).performClick();
        assertEquals("Right!", text(game, labels[right]));
        wait(1100);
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
}
