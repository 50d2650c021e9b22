package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.activity.TouchImageView;
import com.seltavik.ld.lang.activity.WordsActivityTest;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullscreenImageDialogTest {

    /** Lets the clock run until the condition holds: Picasso hands its pictures over in timed batches. */
    private static void loaded(BooleanSupplier condition) throws InterruptedException {
        // At most 40 rounds of 50 ms on the looper clock plus 50 ms of real sleep, which gives
        // Picasso's background threads time to deliver.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Fails here if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aWordsLoadedPictureOpensFullscreenAndATapClosesIt() throws Exception {
        Activity home = WordsActivityTest.home();
        // what the image package leaves: the pictures in <extractionPath>voice/
        File voice = WordsActivityTest.voice(home);
        // Copies cat.png out of the unpacked language package, so row 0 ("cat") has a picture to
        // load.
        Files.copy(new File(home.getFilesDir(), "pkg_iLP_ldprodlangpkg/image/cat.png").toPath(), new File(voice, "cat.png").toPath());
        Activity grid = WordsActivityTest.grid(home, "Animals");
        RecyclerView words = grid.findViewById(R.id.lv_words);
        View picture = WordsActivityTest.row(words, 0).findViewById(R.id.profile_image);
        // The picture only counts as loaded once it is enabled; the click below is made after
        // that.
        loaded(picture::isEnabled);

        picture.performClick();
        AppRun.idle();
        // The fullscreen picture is a dialog fragment added under the tag "image".
        FullscreenImageDialog dialog = (FullscreenImageDialog) ((FragmentActivity) grid).getSupportFragmentManager().findFragmentByTag("image");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        SharedPreferences prefs = grid.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        // The flag is set while the dialog is open and cleared when it closes.
        assertTrue(prefs.getBoolean("sp_image_loaded", false));
        ImageView image = dialog.getDialog().findViewById(R.id.imgDisplay);
        assertTrue(image instanceof TouchImageView);
        // The fullscreen copy loads on its own, so it is waited for again.
        loaded(() -> image.getDrawable() != null);

        dialog.getDialog().findViewById(R.id.main_parent_layout).performClick();
        AppRun.idle();
        assertNull(((FragmentActivity) grid).getSupportFragmentManager().findFragmentByTag("image"));
        assertFalse(prefs.getBoolean("sp_image_loaded", true));
    }
}
