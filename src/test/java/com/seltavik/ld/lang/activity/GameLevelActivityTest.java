/*
 * Walks from the first start to the games menu and through one game's level screen. It also offers
 * static helpers that other game tests can share. The menu's three expandable lists hold their
 * game names as children of group 0, and a level screen is reached by tapping one of those
 * children. The test then checks the practice question count, the category dialog whose ticks
 * persist between openings, and the challenge and expert choices. Finally it checks the extras and
 * the first question of the game screen that Start opens.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.fragment.ArmyGameFragment;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLevelActivityTest {

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }


    /** Start -> native language British English (the splash reloads) -> the home screen's game button -> games menu. */
    public static Activity games() throws Exception {
        // the game sounds (res/raw) open as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Activity home = AppRun.home();
        // The first start shows a language dialog. British English is clicked among its laid-out
        // children, so only rows already on screen can match.
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1);
        for (int i = 0; i < languages.getCount(); i++) {
            if (AppRun.texts(languages.getChildAt(i)).contains("British English")) {
                languages.performItemClick(languages.getChildAt(i), i, i);
            }
        }
        // Choosing the language makes the splash reload, which starts the home screen again, hence
        // the two nested next calls.
        home = AppRun.next(AppRun.next(home));
        home.findViewById(R.id.fab).performClick();
        Activity games = AppRun.next(home);
        assertEquals(GameActivity.class, games.getClass());
        return games;
    }

    /** The rows of one of the menu's lists. */
    public static List<String> rows(Activity games, int list) {
        ExpandableListAdapter adapter = ((ExpandableListView) games.findViewById(list)).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // Only group 0 is read, so the names of a list's games must all sit in its first group.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) rows.add((String) adapter.getChild(0, i));
        return rows;
    }

    /** Taps the game's row in the menu and opens the level screen it starts. */
    public static Activity level(Activity games, int list, String game) throws Exception {
        ExpandableListView view = games.findViewById(list);
        // The game's index in group 0 is packed and turned into a flat position. That position is
        // then used both as the list's child index and as the item position, which assumes the row
        // is laid out on screen.
        int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, rows(games, list).indexOf(game)));
        view.performItemClick(view.getChildAt(flat), flat, view.getItemIdAtPosition(flat));
        Activity level = AppRun.next(games);
        assertEquals(GameLevelActivity.class, level.getClass());
        return level;
    }

    public static Fragment fragment(Activity game) {
        // The game screen keeps its game in the rl_fragment container. This returns whatever
        // fragment is currently there.
        return ((FragmentActivity) game).getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the screen's own delays (Handler) run. */
    public static void later(long millis) {
        // Advances the main looper's clock by the given time, so Handler callbacks that are due by
        // then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Searches only the dialog list's laid-out children and returns the checkbox of the row that
     * shows the category.
     */
    private static CheckBox tick(Dialog dialog, String category) {
        ListView list = dialog.findViewById(R.id.lv_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(category)) return list.getChildAt(i).findViewById(R.id.checkbox1);
        }
        throw new AssertionError("no " + category);
    }

    @Test
    public void menuListsTheGamesAndTheLevelScreenStartsTheChosenOne() throws Exception {
        Activity games = games();
        assertEquals(Arrays.asList("Army of Categories", "Scramble", "Word Match", "Guess the Word"), rows(games, R.id.elv_text));
        assertEquals(Arrays.asList("Visual Round Quiz", "Image Match", "Guess Visual for Word"), rows(games, R.id.elv_image));
        assertEquals(Arrays.asList("Pronounce", "Sound Champ", "Sound Dice"), rows(games, R.id.elv_audio));

        Activity level = level(games, R.id.elv_text, "Army of Categories");
        List<String> texts = AppRun.texts(level.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("Army of Categories", "Practice", "Challenge", "All categories",
                "Beginner", "Expert", "Number of words:- 5", "Start")));
        // practice: the seek bar sets the question count; none hides Start
        SeekBar count = level.findViewById(R.id.sb_no_of_questions);
        // With the count at 0, Start becomes INVISIBLE. At 3, the label reads 3 and Start is shown
        // again.
        count.setProgress(0);
        assertEquals(View.INVISIBLE, level.findViewById(R.id.btn_start).getVisibility());
        count.setProgress(3);
        assertEquals("Number of words:- 3", text(level, R.id.tv_sel_questions));
        assertEquals(View.VISIBLE, level.findViewById(R.id.btn_start).getVisibility());
        // categories: untick Animals and save; the tick is kept per category
        level.findViewById(R.id.select_category).performClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.select_all)).isChecked());
        // The click goes to the checkbox's parent row rather than to the checkbox itself.
        // Unticking one category must also untick select_all.
        View animals = (View) tick(dialog, "Animals").getParent();
        animals.performClick();
        assertFalse(((CheckBox) dialog.findViewById(R.id.select_all)).isChecked());
        dialog.findViewById(R.id.btn_save).performClick();
        AppRun.idle();
        assertFalse(dialog.isShowing());
        // Reopening the dialog after saving shows the ticks as they were saved: Animals off, Food
        // on, and select_all off.
        level.findViewById(R.id.select_category).performClick();
        AppRun.idle();
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(tick(dialog, "Animals").isChecked());
        assertTrue(tick(dialog, "Food").isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.select_all)).isChecked());
        dialog.dismiss();
        // challenge hides the count; expert
        level.findViewById(R.id.btn_selecte_chanllenge).performClick();
        // Challenge mode hides the question count entirely, so it is GONE rather than INVISIBLE.
        assertEquals(View.GONE, count.getVisibility());
        level.findViewById(R.id.btn_level_hard).performClick();

        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppRun.next(level);
        assertEquals(WarOfWordsActivity.class, game.getClass());
        // The game intent's selCategory and level extras are pinned for the challenge and expert
        // choices made above.
        assertEquals(1, game.getIntent().getIntExtra("selCategory", -1));
        assertEquals(2, game.getIntent().getIntExtra("level", -1));
        assertTrue(fragment(game) instanceof ArmyGameFragment);
        // The question is filled in asynchronously, so the test waits until tv_question has text.
        AppRun.waitFor("a question", () -> text(game, R.id.tv_question).length() > 0);
        String question = text(game, R.id.tv_question);
        assertTrue(question, question.startsWith("Pick one word of each category"));
        // The Animals category, unticked earlier, must not be named in the question.
        assertFalse(question, question.contains("ANIMALS"));
    }
}
