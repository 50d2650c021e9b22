/*
 * Opens the Animals category grid and checks that pressing play with no audio first offers a
 * download. It then supplies twelve voice clips and records what the media player is handed. The
 * delay and repeat count are picked in the two popups, and the main looper clock is advanced to
 * check both the timing and the full sequence of clips, ending back on the "Play" label. After
 * that, the test shuffles the grid, checks that the first 25 rows change order, and checks that a
 * second tap of play stops the walk after one clip.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.activity.WordsActivityTest;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Turbo play on a category's words grid. */
@RunWith(RobolectricTestRunner.class)
public class TurboPlayControllerTest {

    @Test
    public void playWalksTheFreeWordsWithTheChosenDelayAndRepeatsThenShuffleAndStop() throws Exception {
        Activity grid = WordsActivityTest.grid(WordsActivityTest.home(), "Animals");
        View play = grid.findViewById(R.id.tbtn_play);
        // no audio package yet: play asks to download the audio
        play.performClick();
        assertEquals("Audio is missing for this language. Download it now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        String[] free = {"cat", "dog", "horse", "cow", "bird", "fish", "sheep", "goat", "duck", "mouse"};
        // Clips are provided for the ten free words plus bear and wolf, so that skipping the Pro
        // words is tested and not forced by a missing file.
        File voice = WordsActivityTest.voice(grid, "tr_cat.mp3", "tr_dog.mp3", "tr_horse.mp3", "tr_cow.mp3",
                "tr_bird.mp3", "tr_fish.mp3", "tr_sheep.mp3", "tr_goat.mp3", "tr_duck.mp3", "tr_mouse.mp3",
                "tr_bear.mp3", "tr_wolf.mp3");
        // The returned list fills up as clips are played, and it is cleared further down to start
        // a fresh count.
        List<DataSource> played = WordsActivityTest.player();
        // delay 2 s, each word repeated twice, chosen in the popups
        grid.findViewById(R.id.spinner_timer).performClick();
        choose("2");
        grid.findViewById(R.id.spinner_times).performClick();
        choose("2");
        play.performClick();
        // The second clip is due at 1 s of clip plus the 2 s delay, which is 3 s; at 2.5 s only
        // the first clip has started, and by 3.5 s the second has.
        idleFor(Duration.ofMillis(2500)); // 1 s clip, then the 2 s delay
        assertEquals(1, played.size());
        idleFor(Duration.ofMillis(1000));
        assertEquals(2, played.size());
        // The clock moves 60 more seconds in one-second steps, which is enough for the whole walk
        // to finish.
        for (int i = 0; i < 60; i++) idleFor(Duration.ofSeconds(1));
        List<DataSource> expected = new ArrayList<>();
        // The expected list holds each free word's clip three times in a row, in the order of the
        // free array.
        for (String word : free) {
            for (int i = 0; i < 3; i++) expected.add(WordsActivityTest.clip(grid, voice, "tr_" + word + ".mp3"));
        }
        // List equality checks count and order together, so an extra, missing, reordered or Pro
        // clip fails here.
        assertEquals(expected, played); // the Pro words (bear, wolf) are skipped; at the end it stops
        assertEquals("Play", ((TextView) grid.findViewById(R.id.tv_play)).getText().toString());

        // shuffle reorders the words; play then stop ends the walk
        RecyclerView words = grid.findViewById(R.id.lv_words);
        List<String> order = new ArrayList<>();
        // The first text of each of the first 25 rows records the order before the shuffle.
        for (int i = 0; i < 25; i++) order.add(AppRun.texts(WordsActivityTest.row(words, i)).get(0));
        grid.findViewById(R.id.btn_shuffle).performClick();
        assertEquals("Letters shuffled.", ShadowToast.getTextOfLatestToast());
        List<String> shuffled = new ArrayList<>();
        for (int i = 0; i < 25; i++) shuffled.add(AppRun.texts(WordsActivityTest.row(words, i)).get(0));
        // This fails if the shuffle happens to leave the first 25 rows in the same order.
        assertNotEquals(order, shuffled);
        played.clear();
        play.performClick();
        // Play runs for 500 ms, is tapped again to stop, and then 10 s pass; only one clip may
        // appear, so stopping must cancel the next scheduled clip.
        idleFor(Duration.ofMillis(500));
        play.performClick();
        idleFor(Duration.ofSeconds(10));
        assertEquals(1, played.size());
    }

    /**
     * Advances the main looper's clock by the duration and runs every task that falls due within
     * it.
     */
    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Taps the choice in the popup the app shows. */
    static void choose(String text) {
        // The popup is found as the latest popup window the shadow application knows of, so this
        // must be called right after the click that opens it.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> rows = new ArrayList<>();
        // Text matching keeps any view whose text contains the string, and the parent of the first
        // match is clicked as the row.
        popup.findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
    }
}
