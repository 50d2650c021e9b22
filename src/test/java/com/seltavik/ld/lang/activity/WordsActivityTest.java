package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordsActivityTest {

    /** The app from its start to the phone home, with American English chosen as native language. */
    static Activity home() throws Exception {
        Activity home = AppRun.home();
        // the system creates the app's content providers at start; Picasso learns its context from its own
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.seltavik.ld.lang.turkish.com.squareup.picasso");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1), "American English");
        return AppRun.next(AppRun.next(home));
    }

    /** Home -> languages page -> Turkish -> the category -> its words grid (storage access allowed). */
    static Activity grid(Activity home, String category) throws Exception {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        tap(home.findViewById(R.id.lv_languages), "Turkish");
        Activity categories = AppRun.next(home);
        tap(categories.findViewById(R.id.lv_categories), category);
        Activity grid = AppRun.next(categories);
        // the user allows the storage access the screen asks for (once)
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        if (request != null) {
            shadowOf(grid).getNextStartedActivity(); // the system's permission dialog
            shadowOf(grid.getApplication()).grantPermissions(request.requestedPermissions);
            grid.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
            AppRun.idle();
        }
        return grid;
    }

    /** Taps the row of the list that shows the text. */
    static void tap(ListView list, String text) {
        AppRun.idle();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).contains(text)) {
                list.performItemClick(list.getChildCount() > i ? list.getChildAt(i) : row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(text + " not in " + AppRun.texts(list));
    }

    /** The grid's row at the position, laid out as on a tall screen. */
    static View row(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 20000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a downloaded audio package leaves: the clips under <extractionPath>voice/. */
    static File voice(Context context, String... clips) throws Exception {
        File voice = new File(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0)
                .getString("extractionPath", ""), "voice");
        voice.mkdirs();
        for (String clip : clips) new File(voice, clip).createNewFile();
        return voice;
    }

    /** Lets every clip play for a second and records the clips in the order they are played. */
    static List<DataSource> player() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        return played;
    }

    static DataSource clip(Context context, File voice, String name) {
        return DataSource.toDataSource(context, Uri.fromFile(new File(voice, name)));
    }

    static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoryGridShowsItsWordsLocksProWordsAndKeepsFavourites() throws Exception {
        Activity home = home();
        Activity grid = grid(home, "Animals");
        RecyclerView words = grid.findViewById(R.id.lv_words);
        assertEquals(25, words.getAdapter().getItemCount());
        assertEquals(Arrays.asList("cat", "kedi", "keh-dee"), AppRun.texts(row(words, 0)));
        assertEquals(Arrays.asList("bear", "...", "..."), AppRun.texts(row(words, 10)));

        // a Pro word, nothing purchased: its lock dialog leads to the upgrade screen
        row(words, 10).findViewById(R.id.btn_audio).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(NewUpgradeActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

        // a free word's star keeps it in EduBank (userDB); the star is still on when the words are opened again
        row(words, 0).findViewById(R.id.btn_rating).performClick();
        assertEquals("Added to EduBank.", ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseUtils.isFavourite(101));
        Activity again = grid(home, "Animals");
        words = again.findViewById(R.id.lv_words);
        assertEquals(R.drawable.favourite_on, image(row(words, 0), R.id.btn_rating));
        row(words, 0).findViewById(R.id.btn_rating).performClick();
        assertFalse(DatabaseUtils.isFavourite(101));
        assertEquals(R.drawable.favourite_off, image(row(words, 0), R.id.btn_rating));
    }

    @Test
    public void turboPlayWalksTheFreeWordsWithTheChosenDelayAndRepeats() throws Exception {
        Activity grid = grid(home(), "Animals");
        View play = grid.findViewById(R.id.tbtn_play);
        // no audio package yet: play asks to download the audio
        play.performClick();
        assertEquals("Audio is missing for this language. Download it now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        String[] free = {"cat", "dog", "horse", "cow", "bird", "fish", "sheep", "goat", "duck", "mouse"};
        File voice = voice(grid, "tr_cat.mp3", "tr_dog.mp3", "tr_horse.mp3", "tr_cow.mp3", "tr_bird.mp3", "tr_fish.mp3",
                "tr_sheep.mp3", "tr_goat.mp3", "tr_duck.mp3", "tr_mouse.mp3", "tr_bear.mp3", "tr_wolf.mp3");
        List<DataSource> played = player();
        // delay 2 s, each word repeated twice, chosen in the popups
        grid.findViewById(R.id.spinner_timer).performClick();
        choose("2");
        grid.findViewById(R.id.spinner_times).performClick();
        choose("2");
        play.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // 1 s clip, then the 2 s delay
        assertEquals(1, played.size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, played.size());
        for (int i = 0; i < 60; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<DataSource> expected = new ArrayList<>();
        for (String word : free) {
            for (int i = 0; i < 3; i++) expected.add(clip(grid, voice, "tr_" + word + ".mp3"));
        }
        assertEquals(expected, played); // the Pro words (bear, wolf) are skipped; at the end it stops
        assertEquals("Play", ((TextView) grid.findViewById(R.id.tv_play)).getText().toString());

        // shuffle reorders the words; play then stop ends the walk
        RecyclerView words = grid.findViewById(R.id.lv_words);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < 25; i++) order.add(AppRun.texts(row(words, i)).get(0));
        grid.findViewById(R.id.btn_shuffle).performClick();
        assertEquals("Letters shuffled.", ShadowToast.getTextOfLatestToast());
        List<String> shuffled = new ArrayList<>();
        for (int i = 0; i < 25; i++) shuffled.add(AppRun.texts(row(words, i)).get(0));
        assertNotEquals(order, shuffled);
        played.clear();
        play.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        play.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, played.size());
    }

    @Test
    public void eduBankListsTheFavouriteWordsOrSaysItIsEmpty() throws Exception {
        Activity home = home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.edubank, 0);
        assertEquals("EduBank is empty. Tap the star on a word to add it.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        RecyclerView words = grid(home, "Animals").findViewById(R.id.lv_words);
        row(words, 1).findViewById(R.id.btn_rating).performClick();
        row(words, 3).findViewById(R.id.btn_rating).performClick();
        drawer.getMenu().performIdentifierAction(R.id.edubank, 0);
        Activity eduBank = AppRun.next(home);
        assertEquals(WordsActivity.class, eduBank.getClass());
        assertTrue(AppRun.texts(eduBank.findViewById(R.id.custom_toolbar)).contains("EduBank"));
        words = eduBank.findViewById(R.id.lv_words);
        assertEquals(2, words.getAdapter().getItemCount());
        assertEquals(Arrays.asList("dog", "köpek", "kur-pehk"), AppRun.texts(row(words, 0)));
        assertEquals(Arrays.asList("cow", "inek", "ee-nehk"), AppRun.texts(row(words, 1)));
    }

    /** Taps the choice in the popup the app shows. */
    static void choose(String text) {
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> rows = new ArrayList<>();
        popup.findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
    }
}
