package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.activity.ImageGame;
import com.seltavik.ld.lang.activity.ImageMatchGame;
import com.seltavik.ld.lang.activity.ImageScoreCardActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.activity.TextImagesGameActivity;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.turkish.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import d.a.a.a.b_2;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0)); // the app's sounds play

        home.findViewById(R.id.fab).performClick();
        Activity games = AppRun.next(home);
        ExpandableListView list = games.findViewById(R.id.elv_image);
        list.performItemClick(list.getChildAt(row + 1), row + 1, list.getItemIdAtPosition(row + 1));
        return AppRun.next(games);
    }

    private static void later(long millis) {
        for (long t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits while the clock runs on (Picasso hands its pictures over in timed batches). */
    private static void loaded(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            later(100);
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + what);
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
        TextView question = game.findViewById(R.id.tv_question);
        AppRun.waitFor("question", () -> question.getText().length() > 0);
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

    /** The first-run hint overlay on the screen, if one shows. */
    private static View hint(Activity game) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof b_2) return decor.getChildAt(i);
        return null;
    }

    private static void tap(View overlay) {
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.idle();
    }

    @Test
    public void imageMatchPracticeShowsItsHintDrawsTheMatchesAndEndsOnTheMatchScoreCard() throws Exception {
        Activity level = levelScreen(1);
        level.findViewById(R.id.btn_selecte_game).performClick();
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppRun.next(level);
        assertEquals(ImageMatchGame.class, game.getClass());
        loaded("hint", () -> hint(game) != null);
        Fragment board = ((FragmentActivity) game).getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
        List<String> imageNames = ReflectionHelpers.getField(board, "imageNames");
        List<Question2> questions = ReflectionHelpers.getField(board, "questions");
        ViewGroup matchList = game.findViewById(R.id.match_list);
        int children = matchList.getChildCount();

        // the hint: first picture, then its word; that pair is matched with a line and the clock starts
        tap(hint(game));
        assertTrue(hint(game) != null);
        tap(hint(game));
        assertEquals(null, hint(game));
        assertEquals(children + 1, matchList.getChildCount());
        TextView time = game.findViewById(R.id.tv_time);
        AppRun.waitFor("timer", () -> time.getText().length() > 0);

        int[] images = {R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        int[] options = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e, R.id.tv_option_f};
        for (int i = 0; i < images.length; i++) {
            String word = null;
            for (Question2 q : questions) if (q.image.equals(imageNames.get(i + 1))) word = q.word;
            game.findViewById(images[i]).performClick();
            for (int id : options) {
                TextView option = game.findViewById(id);
                if (i == 0 && option.isEnabled() && !option.getText().toString().equals(word)) { option.performClick(); break; }
            }
            for (int id : options) {
                TextView option = game.findViewById(id);
                if (option.getText().toString().equals(word)) option.performClick();
            }
            assertEquals(children + 2 + i, matchList.getChildCount());
        }
        assertEquals("1", ((TextView) game.findViewById(R.id.tv_wrong_attempts)).getText().toString());
        later(1000);
        Activity card = AppRun.next(game);
        assertEquals(MatchScoreCardActivity.class, card.getClass());
        System.out.println("MCARD " + AppRun.texts(card.getWindow().getDecorView()));
    }

    @Test
    public void guessVisualForWordPracticeEndsOnTheImageScoreCard() throws Exception {
        Activity level = levelScreen(2);
        level.findViewById(R.id.btn_selecte_game).performClick();
        ((SeekBar) level.findViewById(R.id.sb_no_of_questions)).setProgress(2);
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppRun.next(level);
        assertEquals(TextImagesGameActivity.class, game.getClass());
        View[] pictures = {game.findViewById(R.id.btn_option0), game.findViewById(R.id.btn_option1),
                game.findViewById(R.id.btn_option3), game.findViewById(R.id.btn_option4)};
        Fragment board = ((FragmentActivity) game).getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
        for (int q = 0; q < 2; q++) {
            loaded("pictures", () -> pictures[0].getVisibility() == View.VISIBLE);
            Question question = ReflectionHelpers.getField(board, "currentQuestion");
            assertTrue(((TextView) game.findViewById(R.id.tv_question)).getText().toString().contains(question.word));
            List<String> shown = ReflectionHelpers.getField(board, "currentOptions");
            System.out.println("GQ " + ((TextView) game.findViewById(R.id.tv_question)).getText() + " " + shown);
            pictures[(shown.indexOf(question.imageName) + 1) % 4].performClick(); // a wrong picture
            pictures[shown.indexOf(question.imageName)].performClick();
            later(1000);
        }
        assertEquals("2", ((TextView) game.findViewById(R.id.tv_wrong_attempts)).getText().toString());
        Activity card = AppRun.next(game);
        assertEquals(ImageScoreCardActivity.class, card.getClass());
        System.out.println("GCARD " + AppRun.texts(card.getWindow().getDecorView()));
        assertEquals(2, ((ListView) card.findViewById(R.id.lv_answers)).getCount());
    }

    @Test
    public void tmpChallenges() throws Exception {
        Activity level = levelScreen(2);
        level.findViewById(R.id.btn_selecte_chanllenge).performClick();
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppRun.next(level);
        View[] pictures = {game.findViewById(R.id.btn_option0), game.findViewById(R.id.btn_option1),
                game.findViewById(R.id.btn_option3), game.findViewById(R.id.btn_option4)};
        Fragment board = ((FragmentActivity) game).getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
        int n = 0;
        while (!game.isFinishing() && n < 40) {
            loaded("pictures", () -> (pictures[0].getVisibility() == View.VISIBLE && ReflectionHelpers.getField(board, "currentOptions") != null) || game.isFinishing());
            if (game.isFinishing()) break;
            Question question = ReflectionHelpers.getField(board, "currentQuestion");
            List<String> shown = ReflectionHelpers.getField(board, "currentOptions");
            View v = pictures[shown.indexOf(question.imageName)];
            assertTrue(v.isEnabled());
            v.performClick();
            later(1000);
            n++;
            System.out.println("CH " + n + " " + ((TextView) game.findViewById(R.id.tv_question)).getText() + " " + ((TextView) game.findViewById(R.id.tv_time)).getText() + " " + ((TextView) game.findViewById(R.id.tv_score)).getText());
        }
        System.out.println("CH done " + n + " " + game.isFinishing() + " " + shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void tmpMatchChallenge() throws Exception {
        Activity level = levelScreen(1);
        level.findViewById(R.id.btn_selecte_chanllenge).performClick();
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppRun.next(level);
        loaded("hint", () -> hint(game) != null);
        tap(hint(game));
        tap(hint(game));
        Fragment board = ((FragmentActivity) game).getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
        List<String> imageNames = ReflectionHelpers.getField(board, "imageNames");
        List<Question2> questions = ReflectionHelpers.getField(board, "questions");
        int[] images = {R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        int[] options = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e, R.id.tv_option_f};
        for (int i = 0; i < images.length; i++) {
            String word = null;
            for (Question2 q : questions) if (q.image.equals(imageNames.get(i + 1))) word = q.word;
            game.findViewById(images[i]).performClick();
            for (int id : options) {
                TextView option = game.findViewById(id);
                if (option.getText().toString().equals(word)) { assertTrue(option.isEnabled()); option.performClick(); }
            }
        }
        TextView time = game.findViewById(R.id.tv_time);
        AppRun.waitFor("timer", () -> time.getText().length() > 0);
        later(1000);
        Activity card = AppRun.next(game);
        System.out.println("MC " + AppRun.texts(card.getWindow().getDecorView()));
        card.findViewById(R.id.ll_retry).performClick();
        Activity again = AppRun.next(card);
        System.out.println("MC again " + again + " " + again.getIntent().getExtras());
        loaded("no hint twice", () -> ((TextView) again.findViewById(R.id.tv_time)).getText().length() > 0);
        System.out.println("MC hint " + hint(again));
    }
}
