package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordsActivityTest {

    /** The app from its start to the phone home, with American English chosen as native language. */
    public static Activity home() throws Exception {
        return AppRun.homeIn("American English");
    }

    /** Home -> languages page -> Turkish -> the category -> its words grid (storage access allowed). */
    public static Activity grid(Activity home, String category) throws Exception {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        tap(home.findViewById(R.id.lv_languages), "Turkish");
        Activity categories = AppRun.next(home);
        tap(categories.findViewById(R.id.lv_categories), category);
        return allowStorage(AppRun.next(categories));
    }

    /** The user allows the storage access the words grid asks for (once). */
    public static Activity allowStorage(Activity grid) {
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        // Null when the grid made no request, as on a visit after the grant, so the helper can be
        // called on every visit.
        if (request != null) {
            // This drains the system dialog's start, so later getNextStartedActivity calls see the
            // app's own next screen.
            shadowOf(grid).getNextStartedActivity(); // the system's permission dialog
            // The permission is granted on the application too, so later permission checks agree
            // with the result passed below.
            shadowOf(grid.getApplication()).grantPermissions(request.requestedPermissions);
            // 0 is PERMISSION_GRANTED; the array holds one result for each of the two permissions
            // it expects.
            grid.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
            // Runs whatever the grant callback posts.
            AppRun.idle();
        }
        return grid;
    }

    public static void tap(ListView list, String text) {
        HomePhoneActivityTest.tap(list, text);
    }

    /** The grid's row at the position, laid out as on a tall screen. */
    public static View row(RecyclerView grid, int position) {
        // RecyclerView only binds rows inside its laid-out height; 20000 px tall is enough to bind
        // row 10, otherwise findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 20000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a downloaded audio package leaves: the clips under <extractionPath>voice/. */
    public static File voice(Context context, String... clips) throws Exception {
        // Reads the same preference file and key the app uses to find downloaded packages.
        File voice = new File(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0)
                .getString("extractionPath", ""), "voice");
        voice.mkdirs();
        // Zero-byte files are enough here, because playback goes through the media info set by
        // player().
        for (String clip : clips) new File(voice, clip).createNewFile();
        return voice;
    }

    /** Lets every clip play for a second and records the clips in the order they are played. */
    public static List<DataSource> player() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Duration 1000 ms and no preparation delay; without a provider ShadowMediaPlayer
            // rejects a data source it has no info for.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        return played;
    }

    public static DataSource clip(Context context, File voice, String name) {
        // Built the same way the app builds a clip from a file Uri, so it compares equal to the
        // recorded sources.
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
        // Animals holds 25 words.
        assertEquals(25, words.getAdapter().getItemCount());
        assertEquals(Arrays.asList("cat", "kedi", "keh-dee"), AppRun.texts(row(words, 0)));
        // Row 10 is a Pro word, so its rendering and phonetic form show as "...".
        assertEquals(Arrays.asList("bear", "...", "..."), AppRun.texts(row(words, 10)));

        // a Pro word, nothing purchased: its lock dialog leads to the upgrade screen
        row(words, 10).findViewById(R.id.btn_audio).performClick();
        // The lock dialog's positive button leads to the upgrade screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // Only the started intent is checked, not a running upgrade screen.
        assertEquals(NewUpgradeActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

        // a free word's star keeps it in EduBank (userDB); the star is still on when the words are opened again
        row(words, 0).findViewById(R.id.btn_rating).performClick();
        assertEquals("Added to EduBank.", ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseUtils.isFavourite(101));
        // Reopening rebuilds the grid, so the star state must come from userDB.
        Activity again = grid(home, "Animals");
        words = again.findViewById(R.id.lv_words);
        assertEquals(R.drawable.favourite_on, image(row(words, 0), R.id.btn_rating));
        row(words, 0).findViewById(R.id.btn_rating).performClick();
        assertFalse(DatabaseUtils.isFavourite(101));
        // Turning the star off changes its image at once, with no reopening.
        assertEquals(R.drawable.favourite_off, image(row(words, 0), R.id.btn_rating));
    }
}
