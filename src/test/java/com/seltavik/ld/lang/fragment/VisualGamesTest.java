package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.activity.ImageGame;
import com.seltavik.ld.lang.activity.ImageScoreCardActivity;
import com.seltavik.ld.lang.turkish.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisualGamesTest {

    /** Start -> base language -> games menu -> the visual list's row -> level screen, with the image package in place. */
    private static Activity levelScreen(int row) throws Exception {
        Activity home = AppRun.home();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1);
        for (int i = 0; i < languages.getCount(); i++) {
            if (AppRun.texts(languages.getChildAt(i)).contains("American English")) languages.performItemClick(languages.getChildAt(i), i, i);
        }
        home = AppRun.next(AppRun.next(home));
        // the system creates the app's content providers at start; Picasso takes its context from its own
        Robolectric.setupContentProvider(PicassoProvider.class, "com.seltavik.ld.lang.turkish.com.squareup.picasso");
        // what the downloaded image package leaves: its pictures in <extractionPath>voice/, "complete" set
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        File voice = new File(prefs.getString("extractionPath", ""), "voice");
        voice.mkdirs();
        for (File image : new File(home.getFilesDir(), "pkg_iLP_ldprodlangpkg/image").listFiles()) {
            Files.copy(image.toPath(), new File(voice, image.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        prefs.edit().putBoolean("complete", true).commit();

        home.findViewById(R.id.fab).performClick();
        Activity games = AppRun.next(home);
        ExpandableListView list = games.findViewById(R.id.elv_image);
        list.performItemClick(list.getChildAt(row + 1), row + 1, list.getItemIdAtPosition(row + 1));
        return AppRun.next(games);
    }

    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the picture on the screen shows (the game's own current question). */
    private static String answer(Activity game) throws Exception {
        Object fragment = ((FragmentActivity) game).getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
        Field question = fragment.getClass().getDeclaredField("currentQuestion");
        question.setAccessible(true);
        return (String) question.get(fragment).getClass().getField("word").get(question.get(fragment));
    }

    private static Button[] options(Activity game) {
        return new Button[]{game.findViewById(R.id.btn_option0), game.findViewById(R.id.btn_option1),
                game.findViewById(R.id.btn_option3), game.findViewById(R.id.btn_option4)};
    }

    @Test
    public void visualRoundQuizPracticeEndsOnItsScoreCardAndRetries() throws Exception {
        Activity level = levelScreen(0);
        level.findViewById(R.id.btn_selecte_game).performClick();
        ((SeekBar) level.findViewById(R.id.sb_no_of_questions)).setProgress(2);
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppRun.next(level);
        assertEquals(ImageGame.class, game.getClass());
        later(2000);
        TextView time = game.findViewById(R.id.tv_time);
        AppRun.waitFor("timer", () -> time.getText().length() > 0);

        // question 1: a wrong word, then the right one
        String word = answer(game);
        for (Button option : options(game)) {
            if (!option.getText().toString().equalsIgnoreCase(word)) { option.performClick(); break; }
        }
        assertEquals("1", ((TextView) game.findViewById(R.id.tv_wrong_attempts)).getText().toString());
        for (Button option : options(game)) {
            if (option.getText().toString().equalsIgnoreCase(word)) option.performClick();
        }
        later(3000);
        assertNotEquals("0", ((TextView) game.findViewById(R.id.tv_score)).getText().toString());
        // question 2: three wrong words fail it and end the round
        String word2 = answer(game);
        assertNotEquals(word, word2);
        for (Button option : options(game)) System.out.println("OPT " + option.getText() + " " + option.isEnabled() + " " + option.getVisibility() + " ans " + word2);
        for (Button option : options(game)) {
            if (!option.getText().toString().equalsIgnoreCase(word2)) option.performClick();
        }
        later(1000);
        System.out.println("WRONG " + ((TextView) game.findViewById(R.id.tv_wrong_attempts)).getText());
        Activity card = AppRun.next(game);
        assertEquals(ImageScoreCardActivity.class, card.getClass());
        System.out.println("CARD " + AppRun.texts(card.getWindow().getDecorView()));
        ListView answers = card.findViewById(R.id.lv_answers);
        assertEquals(2, answers.getCount());
        assertEquals("4", ((TextView) card.findViewById(R.id.tv_wrong_attempts)).getText().toString());

        card.findViewById(R.id.btn_retry).performClick();
        Activity again = AppRun.next(card);
        assertEquals(ImageGame.class, again.getClass());
        assertEquals(2, again.getIntent().getIntExtra("totalQuestions", 0));
    }
}
