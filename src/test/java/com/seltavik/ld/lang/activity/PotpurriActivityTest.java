package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Potpourri: a category's table of words by language, and Turbo Play reading it row by row.
 */
@RunWith(RobolectricTestRunner.class)
public class PotpurriActivityTest {

    /** From the app's start (native language American English) through the drawer to Potpourri. */
    static Activity potpourri() throws Exception {
        Activity home = AppRun.home();
        // The first-start native-language dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1), "American English");
        // Two hops: picking the language reloads the splash, which opens the home screen again.
        home = AppRun.next(AppRun.next(home));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.potpourri, 0);
        Activity potpourri = AppRun.next(home);
        assertEquals(PotpurriActivity.class, potpourri.getClass());
        return potpourri;
    }

    static void tap(ListView list, String text) {
        HomePhoneActivityTest.tap(list, text);
    }

    /** Taps a category and waits for its table. */
    static Activity table(Activity potpourri, String category) throws Exception {
        tap(potpourri.findViewById(R.id.lv_categories), category);
        Activity table = AppRun.next(potpourri);
        assertEquals(PotpurriTableActivity.class, table.getClass());
        // Table rows are added after the screen opens, so the test waits for at least one.
        AppRun.waitFor("table", () -> ((android.view.ViewGroup) table.findViewById(R.id.table)).getChildCount() > 0);
        return table;
    }

    @Test
    public void categoryOpensItsTableAndTurboPlayPlaysItRowByRow() throws Exception {
        Activity potpourri = potpourri();
        Activity table = table(potpourri, "Animals");
        // Fixed corner and header row (the chosen languages: the native one so far), a header
        // column of the target's words; only the 10 free words of 25 without a purchase.
        List<String> cells = AppRun.texts(table.findViewById(R.id.table));
        assertTrue(cells.containsAll(Arrays.asList("Word", "American English", "kedi", "fare", "cat\ncat")));
        // "ayı" is among the locked words, so it must be absent without a purchase.
        assertFalse(cells.contains("ayı"));

        SharedPreferences prefs = table.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // Clips are looked up under extractionPath + "voice/". Empty files are enough, because the
        // media info provider supplies each clip's length.
        File voice = new File(prefs.getString("extractionPath", "") + "voice/");
        voice.mkdirs();
        List<DataSource> expected = new ArrayList<>();
        // Expected order per row: the target's clip (tr_) first, then the native one (us_), for
        // rows cat and dog.
        for (String clip : new String[]{"tr_cat.mp3", "us_cat.mp3", "tr_dog.mp3", "us_dog.mp3"}) {
            // createNewFile returns false if the file already exists, so this also checks that the
            // folder starts without these clips.
            assertTrue(new File(voice, clip).createNewFile());
            expected.add(DataSource.toDataSource(table, Uri.fromFile(new File(voice, clip))));
        }
        List<DataSource> played = new ArrayList<>();
        // Records each source in the order it is opened. Every clip lasts 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        ToggleButton play = table.findViewById(R.id.tbtn_play);
        play.performClick();
        // 12 × 500 ms = 6 s of looper time, well past four 200 ms clips. Small steps let each
        // completion start the next clip.
        for (int i = 0; i < 12; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Row by row, the header column's clip first; row 3 has no clip, so play stops there.
        assertEquals(expected, played);
        assertFalse(play.isChecked());

        // A rewarded video within the hour unlocks the locked words (the ads stand-in never grants
        // one, so the test records it as the app does).
        prefs.edit().putLong("rewarded_video_watch_time", System.currentTimeMillis() - 59 * 60 * 1000).commit();
        // The time written above, 59 × 60 × 1000 ms, is 59 minutes back, within the hour.
        // Reopening the table reads it.
        table.onBackPressed();
        assertTrue(AppRun.texts(table(potpourri, "Animals").findViewById(R.id.table)).contains("ayı"));
    }
}
