/*
 * Plays the three picture games in practice mode from start to score card. One quiz asks for the
 * word that fits a picture, one game joins pictures to words, and another quiz asks for the
 * picture that fits a word. practice() fakes a finished image download by copying the bundled
 * pictures into the voice folder and marking it complete, then starts the chosen game with a
 * question count. The waiting helpers advance the main looper in 100 ms steps until pictures or
 * hints appear. board() reads the current question and options straight from the fragment's
 * fields, so each test can pick right and wrong answers on purpose before checking the score card.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.activity.GameLevelActivityTest;
import com.seltavik.ld.lang.activity.ImageGame;
import com.seltavik.ld.lang.activity.ImageMatchGame;
import com.seltavik.ld.lang.activity.ImageScoreCardActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.activity.TextImagesGameActivity;
import com.seltavik.ld.lang.activity.WordsActivityTest;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import d.a.a.a.b_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisualGamesTest {

    @Before
    public void newProcess() {
        // Runs before every test, so each one starts through AppRun.newProcess rather than from
        // the state the previous test left.
        AppRun.newProcess();
    }

    /** Games menu (with the image package in place) -> the visual game -> Practice, n questions -> Start. */
    private static Activity practice(String game, int questions) throws Exception {
        Activity games = GameLevelActivityTest.games();
        // what the downloaded image package leaves: its pictures in <extractionPath>voice/, "complete" set
        SharedPreferences prefs = games.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        File voice = new File(prefs.getString("extractionPath", ""), "voice");
        voice.mkdirs();
        // This folder must exist, because listFiles() returns null for a missing directory and the
        // loop would then throw.
        for (File image : new File(games.getFilesDir(), "pkg_iLP_ldprodlangpkg/image").listFiles()) {
            Files.copy(image.toPath(), new File(voice, image.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // commit() writes synchronously, so the flag is stored before the game is opened.
        prefs.edit().putBoolean("complete", true).commit();

        Activity level = GameLevelActivityTest.level(games, R.id.elv_image, game);
        // Picks practice mode; the seek bar then sets the round's question count, which the retry
        // check later reads back as totalQuestions.
        level.findViewById(R.id.btn_selecte_game).performClick();
        ((SeekBar) level.findViewById(R.id.sb_no_of_questions)).setProgress(questions);
        level.findViewById(R.id.btn_start).performClick();
        return AppRun.next(level);
    }

    /** Lets the screen's delays run, step by step. */
    private static void later(long millis) {
        // Steps of 100 ms let posted delays fire in order: 1000 gives ten steps, a value under 100
        // still runs one step, and 0 runs none.
        for (long t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits while the clock runs on (Picasso hands its pictures over in timed batches). */
    private static void loaded(String what, BooleanSupplier condition) throws Exception {
        // Up to 100 tries, each with 100 ms of looper time (10 seconds in all) and a real 50 ms
        // sleep so work on other threads can finish; the first try that meets the condition
        // returns.
        for (int i = 0; i < 100; i++) {
            later(100);
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // Reached only when the condition never held within the 100 tries.
        throw new AssertionError("no " + what);
    }

    /** A user's tap: only on a view that is shown and takes taps. */
    private static void tap(View view) {
        // Fails the test instead of clicking a hidden or disabled view, which performClick on its
        // own would still allow.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
    }

    private static <T> T board(Activity game, String field) {
        // Reads a private field of the game's fragment by reflection; T is inferred from the
        // assignment target, so a wrong type fails only where the value is used.
        return ReflectionHelpers.getField(GameLevelActivityTest.fragment(game), field);
    }

    @Test
    public void visualRoundQuizPracticeScoresItsAnswersAndEndsOnItsScoreCardWithRetry() throws Exception {
        Activity game = practice("Visual Round Quiz", 2);
        assertEquals(ImageGame.class, game.getClass());
        // The four answer buttons use the ids option0, option1, option3 and option4.
        Button[] options = {game.findViewById(R.id.btn_option0), game.findViewById(R.id.btn_option1),
                game.findViewById(R.id.btn_option3), game.findViewById(R.id.btn_option4)};
        TextView time = game.findViewById(R.id.tv_time);
        TextView score = game.findViewById(R.id.tv_score);
        TextView wrong = game.findViewById(R.id.tv_wrong_attempts);

        // question 1: the picture and four words; a wrong word, then the right one, while the clock runs
        loaded("picture", () -> options[0].isShown());
        AppRun.waitFor("clock", () -> time.getText().length() > 0);
        // The right answer is taken from the game's own current question, not from the screen.
        Question first = board(game, "currentQuestion");
        String word = first.word;
        for (Button option : options) {
            // Taps only the first button whose text differs from the word, ignoring case, so
            // exactly one wrong attempt is counted.
            if (!option.getText().toString().equalsIgnoreCase(word)) { tap(option); break; }
        }
        assertEquals("1", wrong.getText().toString());
        for (Button option : options) {
            if (option.getText().toString().equalsIgnoreCase(word)) tap(option);
        }
        // question 2: three wrong words fail it and end the round
        later(1000);
        loaded("next picture", () -> options[0].isShown());
        assertNotEquals("0", score.getText().toString());
        String word2 = VisualGamesTest.<Question>board(game, "currentQuestion").word;
        for (Button option : options) {
            // Taps every button except the right one: three wrong taps added to the one from
            // question 1 give 4.
            if (!option.getText().toString().equalsIgnoreCase(word2)) tap(option);
        }
        assertEquals("4", wrong.getText().toString());
        later(1000);

        Activity card = AppRun.next(game);
        assertEquals(ImageScoreCardActivity.class, card.getClass());
        // The card shows the score with a decimal, so a game score of "5" appears as "5.0".
        assertEquals(score.getText() + ".0", ((TextView) card.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("4", ((TextView) card.findViewById(R.id.tv_wrong_attempts)).getText().toString());
        ListView answers = card.findViewById(R.id.lv_answers);
        // Two rows, one per question, and row 0 is the question answered right.
        assertEquals(2, answers.getCount());
        View row = answers.getChildAt(0);
        assertEquals(word, ((TextView) row.findViewById(R.id.correctword)).getText().toString());
        assertEquals(first.translation, ((TextView) row.findViewById(R.id.correctwordTrans)).getText().toString());
        assertEquals(R.drawable.smiley_right, shadowOf(row.findViewById(R.id.iv_smiley).getBackground()).getCreatedFromResId());
        // the row replays the word's clip from the audio package
        File voice = WordsActivityTest.voice(card, first.audioFile);
        List<DataSource> played = WordsActivityTest.player();
        tap(row.findViewById(R.id.iv_sound));
        // The recorder keeps the data sources in play order, so the first one must be this clip.
        assertEquals(WordsActivityTest.clip(card, voice, first.audioFile), played.get(0));

        tap(card.findViewById(R.id.btn_retry));
        Activity again = AppRun.next(card);
        assertEquals(ImageGame.class, again.getClass());
        // Retry reopens the same game with the same question count, 2.
        assertEquals(2, again.getIntent().getIntExtra("totalQuestions", 0));
    }

    /** The first-run hint overlay on the screen, if one shows. */
    private static View hint(Activity game) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // Only direct children of the decor view are searched, and the first child of type b_2 is
        // returned.
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof b_2) return decor.getChildAt(i);
        return null;
    }

    /** A tap on the overlay, away from its text. */
    private static void tapHint(Activity game) {
        View overlay = hint(game);
        // A down and then an up at the point (1, 1) count as one tap; idling afterwards runs
        // whatever the overlay posted.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.idle();
    }

    @Test
    public void imageMatchPracticeGuidesTheFirstPairDrawsEachMatchAndEndsOnTheMatchScoreCard() throws Exception {
        Activity game = practice("Image Match", 5);
        assertEquals(ImageMatchGame.class, game.getClass());
        loaded("hint", () -> hint(game) != null);
        // imageNames holds the pictures in board order; index 0 is the pair the hint joins, so the
        // loop below starts at index 1.
        List<String> imageNames = board(game, "imageNames");
        List<Question2> questions = board(game, "questions");
        ViewGroup lines = game.findViewById(R.id.match_list);
        // Each join adds one child to match_list, so counts are checked against this starting
        // number.
        int before = lines.getChildCount();

        // the hint points at the first picture, then at its word: that pair is joined and the clock starts
        tapHint(game);
        // The first tap moves the hint on to the word; the second removes it and draws the first
        // pair's line.
        assertNotNull(hint(game));
        tapHint(game);
        assertNull(hint(game));
        assertEquals(before + 1, lines.getChildCount());
        TextView time = game.findViewById(R.id.tv_time);
        AppRun.waitFor("clock", () -> time.getText().length() > 0);

        int[] images = {R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        int[] words = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e, R.id.tv_option_f};
        for (int i = 0; i < images.length; i++) {
            String word = null;
            // Finds the word whose question uses this picture; if none matches, word stays null,
            // no option equals it and the line count check fails.
            for (Question2 q : questions) if (q.image.equals(imageNames.get(i + 1))) word = q.word;
            tap(game.findViewById(images[i]));
            for (int id : words) {
                TextView option = game.findViewById(id);
                // Only for the first picture is one enabled wrong option tapped, which gives the
                // single wrong attempt checked after the loop.
                if (i == 0 && option.isEnabled() && !option.getText().toString().equals(word)) { tap(option); break; }
            }
            for (int id : words) {
                TextView option = game.findViewById(id);
                if (option.getText().toString().equals(word)) tap(option);
            }
            // Lines so far are the hint's one plus i + 1 from this loop, so after the fourth
            // picture there are before + 5.
            assertEquals(before + 2 + i, lines.getChildCount());
        }
        assertEquals("1", ((TextView) game.findViewById(R.id.tv_wrong_attempts)).getText().toString());
        String score = ((TextView) game.findViewById(R.id.tv_score)).getText().toString();
        // A second of looper time lets the game finish after the last match and open its score
        // card.
        later(1000);

        Activity card = AppRun.next(game);
        assertEquals(MatchScoreCardActivity.class, card.getClass());
        assertEquals(score, ((TextView) card.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("5", ((TextView) card.findViewById(R.id.tv_total_attempt)).getText().toString());
    }

    @Test
    public void guessVisualForWordPracticeTakesThePictureOfTheWordAndEndsOnTheImageScoreCard() throws Exception {
        Activity game = practice("Guess Visual for Word", 2);
        assertEquals(TextImagesGameActivity.class, game.getClass());
        View[] pictures = {game.findViewById(R.id.btn_option0), game.findViewById(R.id.btn_option1),
                game.findViewById(R.id.btn_option3), game.findViewById(R.id.btn_option4)};
        // each question: the word and four pictures; a wrong picture, then the word's own
        for (int q = 0; q < 2; q++) {
            loaded("pictures", () -> pictures[0].isShown());
            Question question = board(game, "currentQuestion");
            // The question text shows the word inside single quotes.
            assertTrue(((TextView) game.findViewById(R.id.tv_question)).getText().toString().contains("'" + question.word + "'"));
            List<String> shown = board(game, "currentOptions");
            // shown lists the four pictures in button order, so the index after the right one,
            // wrapped by % 4, is always a wrong picture: if the right one is at 3, the tap goes to
            // 0.
            tap(pictures[(shown.indexOf(question.imageName) + 1) % 4]);
            tap(pictures[shown.indexOf(question.imageName)]);
            later(1000);
        }
        // One wrong tap per question over two questions gives 2.
        assertEquals("2", ((TextView) game.findViewById(R.id.tv_wrong_attempts)).getText().toString());

        Activity card = AppRun.next(game);
        assertEquals(ImageScoreCardActivity.class, card.getClass());
        assertEquals(2, ((ListView) card.findViewById(R.id.lv_answers)).getCount());
        assertEquals("2", ((TextView) card.findViewById(R.id.tv_wrong_attempts)).getText().toString());
    }
}
