/*
 * Plays four word games from start to score card: Army of Categories and Guess the Word in
 * practice mode, Scramble and Word Match in challenge mode. start() opens the named game from the
 * games menu, either with a question count or as a challenge. The tests then read each question's
 * answers from the fragment's private fields by reflection and give the board right and wrong
 * answers, by clicks or by built drop events for letter tiles. They check wrong-attempt counts,
 * score changes, pausing, first-run hints, the score card's rows and totals, and that retry starts
 * the same game again.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.activity.GuessTheWordActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.activity.ScrambleActivity;
import com.seltavik.ld.lang.activity.TextMatchGame;
import com.seltavik.ld.lang.activity.WarOfWordsActivity;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.seltavik.ld.lang.activity.GameLevelActivityTest.fragment;
import static com.seltavik.ld.lang.activity.GameLevelActivityTest.games;
import static com.seltavik.ld.lang.activity.GameLevelActivityTest.later;
import static com.seltavik.ld.lang.activity.GameLevelActivityTest.level;
import static com.seltavik.ld.lang.activity.GameLevelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordGamesTest {

    @Before
    public void newProcess() {
        // Runs before each test, so every game begins through AppRun.newProcess.
        AppRun.newProcess();
    }

    private static int score(Activity activity) {
        // The score view must show a whole number; a value such as "2.5" would make parseInt
        // throw.
        return Integer.parseInt(text(activity, R.id.tv_score));
    }

    /** The game's level screen, set to practice with `count` questions or to challenge, then Start. */
    private static Activity start(String game, int count) throws Exception {
        // The level screen is reached from the text games list, elv_text.
        Activity level = level(games(), R.id.elv_text, game);
        // A count of 0 or less chooses challenge mode, and a positive count sets the practice
        // question count on the seek bar.
        if (count > 0) {
            ((SeekBar) level.findViewById(R.id.sb_no_of_questions)).setProgress(count);
        } else {
            level.findViewById(R.id.btn_selecte_chanllenge).performClick();
        }
        level.findViewById(R.id.btn_start).performClick();
        return AppRun.next(level);
    }

    /** A letter dragged from `tile` and let go over `slot` (the drag itself is the system's part). */
    private static void drop(TextView tile, TextView slot) {
        // DragEvent has no public constructor, so the event is built by reflection and given only
        // the drop action and the dragged tile as local state, which is what the slot sees.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(event, "mLocalState", tile);
        slot.dispatchDragEvent(event);
    }

    /** The answer slots of the word on screen (each holds its letter, hidden). */
    private static List<TextView> slots(Activity game, int... rows) {
        // Collected row by row and child by child, so the list order follows the rows in the order
        // given.
        List<TextView> slots = new ArrayList<>();
        for (int row : rows) {
            ViewGroup group = game.findViewById(row);
            for (int i = 0; i < group.getChildCount(); i++) slots.add((TextView) group.getChildAt(i));
        }
        return slots;
    }

    /** Answers the score card's "not enough questions" notice if the game shows it. */
    private static void okIfAsked() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog is answered, with its positive button; otherwise nothing
        // happens, so this may be called whether or not a notice appeared.
        if (dialog instanceof AlertDialog && dialog.isShowing()) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Whether each answer row of the score card shows the right (true) or wrong smiley. */
    private static List<Boolean> smileys(Activity card) {
        ListView list = card.findViewById(R.id.lv_answers);
        ListAdapter adapter = list.getAdapter();
        List<Boolean> rows = new ArrayList<>();
        // Each row is built from the adapter rather than taken from the ListView's children, so
        // rows off screen are checked too.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // True when iv_image's background came from smiley_right, and false for any other
            // drawable.
            rows.add(shadowOf(row.findViewById(R.id.iv_image).getBackground()).getCreatedFromResId() == R.drawable.smiley_right);
        }
        return rows;
    }

    private static View hint(Activity game) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        View hint = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof d.a.a.a.b_2) {
                // Fails if two overlays are on screen at once.
                assertNull("one hint at a time", hint);
                hint = decor.getChildAt(i);
            }
        }
        return hint;
    }

    private static void tapBeside(View hint) {
        // A down and an up at (1, 1) form one tap on the overlay, and idling runs what it posts.
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.idle();
    }

    @Test
    public void armyOfCategoriesPracticeScoresPausesSkipsAndRetries() throws Exception {
        Activity game = start("Army of Categories", 2);
        assertEquals(WarOfWordsActivity.class, game.getClass());
        assertTrue(fragment(game) instanceof ArmyGameFragment2);
        // Waits until the first question text is shown before the counters are read.
        AppRun.waitFor("question 1", () -> text(game, R.id.tv_question).length() > 0);
        assertEquals("1", text(game, R.id.tv_ques_no));
        assertEquals("2", text(game, R.id.tv_total_ques));
        AppRun.waitFor("the clock", () -> text(game, R.id.tv_time).length() > 0);

        Button[] options = new Button[9];
        int[] ids = {R.id.btn_option0, R.id.btn_option1, R.id.btn_option2, R.id.btn_option3, R.id.btn_option4,
                R.id.btn_option5, R.id.btn_option6, R.id.btn_option7, R.id.btn_option8};
        for (int i = 0; i < 9; i++) options[i] = game.findViewById(ids[i]);

        // pause covers the board, resume gives it back
        game.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_resume).getVisibility());
        // While the game is paused the options are disabled, so taps on the board do nothing until
        // Resume.
        assertFalse(options[0].isEnabled());
        game.findViewById(R.id.btn_resume).performClick();
        assertTrue(options[0].isEnabled());

        // the three words of the named categories (the game's own question)
        Object question = ReflectionHelpers.getField(fragment(game), "currentQuestion");
        List<String> right = new ArrayList<>();
        for (Object answer : (List<?>) ReflectionHelpers.getField(question, "answers")) {
            right.add(((String) ReflectionHelpers.getField(answer, "text")).toUpperCase(Locale.ENGLISH));
        }
        for (Button option : options) {
            // One click on the first button that is not an answer: one wrong attempt, with the
            // score still 0.
            if (!right.contains(option.getText().toString())) { option.performClick(); break; }
        }
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        assertEquals(0, score(game));
        // Clicks every right answer; a second later the game is on question 2 with more than 3
        // points.
        for (Button option : options) if (right.contains(option.getText().toString())) option.performClick();
        later(1000);
        assertEquals("2", text(game, R.id.tv_ques_no));
        int points = score(game);
        assertTrue(points > 3);

        // Skipping the last question ends the round; idling and okIfAsked clear any notice before
        // the card is opened.
        game.findViewById(R.id.btn_skip).performClick();
        AppRun.idle();
        okIfAsked();
        Activity card = AppRun.next(game);
        assertEquals(ScoreCardActivity.class, card.getClass());
        assertTrue(AppRun.texts(card.getWindow().getDecorView()).contains("Army of Categories"));
        // a skip costs 2.5 points: the card shows the whole points
        assertEquals(points - 3, score(card));
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
        List<Boolean> rows = smileys(card);
        assertEquals(2, rows.size());
        // Row 0 is the question answered right and row 1 the skipped one.
        assertTrue(rows.get(0));
        assertFalse(rows.get(1));
        // the first score of this game is a new record, kept in the high scores
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_newrecord).getVisibility());
        card.findViewById(R.id.btn_highscore).performClick();
        // Opening the high scores shows the card's score in first place.
        assertEquals("" + (points - 3), text(card, R.id.tv_firstscore));

        card.findViewById(R.id.btn_retry).performClick();
        Activity again = AppRun.next(card);
        assertEquals(WarOfWordsActivity.class, again.getClass());
        assertTrue(fragment(again) instanceof ArmyGameFragment2);
        // Retry keeps the practice size of 2 questions.
        assertEquals(2, again.getIntent().getIntExtra("totalQuestions", 0));
    }

    @Test
    public void scrambleChallengeCountsDownScoresAndEndsOnItsScoreCard() throws Exception {
        Activity game = start("Scramble", 0);
        assertEquals(ScrambleActivity.class, game.getClass());
        assertTrue(fragment(game) instanceof ScrambleFragment);
        ViewGroup tiles = game.findViewById(R.id.ll_question);
        // Waits until the letter tiles exist and the clock shows a value.
        AppRun.waitFor("the countdown", () -> tiles.getChildCount() > 0 && text(game, R.id.tv_time).length() > 0);
        int time = Integer.parseInt(text(game, R.id.tv_time));
        // The countdown starts at 100 seconds or less, matching the "100 s" total on the card.
        assertTrue(time <= 100);

        // paused, the countdown stands still
        game.findViewById(R.id.btn_pause).performClick();
        // Real sleeps around idle() give timer work off the main looper time to run, so a
        // countdown that kept going while paused would show a new value after 2.2 seconds.
        Thread.sleep(100);
        AppRun.idle();
        String paused = text(game, R.id.tv_time);
        Thread.sleep(2200);
        AppRun.idle();
        assertEquals(paused, text(game, R.id.tv_time));
        game.findViewById(R.id.btn_resume).performClick();
        AppRun.waitFor("the countdown to go on", () -> !paused.equals(text(game, R.id.tv_time)));
        // sent to the background and back: paused until Resume, then the countdown goes on
        AppRun.controllers.get(game).pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_resume).getVisibility());
        String stopped = text(game, R.id.tv_time);
        game.findViewById(R.id.btn_resume).performClick();
        AppRun.waitFor("the countdown to go on after a stop", () -> !stopped.equals(text(game, R.id.tv_time)));

        int words = 0;
        // Answers word after word until the game activity finishes; words counts the rows expected
        // on the card.
        while (!game.isFinishing()) {
            words++;
            // A visible first tile marks the next word, and the wait also ends if the game
            // finishes meanwhile.
            AppRun.waitFor("word " + words, () -> game.isFinishing() || tiles.getChildAt(0).getVisibility() == View.VISIBLE);
            if (game.isFinishing()) break;
            List<TextView> slots = slots(game, R.id.ll_answer, R.id.ll_answer1);
            List<TextView> letters = slots(game, R.id.ll_question, R.id.ll_question1);
            if (words == 2) {
                // a letter on the wrong slot costs 2.5 points; then the word is skipped (2.5 more)
                int before = score(game);
                for (TextView letter : letters) {
                    // Drops the first tile whose letter differs from slot 0's hidden letter, which
                    // makes one wrong attempt.
                    if (!letter.getText().equals(slots.get(0).getText())) { drop(letter, slots.get(0)); break; }
                }
                assertEquals("1", text(game, R.id.tv_wrong_attempts));
                assertTrue(score(game) < before);
                game.findViewById(R.id.btn_skip).performClick();
                AppRun.idle();
                continue;
            }
            // For each slot, drops the first visible tile with the same letter; the visibility
            // check skips tiles no longer shown, so a repeated letter uses a different tile each
            // time.
            for (TextView slot : slots) {
                for (TextView letter : letters) {
                    if (letter.getVisibility() == View.VISIBLE && letter.getText().equals(slot.getText())) { drop(letter, slot); break; }
                }
            }
            later(1000);
            okIfAsked();
        }
        // The exact float score is read from the scorer before the card opens; the card shows it
        // cut to an int, so 37.5 would show as 37.
        float points = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment(game), "scorer"), "score");
        Activity card = AppRun.next(game);
        assertEquals(ScoreCardActivity.class, card.getClass());
        assertTrue(AppRun.texts(card.getWindow().getDecorView()).contains("Scramble Challenge"));
        assertEquals("100 s", text(card, R.id.tv_total_time));
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
        assertEquals((int) points, score(card));
        List<Boolean> rows = smileys(card);
        assertEquals(words, rows.size());
        assertFalse(rows.get(1));
        // Row 1 is the skipped second word, while the first and last words were filled in full.
        assertTrue(rows.get(0) && rows.get(rows.size() - 1));

        card.findViewById(R.id.btn_retry).performClick();
        Activity again = AppRun.next(card);
        assertEquals(ScrambleActivity.class, again.getClass());
        assertTrue(fragment(again) instanceof ScrambleFragment);
    }

    @Test
    public void wordMatchChallengeShowsItsFirstRunHintThenScoresMatches() throws Exception {
        Activity game = start("Word Match", 0);
        assertEquals(TextMatchGame.class, game.getClass());
        assertTrue(fragment(game) instanceof MatchTextGameFragment);
        // The first-run hint appears before play begins.
        AppRun.waitFor("the hint", () -> hint(game) != null);
        // first run: the hint points at the first word, then at its meaning, and makes that match
        assertEquals("Tap a word first.", AppRun.texts(hint(game)).get(0));
        tapBeside(hint(game));
        assertEquals("Tap a word, then its match.", AppRun.texts(hint(game)).get(0));
        tapBeside(hint(game));
        assertNull(hint(game));
        // After the hint's match, the first word, image1, is disabled.
        assertFalse(game.findViewById(R.id.image1).isEnabled());
        AppRun.waitFor("the countdown", () -> text(game, R.id.tv_time).length() > 0);

        // questions holds word and meaning pairs; each word view's text is looked up there to find
        // its meaning.
        List<?> pairs = ReflectionHelpers.getField(fragment(game), "questions");
        int[] options = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e, R.id.tv_option_f};
        boolean wrongTried = false;
        for (int word : new int[]{R.id.image2, R.id.image3, R.id.image4, R.id.image5}) {
            String meaning = null;
            for (Object pair : pairs) {
                if (text(game, word).equals(ReflectionHelpers.getField(pair, "word"))) meaning = ReflectionHelpers.getField(pair, "meaning");
            }
            game.findViewById(word).performClick();
            for (int option : options) {
                // Only one wrong try in the whole loop: the first enabled option whose text is not
                // the meaning, tapped while a word is selected.
                if (!wrongTried && !text(game, option).equals(meaning) && game.findViewById(option).isEnabled()) {
                    game.findViewById(option).performClick();
                    wrongTried = true;
                    assertEquals("1", text(game, R.id.tv_wrong_attempts));
                }
            }
            // Then the right meaning is tapped, which completes the pair.
            for (int option : options) if (text(game, option).equals(meaning)) game.findViewById(option).performClick();
        }
        // right answers after the hint's: 10 + 2, 10 + 3, 10 + 4, 10 + 5 (the wrong one came at 0)
        assertEquals(54, score(game));
        later(1000);
        Activity card = AppRun.next(game);
        assertEquals(MatchScoreCardActivity.class, card.getClass());
        // The card repeats the game's score of 54.
        assertEquals(54, score(card));
        assertEquals("50 s", text(card, R.id.tv_total_time));
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
        assertEquals("5", text(card, R.id.tv_total_attempt));

        card.findViewById(R.id.ll_retry).performClick();
        Activity again = AppRun.next(card);
        assertEquals(TextMatchGame.class, again.getClass());
        assertTrue(fragment(again) instanceof MatchTextGameFragment);
        AppRun.waitFor("the countdown", () -> text(again, R.id.tv_time).length() > 0);
        // On retry, no hint appears.
        assertNull(hint(again));
        // sent to the background and back before a word is picked: after Resume a tap on a meaning does nothing
        AppRun.controllers.get(again).pause().stop().restart().start().resume();
        again.findViewById(R.id.btn_resume).performClick();
        // No word is selected after the lifecycle round trip, so a tap on a meaning must not count
        // as a wrong attempt.
        again.findViewById(R.id.tv_option_a).performClick();
        assertEquals("0", text(again, R.id.tv_wrong_attempts));
    }

    @Test
    public void guessTheWordPracticeFillsOrSkipsWordsAndEndsOnItsScoreCard() throws Exception {
        Activity game = start("Guess the Word", 3);
        assertEquals(GuessTheWordActivity.class, game.getClass());
        assertTrue(fragment(game) instanceof GuessWordFragment2);
        List<Boolean> solved = new ArrayList<>();
        int wrong = 0;
        for (int word = 1; word <= 3; word++) {
            String number = "" + word;
            // Each turn waits until the question number shows the word's index.
            AppRun.waitFor("word " + word, () -> number.equals(text(game, R.id.tv_ques_no)));
            assertTrue(text(game, R.id.tv_question).startsWith("Guess the word for '"));
            List<TextView> slots = slots(game, R.id.ll_answer, R.id.ll_answer1, R.id.ll_answer2);
            List<TextView> keys = new ArrayList<>();
            for (TextView slot : slots) {
                // Looks for an id tv_option_<letter> for each slot's letter; getIdentifier returns
                // 0 when no such key exists, and that is stored as null.
                int key = game.getResources().getIdentifier("tv_option_" + slot.getText().toString().toLowerCase(Locale.US), "id", game.getPackageName());
                keys.add(key == 0 ? null : (TextView) game.findViewById(key));
            }
            if (keys.contains(null)) {
                // a letter the keyboard does not have (Ç, Ğ, Ö, Ş, Ü): the word is skipped
                int before = score(game);
                game.findViewById(R.id.btn_skip).performClick();
                // a skip costs 2.5 points (shown rounded)
                assertTrue(before < 3 ? score(game) == 0 : before - score(game) == 2 || before - score(game) == 3);
                solved.add(false);
                continue;
            }
            // The first word that can be filled also takes one wrong drop on slot 0: B if the
            // slot's letter is A, and A otherwise.
            if (wrong == 0) {
                TextView other = game.findViewById(slots.get(0).getText().equals("A") ? R.id.tv_option_b : R.id.tv_option_a);
                drop(other, slots.get(0));
                wrong++;
                assertEquals("1", text(game, R.id.tv_wrong_attempts));
            }
            // Each slot gets the key for its own letter, in slot order.
            for (int i = 0; i < slots.size(); i++) drop(keys.get(i), slots.get(i));
            solved.add(true);
            later(1000);
        }
        AppRun.idle();
        Activity card = AppRun.next(game);
        assertEquals(ScoreCardActivity.class, card.getClass());
        assertTrue(AppRun.texts(card.getWindow().getDecorView()).contains("Guess the Word"));
        assertEquals("" + wrong, text(card, R.id.tv_wrong_attempts));
        // The card's rows must match the solved or skipped result recorded for each word, in
        // order.
        assertEquals(solved, smileys(card));
        // A nonzero score is required only if at least one word was solved.
        if (solved.contains(true)) assertNotEquals(0, score(card));

        card.findViewById(R.id.btn_retry).performClick();
        Activity again = AppRun.next(card);
        assertEquals(GuessTheWordActivity.class, again.getClass());
        assertTrue(fragment(again) instanceof GuessWordFragment2);
        assertEquals(3, again.getIntent().getIntExtra("totalQuestions", 0));
    }
}
