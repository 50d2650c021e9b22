/*
 * Places a sample picture where the image package would put it, then opens a category's words
 * grid. The test taps the first row's picture and checks that a FullscreenImageDialog tagged
 * "image" shows it in a TouchImageView. While the dialog is open, sp_image_loaded is true; a tap
 * on the dialog's parent layout removes the fragment and sets the flag to false.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FullscreenImageDialogTest {

    @Test
    public void aWordsLoadedPictureOpensFullscreenAndATapClosesIt() throws Exception {
        Activity home = WordsActivityTest.home();
        // what the image package leaves: the pictures in <extractionPath>voice/
        File voice = WordsActivityTest.voice(home);
        // Files.copy fails if cat.png is already in the voice folder, so this relies on a fresh
        // folder in each test.
        Files.copy(new File(home.getFilesDir(), "pkg_iLP_ldprodlangpkg/image/cat.png").toPath(), new File(voice, "cat.png").toPath());
        Activity grid = WordsActivityTest.grid(home, "Animals");
        RecyclerView words = grid.findViewById(R.id.lv_words);
        View picture = WordsActivityTest.row(words, 0).findViewById(R.id.profile_image);
        // The picture is enabled only after it has loaded, and only then is a click expected to
        // open the dialog.
        AppRun.loaded(picture::isEnabled);

        picture.performClick();
        AppRun.idle();
        // The tag "image" is how the test finds the dialog fragment in the grid's fragment
        // manager.
        FullscreenImageDialog dialog = (FullscreenImageDialog) ((FragmentActivity) grid).getSupportFragmentManager().findFragmentByTag("image");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        SharedPreferences prefs = grid.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        assertTrue(prefs.getBoolean("sp_image_loaded", false));
        ImageView image = dialog.getDialog().findViewById(R.id.imgDisplay);
        assertTrue(image instanceof TouchImageView);
        // The full-size image loads asynchronously, so the test waits for a drawable before
        // closing the dialog.
        AppRun.loaded(() -> image.getDrawable() != null);

        dialog.getDialog().findViewById(R.id.main_parent_layout).performClick();
        AppRun.idle();
        assertNull(((FragmentActivity) grid).getSupportFragmentManager().findFragmentByTag("image"));
        // The default of true means this passes only if the dialog writes false; removing the key
        // would not be enough.
        assertFalse(prefs.getBoolean("sp_image_loaded", true));
    }
}
