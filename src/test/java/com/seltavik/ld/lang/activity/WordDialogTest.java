/*
 * Checks the dialog that a search result opens. It searches for "dog", opens the first hit and
 * verifies the rendering and phonetic texts. It then checks the audio button's download prompt and
 * its playback of the clip file, and the share button's send intent with the store address. Last,
 * it checks the favourite star, which toggles the stored favourite flag for word id 102; when the
 * dialog is reopened, the star's drawable shows that flag.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordDialogTest {

    /** Search -> the word -> its word dialog. */
    static Activity open(Activity search, String text) throws Exception {
        ((EditText) search.findViewById(R.id.et_search_text)).setText(text);
        // Setting the text filters the results, and the helper then clicks position 0 with the
        // adapter's own view for it, so the first result must be the wanted word.
        ListView results = search.findViewById(R.id.lv_searched_items);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        return AppRun.next(search);
    }

    /**
     * Returns the drawable resource id the view's background was created from, which lets the test
     * tell favourite_on from favourite_off.
     */
    static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void foundWordShowsItsRenderingAudioShareAndFavourite() throws Exception {
        Activity search = SearchActivityTest.search(WordsActivityTest.home());
        Activity word = open(search, "dog");
        assertEquals(WordDialog.class, word.getClass());
        List<String> shown = AppRun.texts(word.getWindow().getDecorView());
        // Index 0 of the window's texts is skipped; items 1 to 4 pair each label with its value.
        assertEquals(Arrays.asList("Rendering", "köpek", "Phonetic", "kur-pehk"), shown.subList(1, 5));

        // audio: missing, it asks to download; present, it plays <extractionPath>voice/<clip>
        word.findViewById(R.id.btn_audio).performClick();
        assertEquals("Audio is missing for this language. Download it now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        File voice = WordsActivityTest.voice(word, "tr_dog.mp3");
        // The recorder goes in after the clip file exists, so the list holds only what the second
        // tap plays.
        List<DataSource> played = WordsActivityTest.player();
        word.findViewById(R.id.btn_audio).performClick();
        assertEquals(Arrays.asList(WordsActivityTest.clip(word, voice, "tr_dog.mp3")), played);

        word.findViewById(R.id.btn_share).performClick();
        // The started intent carries the send intent inside its EXTRA_INTENT extra, so the action
        // and text are read from that inner intent.
        Intent share = shadowOf(word).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.turkish",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // the star keeps the word in EduBank (userDB) and is still on when the word is opened again
        word.findViewById(R.id.btn_edubank).performClick();
        assertEquals("Added to EduBank.", ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseUtils.isFavourite(102));
        // Each reopening goes through a new search and a new dialog, so the star's drawable there
        // has to come from the flag stored above, not from the old view.
        Activity again = open(search, "dog");
        assertEquals(R.drawable.favourite_on, background(again, R.id.btn_edubank));
        again.findViewById(R.id.btn_edubank).performClick();
        assertFalse(DatabaseUtils.isFavourite(102));
        // Removing the favourite clears the flag, and a third opening shows the off drawable.
        assertEquals(R.drawable.favourite_off, background(open(search, "dog"), R.id.btn_edubank));
    }
}
